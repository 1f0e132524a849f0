package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.json.JSON;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Config file
 *
 */
public class Config {

    /**
     * Storage of settings
     */
    protected Map<String, Object> data = new HashMap<>();

    /**
     * Path where the config is safed
     */
    private final Path PATH;

    /**
     * Creates a config file
     *
     * @param path The path to where the config should be saved. An already
     *             existing config is loaded.
     * @throws java.io.IOException
     * @throws com.ixdeza.stickynotesync2.json.JSON.JSONException
     */
    public Config(Path path) throws IOException, JSON.JSONException {
        PATH = path;
        // A missing file starts with empty data. An existing file must hold a JSON object, or the
        // cast throws ClassCastException.
        if (Files.exists(path)) {
            data = (Map) JSON.decode(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        }
    }

    /**
     * Persister of the config file
     */
    public void save() {
        try {
            // Rewrites the whole file on each call. A write error is only logged, so callers never
            // see it and the in-memory data keeps the change.
            Files.write(PATH, JSON.encode(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Logger.getLogger(Config.class
                    .getName()).log(Level.SEVERE, "Error saving settings", ex);
        }
    }

    /**
     * Removes the setting and saves
     *
     * @param key Key to remove
     */
    public void remove(String key) {
        data.remove(key);
        save();
    }

    /**
     * Sets the setting and saves
     *
     * @param key   Key to set
     * @param value Object to set. Should be a primitive, String, List or Map
     */
    public void set(String key, Object value) {
        // Saves immediately, so each call costs a full file write.
        data.put(key, value);
        save();
    }

    public boolean contains(String key) {
        return data.containsKey(key);
    }

    /**
     * This is the live key set of the map. Removing keys through it bypasses save.
     */
    public Set<String> getKeySet() {
        return data.keySet();
    }

    public <T> T getAs(String key, Class<T> type) {
        return type.cast(data.get(key));
    }

    public <T> T getAs(String key, T defaultValue, Class<T> type) {
        // The default is used only when the key is absent. A stored value of another type throws
        // ClassCastException.
        return type.cast(data.getOrDefault(key, defaultValue));
    }

    public Object getObject(String key, Object defaultValue) {
        return data.getOrDefault(key, defaultValue);
    }

    public Object getObject(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    public String getString(String key, String defaultValue) {
        return (String) data.getOrDefault(key, defaultValue);
    }

    public Number getNumber(String key) {
        return (Number) data.get(key);
    }

    public Number getNumber(String key, Number defaultValue) {
        return (Number) data.getOrDefault(key, defaultValue);
    }

    @Override
    public String toString() {
        return data.toString();
    }

}
