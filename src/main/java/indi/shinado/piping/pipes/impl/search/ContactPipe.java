/*
 * Loads every phone number from the contacts provider into searchable items, one per distinct
 * number of each contact. A content observer registered in onCreate and removed in onDestroy keeps
 * the items up to date. refresh lets the superclass fill the map first, then adds the contacts.
 * Each item's executable is its cleaned number, which also works as a search key. Running an item
 * calls it, or opens a message when the first parameter is a message word. Input is sent as
 * message text.
 */
package indi.shinado.piping.pipes.impl.search;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.pipes.search.FrequentPipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts with a phone number, found by name (or number). An item is one number of a
 * contact: its executable is the number.
 * <ul>
 * <li>run: calls the number; "NAME sms [text]" (or msg, message, text) writes a message
 * instead;</li>
 * <li>input ("text &gt; NAME"): writes the text as a message to the number;</li>
 * <li>output: the number.</li>
 * </ul>
 * Needs the READ_CONTACTS permission; without it the pipe finds nobody.
 */
public class ContactPipe extends FrequentPipe {

    /**
     * Compared case-insensitively with the first parameter only.
     */
    private static final String[] MESSAGE_WORDS = {"sms", "msg", "message", "text"};

    /**
     * Stays null when permission was missing at creation or registration failed; onDestroy checks
     * it before unregistering.
     */
    private ContentObserver observer;

    public ContactPipe(int id) {
        super(id);
    }

    @Override
    public Pipe getDefaultPipe() {
        Pipe pipe = super.getDefaultPipe();
        // Only supplies a name when the superclass gives none.
        if (pipe.getDisplayName().isEmpty()) pipe.setDisplayName("contacts");
        return pipe;
    }

    @Override
    public void refresh() {
        super.refresh();
        for (Pipe pipe : loadContacts()) {
            putItemInMap(pipe);
        }
    }

