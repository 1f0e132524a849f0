/*
 * Appends the given text as-is to the file "log" in the working directory, creating the file if
 * needed. No newline is added, and IO errors are logged rather than thrown.
 */
package com.ixdeza.stickynotesync2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Appends messages to the file "log" in the working directory.
 *
 */
public class Debug {

    public static void f(String message) {
        try {
            // getBytes uses the platform default charset.
            Files.write(Paths.get("log"), message.getBytes(), StandardOpenOption.APPEND, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        } catch (IOException ex) {
            Logger.getLogger(Debug.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
