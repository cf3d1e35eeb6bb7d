/*
 * Stores both folder entries and forenames in one ActiveAndroid table, told apart by the forename
 * column. AliasPipe reads and writes them through these static queries. Folder order is cIndex,
 * which nextIndex extends and update rewrites. Forenames keep cIndex 0 and are looked up by name.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A named script (pipe://id=N/exe=...): an entry of the folder and the dock, ordered by cIndex,
 * or, with forename set, another name for a command (an alias typed instead of it).
 */
@Table(name = "ScriptEntity")
public class ScriptEntity extends Model {

    @Column(name = "name")
    public String name;

    @Column(name = "script")
    public String script;

    /**
     * True for another name of a command, which is not shown in the folder and the dock.
     */
    @Column(name = "forename")
    public boolean forename;

    @Column(name = "cIndex")
    public int cIndex;

    public ScriptEntity() {
        super();
    }

    public ScriptEntity(String name, String script, boolean forename, int cIndex) {
        super();
        this.name = name;
        this.script = script;
        this.forename = forename;
        this.cIndex = cIndex;
    }

    public String getScript() {
        // Null becomes empty so callers can compare and parse the script without null checks.
        return script == null ? "" : script;
    }

    /**
     * Every entry, folder order first.
     */
    public static List<ScriptEntity> getAll() {
        // Forenames, stored at cIndex 0, sort among the first rows, so callers filter on forename
        // themselves.
        return new Select().from(ScriptEntity.class).orderBy("cIndex ASC").execute();
    }

    /**
     * The folder entry (not a forename) with this script, or null.
     */
    public static ScriptEntity findByScript(String script) {
        // Matches the exact script text only, and executeSingle gives one row even if several
        // entries share the script. The boolean column is compared as the integers 0 and 1.
        return new Select().from(ScriptEntity.class)
                .where("script = ?", script)
                .where("forename = ?", 0)
                .executeSingle();
    }

    /**
     * The forename with this name, or null.
     */
    public static ScriptEntity findForename(String name) {
        return new Select().from(ScriptEntity.class)
                .where("name = ?", name)
                .where("forename = ?", 1)
                .executeSingle();
    }

    /**
     * Moves the folder entry with this script to the position (after a drag in the dock).
     */
    public static void update(String script, int index) {
        ScriptEntity entity = findByScript(script);
        // A script with no entry is ignored, and an unchanged index causes no write.
        if (entity != null && entity.cIndex != index) {
            entity.cIndex = index;
            entity.save();
        }
    }

    /**
     * The position after the last folder entry.
     */
    public static int nextIndex() {
        ScriptEntity last = new Select().from(ScriptEntity.class)
                .where("forename = ?", 0)
                .orderBy("cIndex DESC")
                .executeSingle();
        // Entries at 0, 1 and 4 give 5, and an empty folder gives 0. Gaps left by removals stay as
        // they are.
        return last == null ? 0 : last.cIndex + 1;
    }

    /**
     * Deletes the folder entries with this script.
     */
    public static void deleteByScript(String script) {
        // Unlike AliasPipe.remove, this matches the exact text only, not the parsed comparison of
        // sameScript.
        new Delete().from(ScriptEntity.class)
                .where("script = ?", script)
                .where("forename = ?", 0)
                .execute();
    }
}
