package app.codec;

import java.util.Arrays;

/**
 * Base for block based encoders and decoders that work on a shared state buffer.
 */
public abstract class BaseCodec {

    public BaseCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int chunkSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        // unitLength must be assigned before lineLength, which divides by it. With chunking on,
        // for example, 77 with blocks of 4 becomes 76.
        this.unitLength = encodedBlockSize;
        // Lines hold only whole encoded blocks; no line length when chunking is off.
        this.lineLength = lineLength > 0 && chunkSeparatorLength > 0 ? lineLength / unitLength * unitLength : 0;
        // eofPadLength holds the chunk separator length passed in.
        this.eofPadLength = chunkSeparatorLength;
        // 61 is the ASCII code of '='.
        this.PAD = 61;
    }

    /**
     * Size of an unencoded block in bytes.
     */
    public final int unencodedBlockSize;
    /**
     * Line length for encoding, rounded down to whole encoded blocks. 0 = no line breaks.
     */
    public final int lineLength;
    /**
     * Enlarge buffer when needed in increments of this size.
     */
    protected static final int DEFAULT_BUFFER_RESIZE_FACTOR = 2;
    /**
     * Initial Buffer size in bytes.
     */
    protected static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Padding byte ('=').
     */
    public final byte PAD;
    /**
     * Length of the chunk separator.
     */
    public final int eofPadLength;
    /**
     * Size of an encoded block in bytes.
     */
    public final int unitLength;

    /**
     * Returns a buffer with room for required bytes past pos. A first buffer is
     * DEFAULT_BUFFER_SIZE and resets pos and readPos. Growth is a single doubling per call, for
     * example 8192 to 16384, whatever required is, and pos and readPos are kept.
     */
    public byte[] ensureBuffer(final int required, final CodecState state) {
        byte[] buf = state.buffer;
        if (buf == null || buf.length < state.pos + required) {
            if (buf == null) {
                state.buffer = new byte[DEFAULT_BUFFER_SIZE];
                state.pos = state.readPos = 0;
            } else {
                byte[] small = buf;
                state.buffer = new byte[buf.length * DEFAULT_BUFFER_RESIZE_FACTOR];
                System.arraycopy(small, 0, state.buffer, 0, small.length);
            }
        }
        return state.buffer;
    }

    /**
     * Copies up to bAvail pending bytes into b at bPos and returns how many were copied. Once
     * readPos catches up with pos, the buffer is dropped. Without a buffer it returns -1 after
     * eof, otherwise 0.
     */
    public int readResults(final byte[] b, final int bPos, final int bAvail, final CodecState state) {
        if (state.buffer != null) {
            final int len = Math.min(state.pos - state.readPos, bAvail);
            System.arraycopy(state.buffer, state.readPos, b, bPos, len);
            state.readPos += len;
            if (state.readPos >= state.pos) {
                state.buffer = null; // so hasData() will return false, and this method can return -1
            }
            return len;
        }
        return state.eof ? -1 : 0;
    }

    /**
     * Base class for all codec state used into Encoder and Decoder
     */
    public static class CodecState {
        /**
         * Buffer for streaming.
         */
        public byte[] buffer;
        /**
         * Position where next character should be written in the buffer.
         */
        public int pos;
        /**
         * Position where next character should be read from the buffer.
         */
        public int readPos;
        /**
         * Boolean flag to indicate the EOF has been reached. Once EOF has been reached, this object becomes useless,
         * and must be thrown away.
         */
        public boolean eof;
        /**
         * Variable tracks how many characters have been written to the current line. Only used when encoding. We use it
         * to make sure each encoded line never goes beyond lineLength (if lineLength &gt; 0).
         */
        public int currentLinePos;
        /**
         * Writes to the buffer only occur after every 3/5 reads when encoding, and every 4/8 reads when decoding. This
         * variable helps track that, and can be used to perform different actions on each input/output position.
         * <p>
         * Examples: Encoder.encode(): 3 byte offset cycle Decoder.decode(): 4 byte offset cycle
         */
        public int modulus;

        /**
         * Place holder for the bytes we're dealing with for our based logics.
         * Bitwise operations store and extract the encoding or decoding from this variable.
         */
        public int bitWork;

        @Override
        public String toString() {
            // ibitWorkArea shows bitWork, and lbitWorkArea always prints 0.
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, "
                            + "modulus=%s, pos=%s, readPos=%s]", CodecState.class.getSimpleName(), Arrays.toString(buffer),
                    Integer.valueOf(currentLinePos), Boolean.valueOf(eof), Integer.valueOf(bitWork), Long.valueOf(0), Integer.valueOf(modulus), Integer.valueOf(pos),
                    Integer.valueOf(readPos));
        }
    }

}
