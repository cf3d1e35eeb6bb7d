/*
 * Persists one installed shortcut as an ActiveAndroid row holding its name, its intent as a URI
 * string and its icon bytes. ShortcutPipe builds and saves one for each install broadcast, and
 * reloads them all through getAll when it refreshes.
 */
package indi.shinado.piping.pipes.impl.apps;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * An installed shortcut: its name, its intent (Intent.toUri) and its icon (PNG, may be empty).
 */
@Table(name = "ShortcutEntity")
public class ShortcutEntity extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "intent")
    public String intent;

    @Column(name = "icon")
    public byte[] icon;

    public ShortcutEntity() {
        super();
    }

    public ShortcutEntity(String name, String intent, byte[] icon) {
        super();
        this.name = name;
        this.intent = intent;
        this.icon = icon;
    }

    /**
     * Rows come back in no stated order, since the query has no orderBy.
     */
    public static List<ShortcutEntity> getAll() {
        return new Select().from(ShortcutEntity.class).execute();
    }
}
