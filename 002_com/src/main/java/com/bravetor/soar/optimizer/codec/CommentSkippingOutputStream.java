/*
 * Filters bytes on their way to the wrapped stream with two flags. Once a '#' is seen at a line
 * start, bytes are swallowed until a line feed, which restores the start state; other bytes pass
 * through.
 */
package com.bravetor.soar.optimizer.codec;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Drops everything from a '#' up to and including the next line feed.
 */
public class CommentSkippingOutputStream extends FilterOutputStream {
    private boolean atLineStart;
    private boolean inComment;

    public CommentSkippingOutputStream(OutputStream shift) {
        super(shift);
        resetState();
    }

    private void resetState() {
        atLineStart=true;
        inComment=false;
    }

    @Override
    public void write(byte[] bytes_arg, int offset, int length) throws IOException {
        // FilterOutputStream's bulk write sends each byte through write(int), so bulk writes are
        // filtered too.
        super.write(bytes_arg, offset, length);
    }

    @Override
    public void write(int value) throws IOException {
        if (atLineStart && value==35) {
            inComment=true;
        } else if (inComment) {
            if (value==10) {
                resetState();
            }
        } else {
            super.write(value);
        }
    }
}
