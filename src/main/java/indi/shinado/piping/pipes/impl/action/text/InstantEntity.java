package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * A saved instant-run entry: a script (e.g. a website search, pipe://id=4/exe=...) under a name,
 * with a description of its kind ("website", "pipe", or {@link InstantRunFactory#TYPE_FOLDER} for a
 * watched folder) and its place in the list. Two entries are the same entry when they run the same
 * script.
 */
@Table(name = "InstantEntity")
public class InstantEntity extends Model implements Serializable {

    @Column(name = "executable")
    public String executable;

    @Column(name = "name")
    public String name;

    @Column(name = "description")
    public String desc;

    @Column(name = "sortIndex")
    public int index;

    public InstantEntity() {
        this("", "", "");
    }

    public InstantEntity(String executable, String name, String desc) {
        this.executable = executable == null ? "" : executable;
        this.name = name;
        this.desc = desc;
    }

    /**
     * Stores the entry's new place in the list; an entry that was never saved stays unsaved.
     */
    public void updateIndex() {
        if (getId() != null) {
            save();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof InstantEntity)) return false;
        return Objects.equals(executable, ((InstantEntity) obj).executable);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(executable);
    }
}
