package com.ss.aris.open.pipes.entity;

import android.graphics.drawable.Drawable;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;

/**
 * One runnable item of a pipe: what the result list shows and what the console executes.
 * A pipe is identified by the id of its base pipe and its executable; the instruction is the
 * typed input it was found by, and the previous pipes are the chain whose output it accepts.
 */
public class Pipe implements Comparable<Pipe> {

    private int id;
    private String displayName = "";
    private SearchableName searchableName;
    private String executable = "";
    private Instruction instruction;
    private BasePipe basePipe;
    private PreviousPipes previous = new PreviousPipes();
    /**
     * Primary sort key in compareTo; lower values list first.
     */
    private int keyIndex = 0;
    /**
     * Reset by BasePipe.startExecution and set by the console callback.
     */
    private boolean hasResult = false;
    /**
     * Cached after the first successful lookup through the base pipe.
     */
    private Drawable iconDrawable;

    /**
     * What a tap on a notification for this pipe runs: a PendingIntent or a Runnable.
     */
    public Object pendingIntent;

    public Pipe(int id) {
        this.id = id;
    }

    public Pipe(int id, String displayName, String executable) {
        this(id, displayName, null, executable);
    }

    /**
     * Null display names and executables are stored as "", so comparisons and hashing never meet
     * null.
     */
    public Pipe(int id, String displayName, SearchableName searchableName, String executable) {
        this.id = id;
        setDisplayName(displayName);
        this.searchableName = searchableName;
        setExecutable(executable);
    }

    /**
     * Copy of another pipe. The previous chain is shared, the instruction is copied.
     */
    public Pipe(Pipe pipe) {
        this.id = pipe.id;
        this.displayName = pipe.displayName;
        this.searchableName = pipe.searchableName;
        this.executable = pipe.executable;
        // The instruction is copied so that changing the copy's parameters leaves the original
        // alone. hasResult is not copied and starts false.
        this.instruction = pipe.instruction == null ? null : new Instruction(pipe.instruction);
        this.basePipe = pipe.basePipe;
        // A new holder points to the same previous item, so calling set on the copy's holder does
        // not relink the original.
        this.previous = new PreviousPipes(pipe.previous.get());
        this.keyIndex = pipe.keyIndex;
        this.pendingIntent = pipe.pendingIntent;
        this.iconDrawable = pipe.iconDrawable;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

    public SearchableName getSearchableName() {
        return searchableName;
    }

    public void setSearchableName(SearchableName searchableName) {
        this.searchableName = searchableName;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable == null ? "" : executable;
    }

    public Instruction getInstruction() {
        // Never returns null; an item without an instruction gets an empty one, kept from then on.
        if (instruction == null) {
            instruction = new Instruction("");
        }
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    public BasePipe getBasePipe() {
        return basePipe;
    }

    public void setBasePipe(BasePipe basePipe) {
        this.basePipe = basePipe;
    }

    /**
     * Never null; {@code getPrevious().get()} is null when nothing is connected before this pipe.
     */
    public PreviousPipes getPrevious() {
        return previous;
    }

    public void setPrevious(PreviousPipes previous) {
        // A null holder is replaced by an empty one, so getPrevious never returns null.
        this.previous = previous == null ? new PreviousPipes() : previous;
    }

    public void setPrevious(Pipe previous) {
        // Passing null leaves nothing connected before this item.
        this.previous = new PreviousPipes(previous);
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    /**
     * Sort key inside a result set: lower comes first.
     */
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * The icon of this item: the one set, else the one its base pipe gives; null for none.
     */
    public Drawable getIconDrawable() {
        // A null result is not cached, so the lookup is tried again on the next call.
        if (iconDrawable == null && basePipe != null) {
            iconDrawable = basePipe.getIcon(this);
        }
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    /**
     * Whether the last execution of this pipe gave output to the console.
     */
    public boolean hasResult() {
        return hasResult;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    /**
     * Runs this pipe through its base pipe (with its previous chain, if any). A pipe without a
     * base pipe does nothing.
     */
    public void startExecution() {
        if (basePipe != null) {
            basePipe.startExecution(this);
        }
    }

    /**
     * The script that finds this pipe again: pipe://id=N/exe=..., or the executable itself when it
     * already is a pipe script.
     */
    public String getScript() {
        PRI pri = PRI.parse(executable);
        // An executable that already is a pipe script is returned unchanged, so scripts do not
        // nest.
        if (pri != null && "pipe".equals(pri.head)) {
            return executable;
        }
        return new PRI("pipe").addId(id).addExecutable(executable).toString();
    }

    /**
     * This pipe as an instant-run entry of kind "pipe": its script under its display name. Null for
     * a pipe with nothing to run.
     */
    public InstantEntity toInstantRun() {
        // Null only when there is neither an executable nor a base pipe.
        if (executable.isEmpty() && basePipe == null) {
            return null;
        }
        return new InstantEntity(getScript(), displayName, "pipe");
    }

    @Override
    public int compareTo(Pipe another) {
        if (another == this) return 0;
        // For example, "Alarm" with key index 1 sorts after "Camera" with key index 0.
        if (keyIndex != another.keyIndex) {
            return keyIndex < another.keyIndex ? -1 : 1;
        }
        int c = displayName.compareToIgnoreCase(another.displayName);
        if (c != 0) return c;
        // The case-sensitive pass keeps "Cam" and "cam" apart, so a TreeSet holds both.
        c = displayName.compareTo(another.displayName);
        if (c != 0) return c;
        if (id != another.id) {
            return id < another.id ? -1 : 1;
        }
        c = executable.compareTo(another.executable);
        if (c != 0) return c;
        Pipe p1 = previous.get();
        Pipe p2 = another.previous.get();
        // Items with everything equal, including their chains, compare as 0, and a TreeSet keeps
        // only one. An item with no previous sorts before a chained one.
        if (p1 == null && p2 == null) return 0;
        if (p1 == null) return -1;
        if (p2 == null) return 1;
        return p1.compareTo(p2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pipe)) return false;
        Pipe pipe = (Pipe) o;
        // Unlike compareTo, this ignores keyIndex and the previous chain.
        return id == pipe.id
                && executable.equals(pipe.executable)
                && displayName.equals(pipe.displayName);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals.
        int result = id;
        result = 31 * result + executable.hashCode();
        result = 31 * result + displayName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Pipe{" + id + ", " + displayName + ", " + executable + "}";
    }

    /**
     * The pipe connected before another one (its output becomes the other's input); it may itself
     * have a previous pipe, which forms the chain.
     */
    public static class PreviousPipes {
        /**
         * Holds the previous item itself; that item's own holder continues the chain.
         */
        private Pipe pipe;

        public PreviousPipes() {
        }

        public PreviousPipes(Pipe pipe) {
            this.pipe = pipe;
        }

        public Pipe get() {
            return pipe;
        }

        public void set(Pipe pipe) {
            this.pipe = pipe;
        }

        public boolean isEmpty() {
            return pipe == null;
        }

        /**
         * Number of pipes in the chain.
         */
        public int size() {
            // Walks the previous links, so for "a>b>c" c's holder has size 2 and an empty holder
            // has 0.
            int size = 0;
            Pipe p = pipe;
            while (p != null) {
                size++;
                p = p.getPrevious().get();
            }
            return size;
        }
    }
}
