package com.ixdeza.stickynotesync2.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixdeza.stickynotesync2.AccountSetting;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JSONTest {

    @Test
    void settingsSurviveARoundTrip() throws Exception {
        Map<String, Object> settings = new HashMap<>();
        settings.put("text", "quote \" slash / back \\ line\nfeed\ttab é");
        settings.put("x", 12.5);
        settings.put("flags", Arrays.asList(true, false, null));
        settings.put("nested", Map.of("list", List.of(Map.of("a", "b"))));
        assertEquals(settings, JSON.decode(JSON.encode(settings)));
    }

    @Test
    void numbersDecodeAsDoublesAndEscapesAreRead() throws Exception {
        assertEquals(List.of(5.0, -0.25, "é/\""), JSON.decode(" [ 5 , -2.5e-1, \"\\u00e9\\/\\\"\" ] "));
    }

    @Test
    void jsonizableIsWrittenAsItsJsonObject() throws Exception {
        AccountSetting setting = AccountSetting.load("type", new HashMap<>(Map.of("token", "t")), null);
        assertEquals(List.of(Map.of("type", "type", "settings", Map.of("token", "t"), "notes", Map.of())),
                JSON.decode(JSON.encode(List.of(setting))));
    }

    static class Place {
        private final double x = 1.5;
        private final String name = "note";
    }

    @Test
    void objectIsWrittenWithItsPrivateFields() throws Exception {
        assertEquals(Map.of("x", 1.5, "name", "note"), JSON.decode(JSON.encode(new Place())));
    }

    @Test
    void malformedInputIsRefused() {
        for (String json : List.of("{\"a\" 1}", "[tru]", "\"open", "{\"a\":\"b\\", "", "{\"a\"", "{\"a\":")) {
            assertThrows(JSON.JSONException.class, () -> JSON.decode(json), json);
        }
    }
}
