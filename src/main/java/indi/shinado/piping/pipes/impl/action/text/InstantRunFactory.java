package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * Reads the saved instant-run entries.
 */
public class InstantRunFactory {

    /**
     * Description of the entries that name a folder to watch for new files rather than a script.
     */
    public static final String TYPE_FOLDER = "folder";

    /**
     * The instant-run entries in their list order.
     */
    public static List<InstantEntity> getInstantRun() {
        return new Select().from(InstantEntity.class)
                .where("description IS NULL OR description <> ?", TYPE_FOLDER)
                .orderBy("sortIndex ASC, Id ASC")
                .execute();
    }

    /**
     * The watched folders; each entry's executable is the folder's path.
     */
    public static List<InstantEntity> getWatchList() {
        return new Select().from(InstantEntity.class)
                .where("description = ?", TYPE_FOLDER)
                .orderBy("sortIndex ASC, Id ASC")
                .execute();
    }
}
