/*
 * Checks that IOUtils.toString reads a whole Reader and turns an IOException into
 * IORuntimeException.
 */
package jp.co.cyrera.loom.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import jp.co.cyrera.loom.core.IORuntimeException;

import org.junit.Test;

public class IOUtilsTest {

    @Test
    public void readsWholeReaderLongerThanBuffer() {
        // Ten thousand characters, built by repeat.
        String text = StringUtils.repeat("0123456789", 1000);
        assertEquals(text, IOUtils.toString(new StringReader(text)));
    }

    @Test(expected = IORuntimeException.class)
    public void wrapsIOException() {
        // Every read throws, so the test passes only if the IOException comes out wrapped.
        IOUtils.toString(new Reader() {
            public int read(char[] buf, int off, int len) throws IOException {
                throw new IOException("broken");
            }

            public void close() {
            }
        });
    }
}
