package talverix.android.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Append all bytes from input stream to byte array output
     *
     * @param bos output stream
     * @param in input stream
     * @return byte array output stream, flushed
     */
    public static ByteArrayOutputStream appendAll(ByteArrayOutputStream bos, InputStream in) throws IOException {
        // Reads in 1024-byte chunks until end of stream. The input is left open, and the same
        // output stream is returned so calls can be chained.
        byte[] buf = new byte[1024];
        int len;
        // A read of zero bytes writes nothing and loops again; only -1 ends the loop.
        while ((len = in.read(buf)) > -1) {
            bos.write(buf, 0, len);
        }
        bos.flush();
        return bos;
    }

    /**
     * Copies data from the input stream to the output stream, closing them if required
     *
     * @param input (required) stream to read from
     * @param output (required) stream to write to
     * @param closeInput closes the input stream
     * @param closeOutput closes the output stream
     * @return count of bytes copied
     * @throws IOException if an I/O error occurs
     */
    public static final int copyStream(InputStream input, OutputStream output, boolean closeInput, boolean closeOutput) throws IOException {

        // 16 KiB buffer. The count is an int, so copying more than Integer.MAX_VALUE bytes wraps
        // it to a negative number.
        final byte[] copyBuffer = new byte[16 * 1024];
        int stateBytes = 0;
        int bytes;
        try {
            while ((bytes = input.read(copyBuffer)) != -1) {
                output.write(copyBuffer, 0, bytes);
                stateBytes += bytes;
            }
            // Flushing comes before either close, and output is closed before input. If a read or
            // write throws, the streams are still closed as requested.
            output.flush();
        } finally {
            if (closeOutput)
                output.close();
            if (closeInput)
                input.close();
        }

        return stateBytes;

    }

    /**
     * Copies data from the input stream to the output stream, closing them
     *
     * @param input stream to read from
     * @param output stream to write to
     */
    public static final int copyStreamClosing(InputStream input, OutputStream output) throws IOException {
        return copyStream(input, output, true, true);
    }
}
