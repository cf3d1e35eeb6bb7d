/*
 * Keeps folder entries and forenames as ScriptEntity rows and exposes them as pipes whose
 * executable is the stored script. refresh fills the search map with the "alias" command and the
 * forenames only. getAll returns the folder entries for the folder and the dock. add and remove,
 * called by AddPipe and RemovePipe, write the table and post the events. Running, output, input
 * and icons of an item all go through resolve, which looks the script up in pipeManager and hands
 * the work to that target.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.SearchablePipe;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Named scripts ({@link ScriptEntity}): the entries of the folder and the dock, and other names
 * for commands ("forenames"). An item of this pipe has the entry's name and, as executable, its
 * script; running it runs the pipe the script names.
 * <ul>
 * <li>{@link #add(Pipe)} / {@link #remove(Pipe)} put a pipe in the folder or take it out
 * ({@link OnAppAddEvent} / {@link OnAppRemoveEvent});</li>
 * <li>the command "alias": "x &gt; alias name" makes name another name of x, which is then found
 * by typing it; "alias" alone lists the other names.</li>
 * </ul>
 */
public class AliasPipe extends SearchablePipe {

    /**
     * Built once and reused, so every refresh puts the same instance in the map.
     */
    private Pipe defaultPipe;

    public AliasPipe(int id) {
        super(id);
    }

    @Override
    public Pipe getDefaultPipe() {
        if (defaultPipe == null) {
            // The empty executable is how startExecution tells the bare command apart from items,
            // whose executable is always a script.
            defaultPipe = new Pipe(id, "alias", new SearchableName("alias"), "");
            defaultPipe.setBasePipe(this);
        }
        return defaultPipe;
    }

    /**
     * Finds the command itself and the other names; folder entries are found as the pipes they
     * run.
     */
    @Override
    public void refresh() {
        clearItems();
        putItemInMap(getDefaultPipe());
        List<ScriptEntity> all = ScriptEntity.getAll();
        if (all == null) return;
        for (ScriptEntity entity : all) {
            if (entity.forename) putItemInMap(toPipe(entity));
        }
    }

    private Pipe toPipe(ScriptEntity entity) {
        String name = entity.name == null ? "" : entity.name;
        // With a translator the searchable form comes from it; otherwise the name is searched as
        // it is.
        SearchableName searchable = translator != null ? translator.getName(name) : new SearchableName(name);
        Pipe pipe = new Pipe(id, name, searchable, entity.getScript());
        pipe.setBasePipe(this);
        return pipe;
    }

    /**
     * The entries of the folder, in their order (a new list).
     */
    public ArrayList<Pipe> getAll() {
        ArrayList<Pipe> list = new ArrayList<>();
        List<ScriptEntity> all = ScriptEntity.getAll();
        if (all == null) return list;
        for (ScriptEntity entity : all) {
            if (!entity.forename) list.add(toPipe(entity));
        }
        return list;
    }

    /**
     * The script of a pipe: an item of this pipe is its script already.
     */
    private String scriptOf(Pipe pipe) {
        // For one of this pipe's own items the executable is the stored target script, so that is
        // used. The default "alias" pipe has an empty executable and falls back to getScript.
        if (pipe.getId() == id && pipe.getBasePipe() == this && !pipe.getExecutable().isEmpty()) {
            return pipe.getExecutable();
        }
        return pipe.getScript();
    }

    /**
     * Whether two scripts name the same pipe: the same text, or the same id and executable.
     */
    static boolean sameScript(String s1, String s2) {
        if (s1 == null || s2 == null) return false;
        if (s1.equals(s2)) return true;
        // Texts that differ are parsed and compared field by field: head, id, executable and
        // parameters must all be equal. A script that fails to parse matches only an identical
        // text.
        PRI p1 = PRI.parse(s1);
        PRI p2 = PRI.parse(s2);
        if (p1 == null || p2 == null) return false;
        return p1.head.equals(p2.head) && p1.getId() == p2.getId()
                && p1.getExecutable().equals(p2.getExecutable())
                && p1.getParameters().equals(p2.getParameters());
    }

