package com.ixdeza.stickynotesync2;

import com.ixdeza.stickynotesync2.json.JSON;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The settings file of the application. Besides the plain settings it holds the settings of
 * every account under the key "accounts".
 *
 */
public class Settings extends Config {

    private static final String ACCOUNTS = "accounts";

    public Settings(Path path) throws IOException, JSON.JSONException {
        super(path);
    }

    /**
     * Stores the setting of a new account and saves.
     */
    public void addAccount(AccountSetting accountSetting) {
        getAccountList().add(accountSetting);
        save();
    }

    /**
     * The stored account settings. Settings read from the file share their maps with this config,
     * so changes made through them are saved with it.
     */
    public List<AccountSetting> getAccounts() {
        List<AccountSetting> accounts = new ArrayList<>();
        for (Object account : getAccountList()) {
            if (account instanceof AccountSetting) {
                accounts.add((AccountSetting) account);
            } else {
                Map<String, Object> json = (Map<String, Object>) account;
                accounts.add(AccountSetting.load((String) json.get("type"),
                        (Map<String, Object>) json.get("settings"),
                        (Map<String, Map<String, Object>>) json.get("notes")));
            }
        }
        return accounts;
    }

    private List<Object> getAccountList() {
        return (List<Object>) data.computeIfAbsent(ACCOUNTS, key -> new ArrayList<>());
    }
}
