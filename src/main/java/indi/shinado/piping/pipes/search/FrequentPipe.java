/*
 * Adds two things to SearchablePipe: a list of items that were run, saved as JSON in shared
 * preferences under this pipe's id, and a ranking bonus taken from ExecutionStatistics counts. The
 * list loads lazily on first use through readFrequents, guarded by frequentsRead, and every
 * addFrequency writes the whole list back. refresh drops the found items and forces a reread. All
 * access to the list is synchronized on the list itself.
 */
package indi.shinado.piping.pipes.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.ExecutionStatistics;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.SearchablePipe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A searchable pipe that remembers the items run from it ("frequents", kept across restarts) and
 * orders found items by how often they were run (counts from {@link ExecutionStatistics}): within
 * one match quality, the most used come first.
 */
public abstract class FrequentPipe extends SearchablePipe {

    private static final String PREFS = "frequent_pipes";
    /**
     * The oldest items are dropped first once this cap is passed.
     */
    private static final int MAX_FREQUENTS = 50;

    private final List<Pipe> frequents = new ArrayList<>();
    /**
     * Makes readFrequents load only once; refresh sets it back to false.
     */
    private boolean frequentsRead = false;

    public FrequentPipe(int id) {
        super(id);
    }

    private SharedPreferences prefs() {
        // One preferences file shared by every FrequentPipe, with each pipe stored under its own
        // id.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Remembers an item that was run, with the searchable name it is found by; the oldest are
     * forgotten past 50.
     */
    protected void addFrequency(Pipe pipe) {
        if (pipe == null) return;
        // Loads first, otherwise the write below would replace the stored list with this one item.
        readFrequents();
        if (pipe.getBasePipe() == null) pipe.setBasePipe(this);
        synchronized (frequents) {
            // Removing and then adding moves a repeated item to the end as the newest, so each
            // item appears once. At 50 items, adding a new one drops index 0.
            frequents.remove(pipe);
            frequents.add(pipe);
            while (frequents.size() > MAX_FREQUENTS) {
                frequents.remove(0);
            }
        }
        writeFrequents();
    }

    /**
     * The remembered items, oldest first.
     */
    protected List<Pipe> getFrequents() {
        readFrequents();
        synchronized (frequents) {
            // Returns a copy, so callers can iterate it without holding the lock.
            return new ArrayList<>(frequents);
        }
    }

    /**
     * Forgets the found items and reads the remembered ones again; subclasses put their items
     * (and the frequents they want found) back after calling this.
     */
    @Override
    public void refresh() {
        clearItems();
        frequentsRead = false;
        readFrequents();
    }

    @Override
    protected TreeSet<Pipe> search(Instruction instruction) {
        return super.search(instruction);
    }

    @Override
    protected int rank(Pipe item, int match) {
        // Without a context there are no statistics, so the rank is unchanged.
        int count = context == null ? 0 : ExecutionStatistics.getInstance(context).getCount(item);
        // The bonus is capped at RANK_STEP - 1. For example, a count of 3 lowers the rank by 3
        // when RANK_STEP is larger than 3, and a huge count lowers it by only RANK_STEP - 1.
        return super.rank(item, match) - Math.min(count, RANK_STEP - 1);
    }

    private void readFrequents() {
        // Without a context nothing is read and the flag stays false, so a later call that has a
        // context still loads the list.
        if (frequentsRead || context == null) return;
        frequentsRead = true;
        synchronized (frequents) {
            frequents.clear();
            String json = prefs().getString(String.valueOf(id), null);
            if (json == null) return;
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Restored items get this pipe's id and base, matching what addFrequency
                    // stores.
                    Pipe pipe = new Pipe(id, o.optString("name"), o.optString("exe"));
                    JSONArray keys = o.optJSONArray("keys");
                    if (keys != null) {
                        String[] names = new String[keys.length()];
                        for (int k = 0; k < names.length; k++) names[k] = keys.getString(k);
                        pipe.setSearchableName(new SearchableName(names));
                    }
                    pipe.setBasePipe(this);
                    frequents.add(pipe);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void writeFrequents() {
        if (context == null) return;
        JSONArray array = new JSONArray();
        synchronized (frequents) {
            for (Pipe pipe : frequents) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("name", pipe.getDisplayName());
                    o.put("exe", pipe.getExecutable());
                    JSONArray keys = new JSONArray();
                    SearchableName name = pipe.getSearchableName();
                    if (name != null) {
                        for (String n : name.getNames()) keys.put(n);
                    }
                    o.put("keys", keys);
                    array.put(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // apply() commits to memory at once and writes to disk in the background.
        prefs().edit().putString(String.valueOf(id), array.toString()).apply();
    }
}
