package indi.shinado.piping.pipes.impl.action.note;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes kept on the device:
 * <ul>
 * <li>"note TEXT" or "x &gt; note" writes a note;</li>
 * <li>"note" lists the notes, numbered;</li>
 * <li>"note rm N" deletes note N;</li>
 * <li>as output ("note &gt; copy") it gives every note.</li>
 * </ul>
 */
public class NotePipe extends SimpleActionPipe {

    private static final String PREFS = "notes";
    private static final String KEY = "notes";

    public NotePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "note";
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<String> load() {
        List<String> notes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) notes.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notes;
    }

    private void save(List<String> notes) {
        JSONArray array = new JSONArray();
        for (String n : notes) array.put(n);
        prefs().edit().putString(KEY, array.toString()).apply();
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        String[] params = pipe.getInstruction().params;
        if (params.length == 0) {
            callback.onOutput(listing());
        } else if (params.length == 2 && ("rm".equalsIgnoreCase(params[0]) || "del".equalsIgnoreCase(params[0]))) {
            delete(params[1], callback);
        } else {
            add(pipe.getInstruction().paramsString(), callback);
        }
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        StringBuilder sb = new StringBuilder();
        for (String n : load()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(n);
        }
        callback.onOutput(sb.toString());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        if (input == null || input.trim().isEmpty()) {
            callback.onOutput("Nothing to note.");
        } else {
            add(input.trim(), callback);
        }
    }

    private void add(String text, OutputCallback callback) {
        List<String> notes = load();
        notes.add(text);
        save(notes);
        callback.onOutput("Noted (" + notes.size() + ").");
    }

    private void delete(String number, OutputCallback callback) {
        List<String> notes = load();
        int n;
        try {
            n = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            n = -1;
        }
        if (n < 1 || n > notes.size()) {
            callback.onOutput("note: there is no note " + number + ".");
            return;
        }
        String removed = notes.remove(n - 1);
        save(notes);
        callback.onOutput("Deleted: " + removed);
    }

    private String listing() {
        List<String> notes = load();
        if (notes.isEmpty()) return "No notes. Write one with: note TEXT";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < notes.size(); i++) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(i + 1).append(". ").append(notes.get(i));
        }
        return sb.toString();
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return 6;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_agenda;
    }
}
