/*
 * Runnable that copies everything from an input stream to an output stream through FileUtil.copy
 * when run, so it can be handed to a thread.
 */
package com.norlator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamForwarder implements Runnable {

    private InputStream in; private OutputStream out;

    public StreamForwarder(final InputStream in, final OutputStream out) {
        assert in != null && out != null;
        this.in = in; this.out = out;
    }

    @Override
    public void run() {
        try {
            FileUtil.copy(this.in, this.out, true);
        }
        catch (final IOException e) {
            // forwarding ends silently on I/O errors
        }
    }

}
