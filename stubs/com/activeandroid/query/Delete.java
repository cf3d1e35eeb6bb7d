/* Stand-in for ActiveAndroid's Delete: starts a statement deleting rows of a model table. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
