/*
 * Builds one string per log record by passing six positional arguments to String.format:
 * timestamp, source, logger name, localized level, message and stack trace.
 */
package com.ixdeza.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Simple single-line formatter suitable for console output.
 *
 *
 */
public class ExtendedSimpleFormatter extends Formatter {
    /**
     * The default uses only arguments 1, 4, 5 and 6, and ends without %n, so no line separator is
     * appended. Custom patterns may also use source (2$) and logger name (3$).
     */
    private String format = "[%1$tF %1$tT]\t%4$s\t%5$s%6$s";

    public ExtendedSimpleFormatter() {
    }

    public ExtendedSimpleFormatter(String format) {
        this.format = format;
    }

    public void setFormat(String format) {
        this.format = format;
    }


    /**
     * Format the given LogRecord
     *
     * @param record the log record to be formatted
     * @return a formatted log record
     */
    @Override
    public String format(LogRecord record) {

        Date date = new Date(record.getMillis());
        String source;
        if (record.getSourceClassName() != null) {
            source = record.getSourceClassName();
            if (record.getSourceMethodName() != null) {
                // Gives, for example, "pkg.Foo save" when both the class and the method are known.
                // Otherwise the logger name stands in.
                source += ' ' + record.getSourceMethodName();
            }
        } else {
            source = record.getLoggerName();
        }
        String message = formatMessage(record);
        String sthrown = "";
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The leading newline puts the stack trace on its own lines after the message.
            pw.println();
            record.getThrown().printStackTrace(pw);
            pw.close();
            sthrown = sw.toString();
        }
        return String.format(format, date, source, record.getLoggerName(), record.getLevel().getLocalizedName(), message, sthrown);
    }
}
