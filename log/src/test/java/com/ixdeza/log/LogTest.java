package com.ixdeza.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogTest {

    private final PrintStream out = System.out;

    @AfterEach
    void restore() {
        System.setOut(out);
        Log.setDebugMode(Log.LEVEL_INFO);
    }

    private String[] capture(Runnable logging) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        logging.run();
        System.setOut(out);
        String text = buffer.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? new String[0] : text.split(System.lineSeparator());
    }

    @Test
    void printsEachRecordOnOneLineInTheFormattersFormat() {
        String[] lines = capture(() -> {
            Log.i("first");
            Log.w("second");
        });
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]\tINFO\tfirst"), lines[0]);
        assertTrue(lines[1].endsWith("\tWARNING\tsecond"), lines[1]);
    }

    @Test
    void filtersByLevel() {
        assertEquals(0, capture(() -> {
            Log.d("hidden");
            Log.d("hidden too", new IllegalStateException());
            Log.v("hidden");
        }).length);

        Log.setDebugMode(Log.LEVEL_DEBUG);
        String[] debug = capture(() -> {
            Log.d("shown");
            Log.v("still hidden");
        });
        assertEquals(1, debug.length);
        assertTrue(debug[0].endsWith("\tCONFIG\tshown"), debug[0]);

        Log.setDebugMode(Log.LEVEL_ERROR);
        String[] errors = capture(() -> {
            Log.w("hidden");
            Log.e("failed", new IllegalStateException("cause"));
        });
        assertTrue(errors[0].endsWith("\tSEVERE\tfailed"), errors[0]);
        assertEquals("java.lang.IllegalStateException: cause", errors[1]);
    }
}