    private ScriptEntity findEntry(String script) {
        List<ScriptEntity> all = ScriptEntity.getAll();
        if (all == null) return null;
        for (ScriptEntity entity : all) {
            // Forenames are skipped, so a pipe that only has an alias does not count as in the
            // folder.
            if (!entity.forename && sameScript(entity.getScript(), script)) return entity;
        }
        return null;
    }

    /**
     * Whether the pipe is in the folder.
     */
    public boolean contains(Pipe pipe) {
        return pipe != null && findEntry(scriptOf(pipe)) != null;
    }

    /**
     * Puts the pipe at the end of the folder under its display name; a pipe already in it stays
     * where it is. Returns the entry's item, null for a pipe without a base pipe.
     */
    public Pipe add(Pipe pipe) {
        if (pipe == null) return null;
        // A pipe with neither a base pipe nor an executable has nothing to store, so null is
        // returned.
        if (pipe.getBasePipe() == null && pipe.getExecutable().isEmpty()) return null;
        String script = scriptOf(pipe);
        ScriptEntity entity = findEntry(script);
        // An existing entry is returned as it is, without an event, so its position and name are
        // kept.
        if (entity != null) return toPipe(entity);

        // nextIndex is one past the highest folder cIndex: entries at 0, 1 and 4 give 5, so the
        // new entry sorts last.
        entity = new ScriptEntity(pipe.getDisplayName(), script, false, ScriptEntity.nextIndex());
        entity.save();
        Pipe item = toPipe(entity);
        EventBus.getDefault().post(new OnAppAddEvent(item));
        return item;
    }

    /**
     * Takes the pipe (an entry's item, or a pipe an entry runs) out of the folder, or deletes an
     * other name. False when it was in neither.
     */
    public boolean remove(Pipe pipe) {
        if (pipe == null) return false;
        String script = scriptOf(pipe);
        boolean removed = false;
        // Looking up a forename by display name applies only when the pipe is one of this pipe's
        // own items.
        ScriptEntity named = pipe.getBasePipe() == this ? ScriptEntity.findForename(pipe.getDisplayName()) : null;
        // When that forename also runs the same script, the pipe is a forename item. The loop then
        // deletes just the forename and leaves folder entries with that script alone.
        boolean forenameItem = named != null && sameScript(named.getScript(), script);
        List<ScriptEntity> all = ScriptEntity.getAll();
        if (all == null) return false;
        for (ScriptEntity entity : all) {
            // Every row with a matching script is visited, so duplicate folder entries are all
            // removed.
            if (!sameScript(entity.getScript(), script)) continue;
            if (entity.forename) {
                // an other name goes only when it is the item itself
                if (pipe.getBasePipe() == this && entity.name != null && entity.name.equals(pipe.getDisplayName())) {
                    entity.delete();
                    removed = true;
                }
            } else if (!forenameItem) {
                // Example: passing the forename item "b", which runs app X, deletes only "b".
                // Passing app X itself removes X's folder entry and keeps "b", because a pipe that
                // is not this pipe's item never deletes a forename. The item is built before
                // delete so the event still carries its data.
                Pipe item = toPipe(entity);
                entity.delete();
                removed = true;
                EventBus.getDefault().post(new OnAppRemoveEvent(item));
            }
        }
        // Reloads the map so a deleted forename stops being found.
        if (removed) refresh();
        return removed;
    }

    /**
     * Makes name another name of the pipe (replacing an other name of the same name).
     */
    public Pipe addForename(String name, Pipe pipe) {
        // Forenames are unique by name: an older one with this name is deleted first.
        ScriptEntity old = ScriptEntity.findForename(name);
        if (old != null) old.delete();
        // Forenames keep cIndex 0; only folder entries use the ordering.
        ScriptEntity entity = new ScriptEntity(name, scriptOf(pipe), true, 0);
        entity.save();
        Pipe item = toPipe(entity);
        // The map is updated in place rather than refreshed, so the new name is found at once.
        putItemInMap(item);
        return item;
    }

