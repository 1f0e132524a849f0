package com.ixdeza.stickynotesync2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeza.stickynotesync2.server.ServerAccount;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void accountSettingsAreStoredReadBackAndSavedThroughTheSettings() throws Exception {
        Path file = Files.createTempDirectory("settings").resolve("settings");
        R.SETTINGS = new Settings(file);
        assertTrue(R.SETTINGS.getAccounts().isEmpty());
        AccountSetting added = new AccountSetting("Notes server");
        added.set("token", "abc");
        R.SETTINGS.addAccount(added);

        R.SETTINGS = new Settings(file);
        AccountSetting loaded = R.SETTINGS.getAccounts().get(0);
        assertEquals("Notes server", loaded.getType());
        assertEquals("abc", loaded.getString("token"));
        loaded.setNote("7", new HashMap<>(Map.of("x", 10.0)));

        assertEquals(10.0, new Settings(file).getAccounts().get(0).getNoteAs("7", "x", Double.class));
    }

    @Test
    void accountTypesAreFoundInTheModule() {
        assertEquals(Map.of("Notes server", ServerAccount.class), AccountManager.getACCOUNT_TYPE());
    }

    @Test
    void debugAppendsToTheLogFile() throws Exception {
        Path log = Paths.get("log");
        String before = Files.exists(log) ? Files.readString(log) : "";
        Debug.f("one ");
        Debug.f("two");
        assertEquals(before + "one two", Files.readString(log));
    }
}
