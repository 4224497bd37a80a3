package com.web.io;

import java.util.Arrays;

/**
 * Base64 coders that carry incomplete groups from one process call into the next.
 */
public final class Base64 {

    private static final int NO_PADDING = 1;

    private static final int NO_WRAP = 2;

    private static final int CRLF = 4;

    private static final int URL_SAFE = 8;

    /**
     * Characters per encoded line when wrapping.
     */
    private static final int LINE_LENGTH = 76;

    private Base64() {
    }

    /**
     * Codes input into output, which the caller sizes with maxOutputSize.
     */
    public abstract static class Coder {

        /**
         * Receives the output of each process call.
         */
        public byte[] output;

        /**
         * How many bytes the last process call wrote into output.
         */
        public int outputLength;

        /**
         * Codes the given range; finish set codes what is left over as well.
         *
         * @return false if the input is not valid for this coder
         */
        public abstract boolean process(byte[] input, int offset, int len, boolean finish);

        /**
         * Returns the most bytes the next process call can write for len input bytes.
         */
        public abstract int maxOutputSize(int len);
    }

    /**
     * Encodes bytes to Base64 text.
     */
    public static class Encoder extends Coder {

        private final java.util.Base64.Encoder encoder;

        /**
         * Line terminator, or null when lines are not wrapped.
         */
        private final byte[] lineEnd;

        /* Bytes of an incomplete 3-byte group kept for the next call */
        private final byte[] tail = new byte[2];

        private int tailLength = 0;

        /* Characters on the current line */
        private int lineLength = 0;

        public Encoder(final int flags, final byte[] output) {
            this.output = output;
            final java.util.Base64.Encoder base = (flags & URL_SAFE) != 0
                    ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
            this.encoder = (flags & NO_PADDING) != 0 ? base.withoutPadding() : base;
            if ((flags & NO_WRAP) != 0) {
                this.lineEnd = null;
            } else {
                this.lineEnd = (flags & CRLF) != 0 ? new byte[] { '\r', '\n' } : new byte[] { '\n' };
            }
        }

        @Override
        public boolean process(final byte[] input, final int offset, final int len, final boolean finish) {
            final byte[] data = new byte[this.tailLength + len];
            System.arraycopy(this.tail, 0, data, 0, this.tailLength);
            System.arraycopy(input, offset, data, this.tailLength, len);
            // Only complete groups are encoded until finish, so padding appears only at the end.
            final int end = finish ? data.length : data.length - data.length % 3;
            this.tailLength = data.length - end;
            System.arraycopy(data, end, this.tail, 0, this.tailLength);
            this.outputLength = 0;
            for (final byte b : this.encoder.encode(Arrays.copyOf(data, end))) {
                this.output[this.outputLength++] = b;
                if (this.lineEnd != null && ++this.lineLength == LINE_LENGTH) {
                    endLine();
                }
            }
            // Non-empty wrapped output ends with a line terminator.
            if (finish && this.lineLength > 0) {
                endLine();
            }
            return true;
        }

        private void endLine() {
            for (final byte b : this.lineEnd) {
                this.output[this.outputLength++] = b;
            }
            this.lineLength = 0;
        }

        @Override
        public int maxOutputSize(final int len) {
            final int chars = (this.tailLength + len + 2) / 3 * 4;
            return chars + (chars / LINE_LENGTH + 1) * 2;
        }
    }

    /**
     * Decodes Base64 text to bytes, skipping whitespace.
     */
    public static class Decoder extends Coder {

        private final java.util.Base64.Decoder decoder;

        /* Characters of an incomplete 4-char group kept for the next call */
        private final byte[] tail = new byte[3];

        private int tailLength = 0;

        /* Set once a group with padding was decoded; nothing may follow it */
        private boolean ended = false;

        public Decoder(final int flags, final byte[] output) {
            this.output = output;
            this.decoder = (flags & URL_SAFE) != 0
                    ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder();
        }

        @Override
        public boolean process(final byte[] input, final int offset, final int len, final boolean finish) {
            final byte[] data = new byte[this.tailLength + len];
            System.arraycopy(this.tail, 0, data, 0, this.tailLength);
            int count = this.tailLength;
            for (int i = offset; i < offset + len; i++) {
                final byte b = input[i];
                if (b != '\r' && b != '\n' && b != ' ' && b != '\t') {
                    data[count++] = b;
                }
            }
            if (this.ended && count > 0) {
                return false;
            }
            final int end = finish ? count : count - count % 4;
            this.tailLength = count - end;
            System.arraycopy(data, end, this.tail, 0, this.tailLength);
            final byte[] text = Arrays.copyOf(data, end);
            final byte[] decoded;
            try {
                // Rejects bad characters, misplaced padding and a single leftover character.
                decoded = this.decoder.decode(text);
            } catch (final IllegalArgumentException ex) {
                return false;
            }
            if (end > 0 && text[end - 1] == '=') {
                this.ended = true;
            }
            System.arraycopy(decoded, 0, this.output, 0, decoded.length);
            this.outputLength = decoded.length;
            return true;
        }

        @Override
        public int maxOutputSize(final int len) {
            return (this.tailLength + len) * 3 / 4;
        }
    }
}
