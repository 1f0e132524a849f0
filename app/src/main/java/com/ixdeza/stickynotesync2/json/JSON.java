package com.ixdeza.stickynotesync2.json;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JSON {

    private static final Map<Character, String> REPLACE_LIST = new LinkedHashMap<>();

    static {
        REPLACE_LIST.put('\\', "\\\\");
        REPLACE_LIST.put('"', "\\\"");
        REPLACE_LIST.put('/', "\\/");
        REPLACE_LIST.put('\b', "\\b");
        REPLACE_LIST.put('\f', "\\f");
        REPLACE_LIST.put('\r', "\\r");
        REPLACE_LIST.put('\n', "\\n");
        REPLACE_LIST.put('\t', "\\t");
        for (char c = 0; c < 0x20; c++) {
            REPLACE_LIST.putIfAbsent(c, String.format("\\u%04x", (int) c));
        }
    }

    /**
     * Decode a JSON object from a string.
     *
     * @param json The JSON string to be parsed.
     * @return A decoded JSON object, objects of "string" class, "boolean"
     * class and "double" class can be returned, array of it can also be
     * returned.
     * @throws JSON.JSONException if parsing failed, maybe syntax error.
     */
    public static Object decode(String json) throws JSONException {
        return walkItem(new StringWalker(json));
    }

    /**
     * Check and see what item is at the beginning, and walk on it.
     *
     * @param walker The StringWalker to read from.
     * @return walked object.
     * @throws JSON.JSONException if a syntax error is detected.
     */
    private static Object walkItem(StringWalker walker) throws JSONException {
        walker.trimStart();

        if (walker.getChar() == '"') {
            return walkString(walker);
        } else if (walker.getChar() == '[') {
            return walkList(walker);
        } else if (walker.getChar() == '{') {
            return walkObject(walker);
        } else {
            return walkBooleanOrNumber(walker);
        }
    }

    /**
     * Start from "{", walk through the JSON object, and return a map
     * containing it.
     *
     * @param walker The StringWalker to read from.
     * @return JSON object converted.
     * @throws JSON.JSONException if a syntax error is detected.
     */
    private static Map<String, Object> walkObject(StringWalker walker) throws JSONException {
        Map<String, Object> res = new HashMap<>();

        walker.next();

        while (!walker.isAtEnd()) {
            walker.trimStart();

            if (walker.getChar() == '}') {
                walker.next();
                break;
            }
            if (walker.getChar() == ',') {
                walker.next();
                continue;
            }

            JSONEntry entry = walkEntry(walker);
            res.put(entry.key, entry.value);
        }

        return res;
    }

    /**
     * Start from a key, walk an entry, formatted ["key"]:[walkItem()].
     *
     * @param walker The StringWalker to read from.
     * @return JSON entry walked.
     * @throws JSON.JSONException if it is syntax error.
     */
    private static JSONEntry walkEntry(StringWalker walker) throws JSONException {
        JSONEntry res = new JSONEntry();

        res.key = walkString(walker);

        walker.trimStart();

        if (walker.getChar() != ':') {
            throw new JSONException();
        }
        walker.next();

        res.value = walkItem(walker);

        return res;
    }

    /**
     * Start from "[", walk through the array, and convert it to list.
     *
     * @param walker The StringWalker to read from.
     * @return JSON array converted.
     * @throws JSON.JSONException if a syntax error is detected.
     */
    private static List<Object> walkList(StringWalker walker) throws JSONException {
        List<Object> res = new LinkedList<>();

        walker.next();

        while (!walker.isAtEnd()) {
            walker.trimStart();

            if (walker.getChar() == ']') {
                walker.next();
                break;
            }
            if (walker.getChar() == ',') {
                walker.next();
                continue;
            }

            res.add(walkItem(walker));
        }

        return res;
    }

    /**
     * Walk a boolean or a number.
     *
     * @param walker The StringWalker to read from.
     * @return JSON object converted, can be "boolean" class or "double" class.
     * @throws JSON.JSONException if it is syntax error.
     */
    private static Object walkBooleanOrNumber(StringWalker walker) throws JSONException {
        Object res;
        String token;

        StringBuilder sb = new StringBuilder();

        while (!walker.isAtEnd()
                && !Character.isWhitespace(walker.getChar())
                && walker.getChar() != ','
                && walker.getChar() != ']'
                && walker.getChar() != '}') {

            sb.append(walker.getChar());
            walker.next();
        }

        token = sb.toString();

        if (token.equals("true")) {
            res = true;
        } else if (token.equals("false")) {
            res = false;
        } else if (token.equals("null")) {
            res = null;
        } else {
            try {
                res = Double.parseDouble(token);
            } catch (NumberFormatException ex) {
                throw new JSONException();
            }
        }

        return res;
    }

    /**
     * Walk a string until the next '"', and return the walked one.
     *
     * @param walker The StringWalker to read from.
     * @return A String walked from the StringWalker provided.
     * @throws JSON.JSONException if it is syntax error.
     */
    private static String walkString(StringWalker walker) throws JSONException {
        if (walker.getChar() != '\"') {
            throw new JSONException();
        }
        walker.next();

        StringBuilder sb = new StringBuilder();

        while (true) {

            if (walker.isAtEnd()) {
                throw new JSONException();
            }
            if (walker.getChar() == '\"') {
                walker.next();
                break;
            }

            if (walker.getChar() == '\\') {
                walker.next();
                if (walker.isAtEnd()) {
                    throw new JSONException();
                }

                switch (walker.getChar()) {
                    case '\"':
                        sb.append('\"');
                        walker.next();
                        break;
                    case '\\':
                        sb.append("\\");
                        walker.next();
                        break;
                    case '/':
                        break;
                    case 'b':
                        sb.append('\b');
                        walker.next();
                        break;
                    case 'f':
                        sb.append('\f');
                        walker.next();
                        break;
                    case 'n':
                        sb.append('\n');
                        walker.next();
                        break;
                    case 'r':
                        sb.append('\r');
                        walker.next();
                        break;
                    case 't':
                        sb.append('\t');
                        walker.next();
                        break;
                    case 'u':
                        sb.append(walkUnicode(walker));
                        walker.next();
                        break;
                }

            } else {
                sb.append(walker.getChar());
                walker.next();
            }

        }

        return sb.toString();
    }

    /**
     * Walk an Unicode escape sequences in JSON string, e.g. \u0000.
     *
     * @param walker The StringWalker to read from, positioned at the 'u'.
     * @return An Unicode character obtained.
     * @throws JSON.JSONException if it is syntax error.
     */
    public static char walkUnicode(StringWalker walker) throws JSONException {
        StringBuilder sb = new StringBuilder();

        int i = 0;
        while (i < 4) {
            if (walker.isAtEnd()) {
                throw new JSONException();
            }

            walker.next();
            sb.append(walker.getChar());

            i++;
        }

        try {
            return (char) Integer.parseInt(sb.toString(), 16);
        } catch (NumberFormatException ex) {
            throw new JSONException();
        }
    }

    public static String encode(Object obj) {
        return encode(obj, null);
    }

    public static String encode(Object obj, Set<String> ignore) {
        if (ignore == null) {
            ignore = new HashSet<>();
        }
        StringBuilder sb = new StringBuilder();
        encodeFindType(sb, obj, ignore);
        return sb.toString();
    }

    private static void encodeCollection(StringBuilder sb, Collection value) {
        boolean first = true;

        sb.append("[");

        for (Object item : value) {
            if (!first) {
                sb.append(",");
            }
            first = false;

            encodeFindType(sb, item);
        }

        sb.append("]");
    }

    private static void encodeMap(StringBuilder sb, Map<?, ?> value) {
        boolean first = true;

        sb.append("{");

        for (Map.Entry<?, ?> entry : value.entrySet()) {
            if (!first) {
                sb.append(",");
            }
            first = false;

            sb.append("\"").append(formatString(String.valueOf(entry.getKey()))).append("\":");
            encodeFindType(sb, entry.getValue());
        }

        sb.append("}");
    }

    private static void encodeObject(StringBuilder sb, Object value, Set<String> ignore) {
        boolean first = true;

        sb.append("{");

        for (Field field : value.getClass().getDeclaredFields()) {
            if (!ignore.contains(field.getName())) {
                try {
                    field.trySetAccessible();
                    Object tempValue = field.get(value);
                    if (!first) {
                        sb.append(",");
                    }
                    first = false;

                    sb.append("\"").append(field.getName()).append("\":");
                    encodeFindType(sb, tempValue);
                } catch (IllegalAccessException ex) {
                }
            }
        }

        sb.append("}");
    }

    private static String formatString(String unformatted) {
        StringBuilder sb = new StringBuilder(unformatted);
        int len = sb.length();

        for (int i = 0; i < len; i += 1) {
            if (REPLACE_LIST.containsKey(sb.charAt(i))) {
                String replacement = REPLACE_LIST.get(sb.charAt(i));
                sb.replace(i, i + 1, replacement);
                i += replacement.length() - 1;
                len += replacement.length() - 1;
            }
        }

        return sb.toString();
    }

    private static void encodeFindType(StringBuilder sb, Object value) {
        encodeFindType(sb, value, new HashSet<>());
    }

    private static void encodeFindType(StringBuilder sb, Object value, Set<String> ignore) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String
                || value instanceof Character
                || value instanceof Byte) {
            sb.append("\"").append(formatString(value.toString())).append("\"");
        } else if (value instanceof Integer
                || value instanceof Long
                || value instanceof Double
                || value instanceof Float) {
            sb.append(value);
        } else if (value instanceof Boolean) {
            if ((Boolean) value) {
                sb.append("true");
            } else {
                sb.append("false");
            }
        } else if (value instanceof Collection) {
            encodeCollection(sb, (Collection) value);
        } else if (value instanceof Map) {
            encodeMap(sb, (Map) value);
        } else if (value instanceof Object[]) {
            encodeArray(sb, (Object[]) value);
        } else if (value instanceof Jsonizable) {
            encodeJsonizable(sb, (Jsonizable) value);
        } else {
            encodeObject(sb, value, ignore);
        }
    }

    private static void encodeJsonizable(StringBuilder sb, Jsonizable value) {
        encodeFindType(sb, value.toJsonObject());
    }

    private static void encodeArray(StringBuilder sb, Object[] value) {
        boolean first = true;

        sb.append("[");

        for (Object item : value) {
            if (!first) {
                sb.append(",");
            }
            first = false;

            encodeFindType(sb, item);
        }

        sb.append("]");
    }

    /**
     * An entry in JSON, consists of a string and a JSON object.
     */
    public static class JSONEntry {

        /**
         * The key of this entry.
         */
        public String key;

        /**
         * The value of this entry.
         */
        public Object value;
    }

    /**
     * A class used for walking through the string.
     */
    public static class StringWalker {

        /**
         * Contains all the characters of the string.
         */
        char[] string;

        /**
         * The current position of the StringWalker.
         */
        int position = 0;

        /**
         * Constructor.
         *
         * @param str The string to be walked.
         */
        public StringWalker(String str) {
            string = str.toCharArray();
        }

        /**
         * @return Whether the StringWalker has reached the end of string.
         */
        public boolean isAtEnd() {
            return position > string.length - 1;
        }

        /**
         * @return The current character StringWalker points to.
         * @throws JSON.JSONException if it has reached the end of string.
         */
        public char getChar() throws JSONException {
            if (isAtEnd()) {
                throw new JSONException();
            }
            return string[position];
        }

        /**
         * @return If there is a character next to the character StringWalker
         * currently pointing to. False if it is the last character.
         */
        public boolean hasNext() {
            return position + 1 <= string.length - 1;
        }

        /**
         * Move the point ahead a character. Even if there isn't one ahead.
         */
        public void next() {
            position++;
        }

        /**
         * Move ahead until the character pointed by this StringWalker is not
         * a white space, or it reaches the last character of the string.
         */
        public void trimStart() {
            while (hasNext() && Character.isWhitespace(string[position])) {
                next();
            }
        }
    }

    /**
     * Thrown when parsing fails.
     */
    public static class JSONException extends Exception {
    }
}
