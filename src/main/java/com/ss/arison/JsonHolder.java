/*
 * Wraps one JSONObject fixed at construction. The constructor rejects a null argument through a
 * Kotlin runtime check, so getJson never returns null.
 */
package com.ss.arison;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

@Metadata
public final class JsonHolder {
    private final JSONObject json;

    public JsonHolder(JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.json = json;
    }

    public final JSONObject getJson() {
        return json;
    }

}
