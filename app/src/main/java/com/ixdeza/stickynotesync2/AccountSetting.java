/*
 * Holds one account's type, a flat map of account settings and a map of per-note settings keyed by
 * note id. Each mutator (set, removeNote, setNote) changes a map and then saves at once through
 * R.SETTINGS, so R.load() must have run before any of them is called, or save fails on a null
 * store. toJsonObject writes the same three parts that load takes back in.
 */
package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.json.Jsonizable;

import java.util.HashMap;
import java.util.Map;

public class AccountSetting implements Jsonizable {

    private Map<String, Object> settings = new HashMap<>();
    private Map<String, Map<String, Object>> notes = new HashMap<>();
    private final String type;
    
    /**
     * Null maps leave the empty HashMap defaults in place. Non-null maps are kept by reference,
     * not copied.
     */
    public static AccountSetting load(String type, Map<String, Object> settings, Map<String, Map<String, Object>> notes) {
        AccountSetting accountSetting = new AccountSetting(type);
        if (settings != null) {
            accountSetting.settings = settings;
        }
        if (notes != null) {
            accountSetting.notes = notes;
        }
        return accountSetting;
    }

    public AccountSetting(String type) {
        this.type = type;
    }

    public String getString(String key) {
        // Returns null for a missing key. It throws ClassCastException if the stored value is not
        // a String.
        return (String) settings.get(key);
    }

    public String getType() {
        return type;
    }

    public void set(String key, Object value) {
        settings.put(key, value);
        save();
    }

    public void save() {
        R.SETTINGS.save();
    }

    public void removeNote(String id) {
        notes.remove(id);
        save();
    }

    public void setNote(String id, Map<String, Object> settings) {
        notes.put(id, settings);
        save();
    }

    public Map<String, Map<String, Object>> getNotes() {
        return notes;
    }

    /**
     * An unknown id gives a fresh empty map that is not stored, so writes into it are lost. Use
     * setNote to keep them.
     */
    public Map<String, Object> getNote(String id) {
        if(getNotes().containsKey(id)) {
            return getNotes().get(id);
        } else {
            return new HashMap<>();
        }
    }

    public <T> T getNoteAs(String id, String key, Class<T> type) {
        // A missing note or key yields null, because Class.cast accepts null. A value of another
        // type throws ClassCastException.
        return type.cast(getNote(id).get(key));
    }
    
    public <T> T getNoteAs(String id, String key, T defaultValue, Class<T> type) {
        // The default applies only when the key is absent. A key explicitly mapped to null still
        // returns null.
        return type.cast(getNote(id).getOrDefault(key, defaultValue));
    }

    @Override
    public Object toJsonObject() {
        Map<String, Object> json = new HashMap<>();
        json.put("type", type);
        json.put("settings", settings);
        json.put("notes", notes);
        return json;
    }
}
