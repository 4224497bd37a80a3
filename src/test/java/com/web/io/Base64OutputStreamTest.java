/*
 * Round-trips data through Base64OutputStream, which encodes or decodes whatever is written to it
 * into a wrapped stream. The tests cover writing byte by byte and in bulk, each option flag
 * compared with java.util.Base64 output, bad input failing on close, and the flag that leaves the
 * wrapped stream open.
 */
package com.web.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class Base64OutputStreamTest {

    /**
     * Output can be incomplete until close flushes the final group, so the sink is read only after
     * closing.
     */
    private static byte[] code(final byte[] input, final int options, final boolean encode, final boolean byteByByte)
            throws IOException {
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        final Base64OutputStream stream = new Base64OutputStream(sink, options, encode);
        if (byteByByte) {
            for (final byte b : input) {
                stream.write(b);
            }
        } else {
            stream.write(input, 0, input.length);
        }
        stream.close();
        return sink.toByteArray();
    }

    @Test
    public void decodingTheEncodingGivesTheInputBack() throws IOException {
        // A fixed seed keeps the random input the same on every run.
        final Random random = new Random(1);
        // Lengths 0 to 3 cover every padding case; 3000 spans many wrapped lines.
        for (final int length : new int[] { 0, 1, 2, 3, 3000 }) {
            final byte[] input = new byte[length];
            random.nextBytes(input);
            for (final boolean byteByByte : new boolean[] { false, true }) {
                final byte[] encoded = code(input, 0, true, byteByByte);
                assertArrayEquals(input, code(encoded, 0, false, byteByByte));
            }
        }
    }

    @Test
    public void eachFlagGivesItsStandardText() throws IOException {
        final byte[] input = new byte[100];
        for (int i = 0; i < input.length; i++) {
            // Multiplying by 37 gives varied bytes, so the text uses both "+" and "/" and ends in
            // padding, as the next line checks.
            input[i] = (byte) (i * 37);
        }
        final String plain = Base64.getEncoder().encodeToString(input);
        assertTrue(plain.contains("+") && plain.contains("/") && plain.endsWith("="));
        // Pairs of flag and expected text. Flag 0 wraps at 76 with "\n", and 4 wraps with "\r\n".
        // Flag 2 gives one unwrapped line, 3 (2 plus 1) also drops padding, and 10 (2 plus 8) uses
        // the URL-safe alphabet.
        final Object[] cases = {
            0, Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(input) + "\n",
            4, Base64.getMimeEncoder(76, new byte[] { '\r', '\n' }).encodeToString(input) + "\r\n",
            2, plain,
            3, Base64.getEncoder().withoutPadding().encodeToString(input),
            10, Base64.getUrlEncoder().encodeToString(input) };
        for (int i = 0; i < cases.length; i += 2) {
            final byte[] text = ((String) cases[i + 1]).getBytes(StandardCharsets.US_ASCII);
            assertEquals(cases[i + 1], new String(code(input, (Integer) cases[i], true, false), StandardCharsets.US_ASCII));
            // Decoding each expected text with the same flags must give the input back.
            assertArrayEquals(input, code(text, (Integer) cases[i], false, false));
        }
    }

    @Test
    public void badInputOrAFailingWrappedCloseMakesCloseThrow() throws IOException {
        // "QQ*=" has a character outside the alphabet and "Q" is too short for a full group; both
        // fail only when close finishes decoding.
        for (final String bad : new String[] { "QQ*=", "Q" }) {
            final Base64OutputStream stream = new Base64OutputStream(new ByteArrayOutputStream(), 0, false);
            for (final byte b : bad.getBytes(StandardCharsets.US_ASCII)) {
                stream.write(b);
            }
            assertThrows(bad, IOException.class, stream::close);
        }
        final ByteArrayOutputStream failing = new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                throw new IOException("disk full");
            }
        };
        // A failing close of the wrapped stream must reach the caller.
        assertThrows(IOException.class, new Base64OutputStream(failing, 0)::close);
    }

    @Test
    public void option0x10LeavesTheWrappedStreamOpen() throws IOException {
        final boolean[] closed = new boolean[1];
        final ByteArrayOutputStream sink = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // With 0x10 the wrapped stream stays open; with 0 closing this stream closes it too.
        new Base64OutputStream(sink, 0x10).close();
        assertFalse(closed[0]);
        new Base64OutputStream(sink, 0).close();
        assertTrue(closed[0]);
    }
}
