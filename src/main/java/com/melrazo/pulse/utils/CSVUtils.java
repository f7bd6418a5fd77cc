/*
 * Writes one CSV row per call. The shorter writeLine overloads pass a space as the quote, and the
 * first also picks a comma as separator; the full overload joins the values, doubles embedded
 * double quotes, optionally wraps each value, and ends the row with a newline.
 */
package com.melrazo.pulse.utils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class CSVUtils {
    private static final char DEFAULT_SEPARATOR = ',';

    public static void writeLine(Writer w, List<String> values) throws IOException {
        writeLine(w, values, DEFAULT_SEPARATOR, ' ');
    }

    public static void writeLine(Writer w, List<String> values, char separators) throws IOException {
        writeLine(w, values, separators, ' ');
    }

    /**
     * Doubles every double quote, so b"c becomes b""c, even when quoting is off.
     */
    private static String followCVSformat(String value) {

        String result = value;
        if (result.contains("\"")) {
            result = result.replace("\"", "\"\"");
        }
        return result;

    }

    public static void writeLine(Writer w, List<String> values, char separators, char customQuote) throws IOException {

        boolean first = true;

        //a space as customQuote means no quoting

        if (separators == ' ') {
            separators = DEFAULT_SEPARATOR;
        }

        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (!first) {
                sb.append(separators);
            }
            if (customQuote == ' ') {
                sb.append(followCVSformat(value));
            } else {
                // With quote '"', values a and b"c produce "a","b""c".
                sb.append(customQuote).append(followCVSformat(value)).append(customQuote);
            }

            first = false;
        }
        sb.append("\n");
        // The writer is neither flushed nor closed here; the caller owns it.
        w.append(sb.toString());

    }

}