    private boolean canRead() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    private List<Pipe> loadContacts() {
        List<Pipe> list = new ArrayList<>();
        if (!canRead()) return list;

        // name -> its numbers, in the order the provider gives them
        Map<String, List<String[]>> contacts = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.LABEL},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor gives an empty list.
            if (cursor == null) return list;
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null || number.trim().isEmpty()) continue;
                // A row with no name is keyed and shown by its number.
                if (name == null || name.trim().isEmpty()) name = number;
                // A null type is read as 0, TYPE_CUSTOM, for which getTypeLabel uses the row's own
                // label.
                int type = cursor.isNull(2) ? 0 : cursor.getInt(2);
                String label = cursor.getString(3);
                CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        context.getResources(), type, label);
                // Rows are grouped by display name, so different contacts sharing a name merge
                // into one group.
                List<String[]> numbers = contacts.get(name);
                if (numbers == null) {
                    numbers = new ArrayList<>();
                    contacts.put(name, numbers);
                }
                // Spaces, dashes and parentheses are stripped: "(555) 123-4567" and "555 123 4567"
                // both become "5551234567" and count as one number.
                String clean = number.replaceAll("[\\s\\-()]", "");
                boolean known = false;
                for (String[] n : numbers) {
                    if (n[0].equals(clean)) known = true;
                }
                // For a repeated number only the first label seen is kept.
                if (!known) numbers.add(new String[]{clean, typeLabel == null ? "" : typeLabel.toString()});
            }
        } catch (SecurityException e) {
            // Permission withdrawn between canRead and the query gives an empty list rather than a
            // crash.
            return list;
        } finally {
            if (cursor != null) cursor.close();
        }

        for (Map.Entry<String, List<String[]>> e : contacts.entrySet()) {
            String name = e.getKey();
            List<String[]> numbers = e.getValue();
            for (String[] n : numbers) {
                // a contact with several numbers shows which one each item calls
                String display = numbers.size() > 1 && !n[1].isEmpty() ? name + " (" + n[1] + ")" : name;
                // Two numbers labelled Mobile and Work give "NAME (Mobile)" and "NAME (Work)". A
                // single number, or an empty label, shows just the name.
                list.add(toPipe(display, name, n[0]));
            }
        }
        return list;
    }

    private Pipe toPipe(String display, String name, String number) {
        SearchableName searchable = translator != null ? translator.getName(name) : new SearchableName(name);
        // The number is added as a key so typing digits also finds the contact.
        searchable.addKey(number);
        Pipe pipe = new Pipe(id, display, searchable, number);
        pipe.setBasePipe(this);
        return pipe;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!canRead()) return;
        // Callbacks run on the main looper, so refresh runs on the main thread each time contacts
        // change.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refresh();
            }
        };
        try {
            // true also watches descendant URIs, so changes under single contacts trigger refresh
            // too.
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            observer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /**
     * The item of a number: pipe://id=1/exe=NUMBER.
     */
    @Override
    public Pipe getByValue(String value) {
        PRI pri = PRI.parse(value);
        if (pri == null || pri.getExecutable().isEmpty()) return null;
        String number = pri.getExecutable();
        Pipe found = null;
        for (Pipe pipe : getItems()) {
            if (number.equals(pipe.getExecutable())) {
                found = pipe;
                break;
            }
        }
        // A known number's item is wrapped in new Pipe(found) before its base and previous pipes
        // are set. An unknown number still gets an item, named by the number itself.
        Pipe pipe = found == null ? toPipe(number, number, number) : new Pipe(found);
        pipe.setBasePipe(this);
        pipe.setPrevious(new Pipe.PreviousPipes());
        return pipe;
    }

    /**
     * Whether the first parameter asks for a message rather than a call.
     */
    protected boolean asksForMessage(Pipe pipe) {
        String[] params = pipe.getInstruction().params;
        if (params.length == 0) return false;
        for (String w : MESSAGE_WORDS) {
            // "NAME SMS hi" matches regardless of case, but "NAME hi sms" does not, because only
            // the first parameter is checked.
            if (w.equalsIgnoreCase(params[0])) return true;
        }
        return false;
    }

    /**
     * The words after the message word.
     */
    private String messageOf(Pipe pipe) {
        String[] params = pipe.getInstruction().params;
        StringBuilder sb = new StringBuilder();
        // Starts at 1 to skip the message word, and rejoins the rest with single spaces.
        for (int i = 1; i < params.length; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(params[i]);
        }
        return sb.toString();
    }

    @Override
    protected void execute(Pipe pipe) {
        // An empty executable leaves no number to dial.
        if (pipe.getExecutable().isEmpty()) {
            getConsoleCallback().onOutput("Type the name of a contact to call it.");
            return;
        }
        if (asksForMessage(pipe)) {
            message(pipe, messageOf(pipe), getConsoleCallback());
        } else {
            call(pipe, getConsoleCallback());
        }
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Input always becomes a message body, never a call.
        message(pipe, input, callback);
    }

    @Override
    protected boolean acceptable(Pipe previous) {
        // Refuses to follow one of its own items, so one contact cannot be piped into another.
        return previous != null && previous.getBasePipe() != this;
    }

    /**
     * Calls the number: straight away with the CALL_PHONE permission, otherwise through the
     * dialer.
     */
    protected void call(Pipe pipe, OutputCallback callback) {
        String number = pipe.getExecutable();
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        // ACTION_CALL needs CALL_PHONE; without it ACTION_DIAL only opens the dialer with the
        // number filled in. Uri.encode keeps characters such as # from breaking the URI.
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
        if (start(intent)) {
            callback.onOutput("Calling " + pipe.getDisplayName() + "...");
        } else {
            callback.onOutput("No app can call " + pipe.getDisplayName() + ".");
        }
    }

    /**
     * Opens a message to the number with the text written in.
     */
    protected void message(Pipe pipe, String text, OutputCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(pipe.getExecutable())));
        // Empty or null text leaves the sms_body extra out, so the message opens blank.
        if (text != null && !text.isEmpty()) intent.putExtra("sms_body", text);
        if (start(intent)) {
            callback.onOutput("Message to " + pipe.getDisplayName() + ".");
        } else {
            callback.onOutput("No app can send a message to " + pipe.getDisplayName() + ".");
        }
    }

    private boolean start(Intent intent) {
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // No handling app, or a refused permission, becomes false, so callers print a reply
            // instead of crashing.
            return false;
        }
    }
}
