package com.ixdeza.stickynotesync2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ArgsTest {

    @Test
    void optionsTakeTheNextWordAndOtherWordsAreNumbered() {
        Map<String, String> expected = new HashMap<>();
        expected.put("0", "a");
        expected.put("v", null);
        expected.put("path", "some dir");
        expected.put("1", "b");
        expected.put("q", null);
        assertEquals(expected, Args.getArgs(new String[]{"a", "-v", "-path", "some dir", "b", "-q"}));
    }

    @Test
    void flagsAndNumbers() {
        Args args = new Args(new String[]{"-n", "42", "-bad", "x", "-flag"});
        assertTrue(args.has("flag"));
        assertNull(args.get("flag", "default"));
        assertEquals(42, args.getInt("n"));
        assertEquals(7, args.getInt("bad", 7));
        assertEquals(7, args.getInt("missing", 7));
    }
}
