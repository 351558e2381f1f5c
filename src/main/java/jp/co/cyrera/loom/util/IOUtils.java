/*
 * Reads a Reader to the end of the stream into a String, 4096 chars at a time. Any IOException is
 * wrapped in the unchecked IORuntimeException, and the reader is left open.
 */
package jp.co.cyrera.loom.util;

import java.io.IOException;
import java.io.Reader;

import jp.co.cyrera.loom.core.IORuntimeException;

public class IOUtils {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    
    public static String toString(Reader input) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        try {
            int len = 0;
            while (-1 != (len = input.read(buffer))) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
    }
}
