// Replacement of the app's server (stubs/server): a small JSON reader and writer for its answers,
// the JSON the client posts (steps, igds, imgs, ...) and the seed file.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    /** Objects become Rows, arrays ArrayLists, numbers Long or Double. Blank or bad text gives null. */
    static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        try { return new Json(text).value(); } catch (RuntimeException e) { return null; }
    }

    static List<Object> list(String text) {
        Object o = parse(text);
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private char next() {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return s.charAt(i);
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Row r = new Row();
            i++;
            if (next() == '}') { i++; return r; }
            while (true) {
                String k = (String) value();
                // The ':' is skipped without being checked, so any character in that place is
                // accepted, where a conforming JSON parser would reject the text.
                next(); i++; // ':'
                r.put(k, value());
                if (next() == ',') { i++; continue; }
                i++;
                return r;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            if (next() == ']') { i++; return l; }
            while (true) {
                l.add(value());
                if (next() == ',') { i++; continue; }
                i++;
                return l;
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char ch = s.charAt(i);
                if (ch == '\\') {
                    ch = s.charAt(++i);
                    switch (ch) {
                        case 'n': ch = '\n'; break;
                        case 't': ch = '\t'; break;
                        case 'r': ch = '\r'; break;
                        case 'b': ch = '\b'; break;
                        case 'f': ch = '\f'; break;
                        case 'u': ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; break;
                        default:
                    }
                }
                b.append(ch);
            }
            i++;
            return b.toString();
        }
        int st = i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String w = s.substring(st, i);
        if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
        if (w.equals("null")) return null;
        // An integer too large for a long makes Long.valueOf throw, and parse then returns null
        // for the whole text, not only for that number.
        if (w.matches("-?\\d+")) return Long.valueOf(w);
        return Double.valueOf(w);
    }

    /** Writes o; a string beginning "@/" is a path on this server and gets base (http://host) in front. */
    static void write(Object o, StringBuilder b, String base) {
        if (o == null) {
            // A null is written as an empty string rather than the JSON literal null, so a reader
            // of the answer gets "" where the value was missing.
            b.append("\"\"");
        } else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(String.valueOf(e.getKey()), b, null);
                b.append(':');
                write(e.getValue(), b, base);
            }
            b.append('}');
        } else if (o instanceof Iterable) {
            b.append('[');
            boolean first = true;
            for (Object v : (Iterable<?>) o) {
                if (!first) b.append(',');
                first = false;
                write(v, b, base);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            String v = o.toString();
            if (base != null && v.startsWith("@/")) v = base + v.substring(1);
            b.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}

/** A table row or JSON object: a string-keyed map with lenient getters. */
final class Row extends java.util.LinkedHashMap<String, Object> {
    static Row of(Object... kv) { return new Row().with(kv); }

    Row with(Object... kv) {
        for (int k = 0; k + 1 < kv.length; k += 2) put((String) kv[k], kv[k + 1]);
        return this;
    }

    String s(String k) {
        Object v = get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    int i(String k) {
        try { return (int) Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    List<Object> l(String k) {
        Object v = get(k);
        if (!(v instanceof List)) put(k, v = new ArrayList<>());
        return (List<Object>) v;
    }

    Row r(String k) {
        Object v = get(k);
        return v instanceof Row ? (Row) v : new Row();
    }
}
