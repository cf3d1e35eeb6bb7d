package com.ss.aris.open.pipes.pri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pipe resource identifier: {@code head://value}. The value of a pipe script is
 * <pre>
 *   id=N/exe=EXECUTABLE?key=value&amp;key2=value2
 * </pre>
 * where every part is optional, the executable and the parameter values are URL encoded, e.g.
 * {@code pipe://id=2/exe=com.whatsapp} or {@code pipe://id=38?location=1.0,2.0&name=me}.
 * Other heads (admin.ss.type, file, http ...) carry a free value, read through {@link #value}.
 */
public class PRI {

    public static final String SEPARATOR = "://";
    private static final String ID = "id=";
    private static final String EXE = "exe=";
    private static final String CHARSET = "utf-8";

    /**
     * Public and writable; assigning value directly does not update id, executable or parameters.
     */
    public String head;
    public String value;

    private int id = 0;
    private String executable = null;
    /**
     * Insertion-ordered, so parameters are written back in the order they were read or added.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

    public PRI(String head) {
        this(head, "");
    }

    public PRI(String head, String value) {
        this.head = head == null ? "" : head;
        this.value = value == null ? "" : value;
        readValue();
    }

    /**
     * Null when the text is not head://value with a head made of letters, digits, '.', '+' or
     * '-' and starting with a letter.
     */
    public static PRI parse(String pri) {
        if (pri == null) return null;
        int i = pri.indexOf(SEPARATOR);
        // Needs a non-empty head before the first "://"; i <= 0 rejects both text with no
        // separator and "://x".
        if (i <= 0) return null;
        String head = pri.substring(0, i);
        if (!Character.isLetter(head.charAt(0))) return null;
        for (int k = 0; k < head.length(); k++) {
            char c = head.charAt(k);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '+' || c == '-' || c == '_')) {
                return null;
            }
        }
        // Everything after the first separator, including any later "://", becomes the value.
        return new PRI(head, pri.substring(i + SEPARATOR.length()));
    }

    private void readValue() {
        String path = value;
        String query = null;
        // Only the first '?' splits path from query.
        int q = value.indexOf('?');
        if (q >= 0) {
            path = value.substring(0, q);
            query = value.substring(q + 1);
        }

        // Segments other than id= and exe= are ignored, and a repeated one keeps its last value:
        // "id=2/exe=com.app" gives id 2 and executable "com.app".
        for (String segment : path.split("/")) {
            if (segment.startsWith(ID)) {
                try {
                    id = Integer.parseInt(segment.substring(ID.length()));
                } catch (NumberFormatException e) {
                    // A non-numeric id such as "id=x" reads as 0, the same as no id.
                    id = 0;
                }
            } else if (segment.startsWith(EXE)) {
                executable = decode(segment.substring(EXE.length()));
            }
        }

        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int e = pair.indexOf('=');
                if (e < 0) {
                    // A key without '=' is stored with a null value; hasParameter still reports it
                    // and writeValue writes it back bare.
                    parameters.put(decode(pair), null);
                } else {
                    parameters.put(decode(pair.substring(0, e)), decode(pair.substring(e + 1)));
                }
            }
        }
    }

    private void writeValue() {
        StringBuilder sb = new StringBuilder();
        // Id 0 is left out, and a value without an id reads back as 0, so the round trip holds.
        if (id != 0) {
            sb.append(ID).append(id);
        }
        if (executable != null) {
            if (sb.length() > 0) sb.append('/');
            // Encoding keeps '/' and '?' in the executable from breaking the split: "a/b?c"
            // becomes "a%2Fb%3Fc".
            sb.append(EXE).append(encode(executable));
        }
        boolean first = true;
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            sb.append(first ? '?' : '&');
            first = false;
            sb.append(encode(e.getKey()));
            if (e.getValue() != null) {
                sb.append('=').append(encode(e.getValue()));
            }
        }
        // On a PRI parsed from free text, any setter replaces that text with only what the fields
        // hold.
        value = sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this fallback is not expected to run.
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, CHARSET);
        } catch (Exception e) {
            // A malformed escape such as "%zz" throws and leaves the text undecoded.
            return s;
        }
    }

    public PRI addId(int id) {
        this.id = id;
        writeValue();
        return this;
    }

    public PRI addExecutable(String executable) {
        // A null executable is stored as empty, so "exe=" is still written and hasExecutable turns
        // true.
        this.executable = executable == null ? "" : executable;
        writeValue();
        return this;
    }

    /**
     * A null value is kept as a key without value, read back as null.
     */
    public PRI addParameter(String key, String value) {
        parameters.put(key, value);
        writeValue();
        return this;
    }

    public PRI removeParameter(String key) {
        if (parameters.containsKey(key)) {
            parameters.remove(key);
            writeValue();
        }
        return this;
    }

    /**
     * The pipe id, 0 when the value names none.
     */
    public int getId() {
        return id;
    }

    /**
     * The decoded executable, empty when the value has none.
     */
    public String getExecutable() {
        return executable == null ? "" : executable;
    }

    public boolean hasExecutable() {
        return executable != null;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean hasParameter(String key) {
        return parameters.containsKey(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * The parameters as a query ("?a=1&amp;b=2"), empty when there are none.
     */
    public String getQuery() {
        int q = value.indexOf('?');
        // Read from the value text, so it is still encoded and keeps its leading '?'.
        return q < 0 ? "" : value.substring(q);
    }

    @Override
    public String toString() {
        return head + SEPARATOR + value;
    }
}
