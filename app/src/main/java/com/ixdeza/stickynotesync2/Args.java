/*
 * Turns a command-line array into a string map once, at construction. Its typed getters return
 * null, or a given default, when a key is absent, is a flag without a value, or holds text that
 * does not parse.
 */
package com.ixdeza.stickynotesync2;

import java.util.HashMap;

public class Args {
    private final HashMap<String, String> argv;

    /**
     * Creates a map from arguments
     * 
     * Arguments which begin with a '-' are added as the key, value suits behind.
     * Arguments which do not start with a '-' are numbered by occurrence.
     * 
     * @param args
     * @return 
     */
    public static HashMap<String, String> getArgs(String[] args) {
        // Example: ["a","-v","-n","5","b"] gives "0"→a, then v→null because "-n" follows "-v"
        // directly, then n→5, then "1"→b.
        HashMap<String, String> argv = new HashMap<>();
        String currentKey = null;
        int i = 0;
        for (String arg : args) {
            if(arg.startsWith("-")) {
                // A flag directly followed by another flag is stored with a null value.
                if(currentKey != null) {
                    argv.put(currentKey, null);
                }
                // Only one dash is stripped, so "--x" becomes key "-x". A negative number such as
                // "-5" is read as a flag, not as a value.
                currentKey = arg.substring(1);
            } else if(currentKey != null) {
                argv.put(currentKey, arg);
                currentKey = null;
            } else {
                // The counter advances only for positional arguments, so their keys run "0", "1",
                // … whatever flags lie between them.
                argv.put("" + i++, arg);
            }
        }
        // A trailing flag with no value left to pair with.
        if(currentKey != null) {
            argv.put(currentKey, null);
        }
        return argv;
    }
    public Args(String[] args) {
        argv = getArgs(args);
    }

    public String get(String key) {
        return argv.get(key);
    }
    public String get(String key, String defaultValue) {
        return argv.getOrDefault(key, defaultValue);
    }
    public boolean containsKey(String key) {
        return argv.containsKey(key);
    }

    /**
     * True even for a valueless flag, whose get returns null.
     */
    public boolean has(String key) {
        return argv.containsKey(key);
    }

    /**
     * Null also results from text that is not a whole int, such as "5x" or "5.0".
     */
    public Integer getInt(String key) {
        String value = get(key);
        if(value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getInt(String key, int defaultValue) {
        Integer value = getInt(key);
        if(value == null) {
            return defaultValue;
        }
        return value;
    }

    public Long getLong(String key) {
        String value = get(key);
        if(value == null) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Long getLong(String key, Long defaultValue) {
        Long value = getLong(key);
        if(value == null) {
            return defaultValue;
        }
        return value;
    }

    public Double getDouble(String key) {
        String value = get(key);
        if(value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Double getDouble(String key, Double defaultValue) {
        Double value = getDouble(key);
        if(value == null) {
            return defaultValue;
        }
        return value;
    }
}