    /**
     * The pipe an item runs, null when its script names no pipe (any more).
     */
    private Pipe resolve(Pipe item) {
        if (pipeManager == null || item.getExecutable().isEmpty()) return null;
        Pipe target = pipeManager.getPipeByScript(item.getExecutable());
        // A script that leads back to this pipe, such as a forename naming another forename,
        // yields null. This keeps an item from running itself in a loop.
        if (target != null && target.getBasePipe() == this) return null;
        return target;
    }

    /**
     * Runs the command "alias" (with the pipe connected before it, without running that pipe),
     * or the pipe an item names.
     */
    @Override
    public void startExecution(Pipe pipe) {
        if (pipe == null) return;
        if (!pipe.getExecutable().isEmpty()) {
            super.startExecution(pipe);
            return;
        }
        Pipe previous = pipe.getPrevious().get();
        // The words after "alias" form the new name: "x > alias web" gives "web".
        String name = pipe.getInstruction().paramsString();
        if (previous == null) {
            listForenames();
        } else if (name.isEmpty()) {
            getConsoleCallback().onOutput("Give the other name after alias: " + previous.getDisplayName() + " > alias NAME");
        } else {
            addForename(name, previous);
            getConsoleCallback().onOutput(name + " now runs " + previous.getDisplayName() + ".");
        }
    }

    private void listForenames() {
        StringBuilder sb = new StringBuilder();
        List<ScriptEntity> all = ScriptEntity.getAll();
        if (all != null) {
            for (ScriptEntity entity : all) {
                if (!entity.forename) continue;
                // A forename whose target cannot be found is listed by its raw script.
                Pipe target = pipeManager == null ? null : pipeManager.getPipeByScript(entity.getScript());
                if (sb.length() > 0) sb.append("\n");
                sb.append(entity.name).append(" = ")
                        .append(target == null ? entity.getScript() : target.getDisplayName());
            }
        }
        getConsoleCallback().onOutput(sb.length() == 0
                ? "No alias yet. Make one with: PIPE > alias NAME" : sb.toString());
    }

    @Override
    protected void execute(Pipe pipe) {
        Pipe target = resolve(pipe);
        if (target == null) {
            getConsoleCallback().onOutput(pipe.getDisplayName() + " is not available.");
            return;
        }
        // The item's instruction, with its parameters, is passed on, so "name args" reaches the
        // target as if typed on it.
        target.setInstruction(pipe.getInstruction());
        target.startExecution();
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        Pipe target = resolve(pipe);
        if (target == null) {
            // An unresolved item still answers with an empty string, so the callback is always
            // called.
            callback.onOutput("");
            return;
        }
        BasePipe.getChainOutput(target, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        Pipe target = resolve(pipe);
        if (target == null || target.getBasePipe() == null) {
            callback.onOutput(input);
            return;
        }
        // Without a target the input passes through unchanged; otherwise the target's own base
        // pipe handles it.
        target.getBasePipe().acceptInput(target, input, previous, callback);
    }

    /**
     * "x &gt;" lists "alias" among the pipes that can follow.
     */
    @Override
    protected int getAcceptTypeOnConnect() {
        return 1;
    }

    /**
     * An item shows the icon of the pipe it runs.
     */
    @Override
    public void displayIcon(Pipe pipe, FolderItemLayout layout, int color) {
        Pipe target = resolve(pipe);
        if (target != null && target.getBasePipe() != null) {
            // When the script no longer resolves, the default icon is shown instead.
            target.getBasePipe().displayIcon(target, layout, color);
        } else {
            super.displayIcon(pipe, layout, color);
        }
    }
}
