/*
 * Turns string maps into a versioned text form and back. Each output starts with a six-character
 * header vGG.RR holding a two-digit generation and revision, followed by key/value pairs joined
 * with a key delimiter and a pair delimiter. The five preset serializers, one for each generation
 * from 1 to 5, each use a different delimiter pair, so a map written with one generation can sit
 * as a value in the output of another without its delimiters clashing. Parsing reads the
 * generation from the header to pick the delimiters and honours backslash escapes. escape and
 * unescape add or remove those backslashes for every known delimiter.
 */
package com.zenvitor.language.android.entities;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamsSerializer {
    /**
     * The backslash marks the following character as literal, so it must differ from the first
     * character of both delimiters.
     */
    private static final Character escapeChar = "\\".charAt(0);
    private static final String escapeString = escapeChar.toString();
    private static final String doubleEscapeString = escapeChar.toString() + escapeChar;
    /**
     * delimiters and escapedDelimiters are parallel lists: index i holds a delimiter and its
     * backslash-prefixed form.
     */
    private static List<String> delimiters;
    private static List<String> escapedDelimiters;
    private static Map<Integer, ParamsSerializer> parsers;
    public static ParamsSerializer defaultSerializer;

    static {
        // Order matters here. initParsers and the default constructor run the constructor, which
        // needs escapeChar, already set by the field initialisers. defaultSerializer uses the same
        // = and ; as generation 1.
        ParamsSerializer.initDelimiters();
        ParamsSerializer.initParsers();
        defaultSerializer = new ParamsSerializer();
    }

    private String keyDelimiter;
    private String pairDelimiter;
    private char keyDelimiterChar;
    private Character pairDelimiterChar;
    private char[] keyDelimiterChars;
    private char[] pairDelimiterChars;

    public ParamsSerializer() {
        this("=", ";");
    }

    /**
     * Only the first character of each delimiter is used when parsing, while serializing joins
     * with the whole keyDelimiter string. A delimiter whose first character is a backslash is
     * rejected with a RuntimeException, and an empty delimiter fails in charAt.
     */
    public ParamsSerializer(String keyDelimiter, String pairDelimiter) {
        this.keyDelimiter = keyDelimiter;
        this.pairDelimiter = pairDelimiter;

        this.keyDelimiterChar = this.keyDelimiter.charAt(0);
        this.pairDelimiterChar = getPairDelimiter().charAt(0);
        if (escapeChar.equals(this.keyDelimiterChar) || escapeChar.equals(this.pairDelimiterChar)) {
            throw new RuntimeException("One of delimeters or both are equal to EscapeChar.");
        }

        this.keyDelimiterChars = new char[] { keyDelimiterChar };
        this.pairDelimiterChars = new char[] { pairDelimiterChar };
    }

    public String getPairDelimiter() {
        return pairDelimiter;
    }

    private static void initDelimiters() {
        delimiters = new ArrayList<String>();
        escapedDelimiters = new ArrayList<String>();
        delimiters.add(";");
        escapedDelimiters.add(escapeChar + ";");
        delimiters.add("=");
        escapedDelimiters.add(escapeChar + "=");
        delimiters.add("|");
        escapedDelimiters.add(escapeChar + "|");
        delimiters.add("$");
        escapedDelimiters.add(escapeChar + "$");
        delimiters.add("^");
        escapedDelimiters.add(escapeChar + "^");
        delimiters.add("#");
        escapedDelimiters.add(escapeChar + "#");
        delimiters.add("!");
        escapedDelimiters.add(escapeChar + "!");
        delimiters.add("&");
        escapedDelimiters.add(escapeChar + "&");
        delimiters.add("~");
        escapedDelimiters.add(escapeChar + "~");
        delimiters.add("]");
        escapedDelimiters.add(escapeChar + "]");
    }

    private static void initParsers() {
        parsers = new HashMap<Integer, ParamsSerializer>();
        parsers.put(1, new ParamsSerializer("=", ";"));
        parsers.put(2, new ParamsSerializer("^", "|"));
        parsers.put(3, new ParamsSerializer("#", "!"));
        parsers.put(4, new ParamsSerializer("&", "$"));
        parsers.put(5, new ParamsSerializer("~", "]"));
    }

    /**
     * Uses the preset serializer for the generation, so the delimiters match what parse later
     * picks from the header; only generations 1 to 5 are accepted.
     */
    public static String serialize(int revision, Map<String, String> params, int generation) {
        if (!parsers.containsKey(generation)) {
            throw new RuntimeException(
                    "Default parsers don't have item with generation = " + generation);
        }
        return parsers.get(generation).serializeGeneration(revision, params, generation);
    }

    public static <T> String serializeMapped(int revision, Map<String, T> params, ValueWriter<T> vw, int generation) {
        if (!parsers.containsKey(generation)) {
            throw new RuntimeException("Default parsers don't have item with generation = " + generation);
        }
        return parsers.get(generation).serializeGenerationMapped(revision, params, vw, generation);
    }

    /**
     * Backslashes are doubled before the delimiters are prefixed; otherwise the backslashes added
     * for delimiters would be doubled too. For example, a=b\c becomes a\=b\\c.
     */
    public static String escape(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        String dst = str.replace(escapeString, doubleEscapeString);
        for (int i = 0; i < delimiters.size(); ++i) {
            dst = dst.replace(delimiters.get(i), escapedDelimiters.get(i));
        }
        return dst;
    }

    /**
     * Reverses escape in the opposite order: delimiters first, then doubled backslashes collapse,
     * so a\=b\\c returns to a=b\c.
     */
    public static String unescape(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }

        String dst = str;
        for (int i = 0; i < delimiters.size(); ++i) {
            dst = dst.replace(escapedDelimiters.get(i), delimiters.get(i));
        }
        return dst.replace(doubleEscapeString, escapeString);
    }

    public String serializeDefault(int revision, Map<String, String> params) {
        return serializeGeneration(revision, params, 1);
    }

    private String serializeGeneration(int revision, Map<String, String> params, int generation) {
        // The header is six characters for generation and revision values from 0 to 99; for
        // example, generation 1 and revision 3 give v01.03. parseParams skips this header by
        // starting at index 6.
        String header = String.format("v%02d.%02d", generation, revision);
        String body = "";

        switch (generation) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            // Uses this instance's delimiters whatever the generation, and a generation outside 1
            // to 10 yields only the header. For {a=1, b=2} with = and ;, the body is a=1;b=2, in
            // the map's iteration order.
            case 10: {
                String[] paramsArray = new String[params.size()];
                int i = 0;
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String value = param.getValue();
                    paramsArray[i] = TextUtils.join(keyDelimiter,
                            new String[] { param.getKey(), value });
                    ++i;
                }

                body = TextUtils.join(pairDelimiterChar.toString(), paramsArray);
                break;
            }
        }

        return header + body;
    }

    public <T> String serializeGenerationMapped(int revision, Map<String, T> params, ValueWriter<T> vw, int generation) {
        String header = String.format("v%02d.%02d", generation, revision);
        String body = "";

        switch (generation) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                String[] paramsArray = new String[params.size()];
                int i = 0;
                for (Map.Entry<String, T> param : params.entrySet()) {
                    // Each value is converted by the ValueWriter before joining; keys are written
                    // as given.
                    String value = vw.write(param.getValue());
                    paramsArray[i] = TextUtils.join(keyDelimiter, new String[] { param.getKey(), value });
                    ++i;
                }

                body = TextUtils.join(pairDelimiterChar.toString(), paramsArray);
                break;
            }
        }

        return header + body;
    }

    /**
     * Reads the two digits after v; a string shorter than the header, or one with non-numeric
     * digits there, falls back to generation 1.
     */
    private static int parseGeneration(String str) {
        int generation = 1;
        try {
            if (str.length() >= 6)
                generation = Integer.parseInt(str.substring(1, 3));
        } catch (Exception e) {
        }
        return generation;
    }

    /**
     * Reads the two digits after the dot in base 10; returns -1 when the string is too short, not
     * numeric, or null, because the exception is caught.
     */
    public int parseRevision(String str) {
        int revision = -1;
        try {
            if (str.length() >= 6)
                revision = Integer.parseInt(str.substring(4, 6), 10);
        } catch (Exception e) {
        }
        return revision;
    }

    /**
     * First parses with the delimiters of the header's generation. If that finds nothing although
     * a body exists, it parses again with this instance's own delimiters.
     */
    public Map<String, String> parse(String str) {
        Map<String, String> params = parseParams(str, false);

        if (params.size() == 0 && str.length() > 6) {
            params = parseParams(str, true);
        }

        return params;
    }

    private Map<String, String> parseParams(String str, boolean tryAll) {
        int generation = parseGeneration(str);
        // With five preset parsers, any header generation above 5, such as v07, is rejected.
        if (generation > parsers.size()) {
            throw new IllegalArgumentException(
                    String.format(
                            "Parameters Parser  new protocol version (%d)  higher than current (%d)",
                            generation, parsers.size()));
        }

        Map<String, String> params = new HashMap<String, String>();

        char pairChar;
        char keyChar;
        // Generations without a preset parser, such as 0, fall back to this instance's delimiters.
        if (tryAll || !parsers.containsKey(generation)) {
            pairChar = this.pairDelimiterChar;
            keyChar = this.keyDelimiterChar;
        } else {
            pairChar = parsers.get(generation).pairDelimiterChar;
            keyChar = parsers.get(generation).keyDelimiterChar;
        }

        if (str.length() <= 6) {
            return params; // empty params
        }

        try {
            char[] chars = str.toCharArray();
            String key = "";
            // index marks the start of the current key or value. The stored pieces are raw slices
            // of the input, so escape backslashes stay in them.
            int index = 6;
            boolean escapeFlag = false;
            int keyCount = 0;
            for (int i = 6; i < chars.length; ++i) {
                char c = chars[i];
                // an unescaped escape char only marks the next char as literal
                if (c == escapeChar) {
                    if (!escapeFlag) {
                        escapeFlag = true;
                        continue;
                    }
                    // A second backslash in a row clears the flag and is then treated as an
                    // ordinary character.
                    escapeFlag = false;
                }

                // An unescaped pair delimiter ends the value and stores it under the last key
                // read.
                if (c == pairChar && !escapeFlag) {
                    String value = new String(chars, index, i - index);
                    index = i + 1;

                    params.put(key, value);

                    keyCount = 0;// reset for the next pair
                    continue;
                }

                // Only the first key delimiter in a pair sets the key, but each one moves the
                // value start, so a=b=c; stores c under a.
                if (c == keyChar && !escapeFlag) {
                    ++keyCount;
                    if (keyCount == 1) {
                        key = new String(chars, index, i - index);
                    }
                    index = i + 1;
                    continue;
                }

                // Any other character consumes a pending escape.
                escapeFlag = false;
            }

            // The final pair has no trailing pair delimiter and is added here unless its key was
            // already stored, so v01.01a=1;a=2 keeps a as 1.
            if (key.length() > 0 && !params.containsKey(key)) {
                params.put(key, new String(chars, index, chars.length - index));
            }
        } catch (Exception e) {
            // Any failure while slicing is rethrown as a RuntimeException with no message or
            // cause.
            throw new RuntimeException();
        }

        return params;
    }

    /**
     * Converts one map value to text for serializeMapped and serializeGenerationMapped.
     */
    public interface ValueWriter<T> {
        public String write(T value);
    }
}
