package com.ixdeza.log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Prints each formatted record on standard output, one record to a line.
 *
 */
public class StdHandler extends Handler {

    @Override
    public void publish(LogRecord record) {
        if (isLoggable(record)) {
            System.out.println(getFormatter().format(record));
        }
    }

    @Override
    public void flush() {
        System.out.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
