package com.web.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {

    /**
     * Passed with finish set, so the coder emits only its trailing output.
     */
    private static byte[] EMPTY = new byte[0];

    /**
     * Option flags given to the constructor.
     */
    private final int options;

    /**
     * Encoder or decoder, chosen by the constructor.
     */
    private final Base64.Coder coder;

    /* Buffer for single-byte writes */
    private byte[] buffer = null;

    /* How many bytes are in our buffer */
    private int bufferCount = 0;

    /**
     * Constructs a Base64OutputStream in encode mode.
     *
     * @param out
     *            the OutputStream to which data will be written.
     * @param options
     *            option flags passed to the coder.
     */
    public Base64OutputStream(final OutputStream out, final int options) {
        this(out, options, true);
    }

    /**
     * Constructs a Base64OutputStream in encode or decode mode.
     *
     * @param out the OutputStream to which data will be written.
     * @param options option flags passed to the coder.
     * @param encode
     *            true to encode, false to decode.
     */
    public Base64OutputStream(final OutputStream out, final int options, final boolean encode) {
        super(out);
        this.options = options;
        if (encode) {
            this.coder = new Base64.Encoder(options, null);
        } else {
            this.coder = new Base64.Decoder(options, null);
        }
    }


    /**
     * Processes any bytes left in the buffer.
     *
     * @throws IOException
     *             if the coder rejects the data
     */
    private void flushBuffer() throws IOException {
        if (this.bufferCount > 0) {
            processBuffer(this.buffer, 0, this.bufferCount, false);
            this.bufferCount = 0;
        }
    }

    /**
     * Runs the coder over the given bytes and writes its output.
     *
     * @param buffer
     *            null will cause an NPE
     * @param offset
     * @param len
     * @param finish
     * @throws IOException
     *             if the coder rejects the data
     */
    private void processBuffer(final byte[] buffer, final int offset, final int len, final boolean finish) throws IOException {
        // The coder's output array is reused across calls and replaced only when it cannot hold
        // the most this input can produce.
        this.coder.output = ensureCapacity(this.coder.output, coder.maxOutputSize(len));
        // The coder returns false on input it rejects, which surfaces here as an IOException.
        if (!this.coder.process(buffer, offset, len, finish)) {
            throw new IOException("bad base-64");
        }
        this.out.write(this.coder.output, 0, this.coder.outputLength);
    }

    /**
     * Processes buffered data, finishes the coder and then closes the wrapped stream,
     * or only flushes it when option 0x10 is set.
     *
     * A processing error is reported first; an error from the wrapped stream is reported when
     * processing succeeded.
     *
     * @throws IOException
     *             if an I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        IOException exception = null;
        try {
            // Buffered single bytes must go through before the final call, or they would land
            // after the coder has finished.
            flushBuffer();
            processBuffer(EMPTY, 0, 0, true);
        } catch (final IOException ex) {
            exception = ex;
        }
        try {
            // With option 0x10 set the wrapped stream stays open and is only flushed.
            if ((this.options & 0x10) == 0) {
                this.out.close();
            } else {
                this.out.flush();
            }
        } catch (final IOException ex) {
            // A close or flush error is thrown when processing succeeded.
            if (exception == null) {
                exception = ex;
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Returns the given buffer if it holds at least the given capacity, otherwise a new one of that capacity.
     *
     * @param currentBuffer
     *            the buffer to check.
     * @param capacity
     *            the capacity needed.
     * @return a buffer of at least the given capacity
     */
    private byte[] ensureCapacity(final byte[] currentBuffer, final int capacity) {
        // A replacement array is new and empty; old contents are not copied.
        return currentBuffer == null || currentBuffer.length < capacity ? new byte[capacity] : currentBuffer;
    }

    /**
     * Buffers a single byte; a full buffer is processed first.
     *
     * @param theByte the byte to write
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(final int theByte) throws IOException {
        if (this.buffer == null) {
            // The 1024-byte buffer is allocated only on the first single-byte write.
            this.buffer = new byte[1024];
        }
        // A full buffer is processed before the byte is stored, so bufferCount never exceeds the
        // buffer length.
        if (this.bufferCount >= this.buffer.length) {
            flushBuffer();
        }
        // Place this byte in our buffer.
        this.buffer[this.bufferCount++] = (byte) theByte;
    }

    /**
     * Processes any buffered bytes, then the given range.
     *
     * @param buffer array of bytes to write to this stream.
     * @param offset index of first byte to write.
     * @param len number of bytes to write.
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void write(final byte[] buffer, final int offset, final int len) throws IOException {
        // A zero or negative length writes nothing and leaves buffered bytes in place.
        if (len > 0) {
            // Earlier single-byte writes are processed first to keep the bytes in order.
            flushBuffer();
            processBuffer(buffer, offset, len, false);
        }
    }
}
