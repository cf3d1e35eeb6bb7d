/*
 * Base for pipes whose items are found by name. The items sit in a list that is guarded by its own
 * lock. search works on a copy, grades each item's SearchableName against the instruction body and
 * puts the matches in a TreeSet ordered by the key index that rank sets. An item whose name has a
 * syntac instead matches raw input that starts with it and is copied, with the rest of the input
 * as its executable and instruction.
 */
package com.ss.aris.open.pipes.search;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A pipe with a list of items found by their searchable names. Items are put in with
 * {@link #putItemInMap(Pipe)} (usually in load); a search matches the body of the typed command
 * against every item's name, best match first, and gives each found item the instruction.
 */
public abstract class SearchablePipe extends BasePipe {

    /**
     * Rank step between two match qualities; within one quality the item's own order counts.
     */
    protected static final int RANK_STEP = 1 << 20;
    /**
     * Number of grades, 0 to MATCH_CONTAINS, so even the worst grade ranks below zero.
     */
    private static final int MATCH_LEVELS = SearchableName.MATCH_CONTAINS + 1;

    private final List<Pipe> items = new ArrayList<>();
    private Pipe defaultPipe;

    public SearchablePipe(int id) {
        super(id);
    }

    /**
     * Puts the items in (refresh) with the translator given, then tells the listener.
     */
    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        // A null translator keeps the one set before.
        if (translator != null) this.translator = translator;
        refresh();
        if (listener != null) listener.onItemsLoaded(this, total);
    }

    /**
     * Adds an item (an equal one is replaced). Its searchable name is made from its display name
     * with the translator when it has none.
     */
    protected void putItemInMap(Pipe pipe) {
        if (pipe == null) return;
        if (pipe.getBasePipe() == null) pipe.setBasePipe(this);
        if (pipe.getSearchableName() == null) {
            // Without a translator, the display name is split on whitespace into parts.
            pipe.setSearchableName(translator != null
                    ? translator.getName(pipe.getDisplayName())
                    : new SearchableName(pipe.getDisplayName()));
        }
        synchronized (items) {
            // Removing and then adding moves an equal item to the end instead of holding it twice.
            items.remove(pipe);
            items.add(pipe);
        }
    }

    protected void removeItemInMap(Pipe pipe) {
        synchronized (items) {
            items.remove(pipe);
        }
    }

    protected void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * A copy of every item put in.
     */
    protected List<Pipe> getItems() {
        synchronized (items) {
            // Copied under the lock, so callers can iterate while items are added elsewhere.
            return new ArrayList<>(items);
        }
    }

    /**
     * An item standing for the pipe itself: its id and nothing to run. Always the same object.
     */
    @Override
    public Pipe getDefaultPipe() {
        // Created on first use and then reused, so what is set on it lasts across searches.
        if (defaultPipe == null) {
            defaultPipe = new Pipe(id);
            defaultPipe.setBasePipe(this);
        }
        return defaultPipe;
    }

    @Override
    public TreeSet<Pipe> search(String input) {
        return search(new Instruction(input, false));
    }

    /**
     * Every item whose name matches the body, ordered by {@link #rank(Pipe, int)}. An item whose
     * name has a syntax matches input starting with it; it is then run on the text after it.
     */
    protected TreeSet<Pipe> search(Instruction instruction) {
        TreeSet<Pipe> results = new TreeSet<>();
        if (instruction == null || instruction.isEmpty()) return results;

        String typed = instruction.input.trim();
        List<Pipe> candidates = getItems();
        Pipe def = getDefaultPipe();
        // The default pipe is searched only when its name has a syntac and no equal item is
        // already listed.
        if (def != null && def.getSearchableName() != null && def.getSearchableName().hasSyntac()
                && !candidates.contains(def)) {
            candidates.add(def);
        }

        for (Pipe item : candidates) {
            SearchableName name = item.getSearchableName();
            if (name == null) continue;

            // Tested on the trimmed raw input, before and instead of name matching.
            if (name.matchesSyntac(typed)) {
                String rest = typed.substring(name.getSyntac().length());
                // Works on a copy, so the stored item keeps its own executable and instruction
                // across searches.
                Pipe pipe = new Pipe(item);
                if (pipe.getBasePipe() == null) pipe.setBasePipe(this);
                pipe.setExecutable(rest);
                if (pipe.getDisplayName().isEmpty()) pipe.setDisplayName(rest);
                pipe.setInstruction(new Instruction(rest, false));
                pipe.setKeyIndex(rank(item, SearchableName.MATCH_EXACT));
                results.add(pipe);
                continue;
            }

            int match = name.match(instruction.body);
            if (match == SearchableName.NO_MATCH) continue;
            // Unlike syntac hits, the stored item itself is changed, so it carries the latest
            // instruction and rank.
            item.setInstruction(instruction);
            item.setKeyIndex(rank(item, match));
            results.add(item);
        }
        return results;
    }

    /**
     * The sort key of a found item: lower comes first. By match quality; found items rank below
     * zero, so items a subclass adds to the results unranked (key 0) come after them.
     */
    protected int rank(Pipe item, int match) {
        // With RANK_STEP 1<<20, exact gives (0-5)*1048576 = -5242880 and contains gives -1048576;
        // two items of the same grade get the same key.
        return (match - MATCH_LEVELS) * RANK_STEP;
    }
}
