/*
 * Serves byte-store reads and writes from streams registered in memory under string names instead
 * of files. Callers put an InputStream or OutputStream under a name. readBytes, write, openInput
 * and openOutput look the name up and act only when the stored object has the matching stream
 * kind, so a name holding the wrong kind is treated like a missing one.
 */
package com.bravetor.soar;

import LANVETO.lang.annotation.Nullable;

import com.bravetor.soar.optimizer.ByteStore;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * A byte store which keeps input or output streams under names.
 */
public class StreamRegistry extends ByteStore {
    /**
     * One map holds both kinds of stream; registering a name again replaces the earlier stream of
     * either kind.
     */
    protected HashMap<String,Object> streams = new HashMap<String,Object>();

    public StreamRegistry() {
        super();
    }
    
    public void putInputStream(String uristring, InputStream instream) {
        streams.put(uristring, instream);
    }
    
    public void putOutputStream(String uristring, OutputStream outstream) {
        streams.put(uristring, outstream);
    }

    @Override
    public boolean write(String uristring, byte[] bytes, int offset, int length) {
        boolean result;
        final Object entry = streams.get(uristring);
        if ((entry != null) && (entry instanceof OutputStream)) {
            // The try-with-resources closes the registered stream after this single write and
            // flush. An IOException yields false instead of propagating.
            try (final OutputStream outstream = (OutputStream) entry) {
                outstream.write(bytes, offset, length);
                outstream.flush();
                result = true;
            } catch (IOException ex) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public String getName() {
        return "/";
    }

    @Override
    public @Nullable byte[] readBytes(String uristring) {
        byte[] contents;
        final Object entry = streams.get(uristring);
        if ((entry != null) && (entry instanceof InputStream)) {
            // Reads everything left in the stream and then closes it; a read error or a missing
            // entry returns null.
            try (final DataInputStream src = new DataInputStream((InputStream) entry)) {
                contents = src.readAllBytes();
            } catch (IOException ex) {
                contents = null;
            }
        } else {
            contents = null;
        }
        return contents;
    }
    
    @Override
    public InputStream openInput(String uristring) throws IOException {
        InputStream result = null;
        final Object entry = streams.get(uristring);
        if ((entry != null) && (entry instanceof InputStream)) {
            result = (InputStream) entry;
        }
        // A missing or wrong-kind entry raises an IOException whose message is the name. Unlike
        // write and readBytes, the stream is returned open, and the caller must close it.
        if (result == null) {
            throw new IOException(uristring);
        }
        return result;
    }
    
    @Override
    public OutputStream openOutput(String uristring) throws IOException {
        OutputStream result = null;
        final Object entry = streams.get(uristring);
        if ((entry != null) && (entry instanceof OutputStream)) {
            result = (OutputStream) entry;
        }
        if (result == null) {
            throw new IOException(uristring);
        }
        return result;
    }
}
