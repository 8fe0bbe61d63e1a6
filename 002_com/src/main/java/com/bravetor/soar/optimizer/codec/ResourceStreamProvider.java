/*
 * Opens the named resource from a ByteStore afresh for each request and positions it at the
 * requested byte offset; the name also serves as the string form.
 */
package com.bravetor.soar.optimizer.codec;

import com.bravetor.soar.KernelMetadataProvider;
import com.bravetor.soar.optimizer.ByteStore;

import java.io.IOException;
import java.io.InputStream;

public class ResourceStreamProvider implements KernelMetadataProvider {
    private final String resourceName;
    private final ByteStore source;

    public ResourceStreamProvider(ByteStore source_arg, String resource) {
        source=source_arg;
        resourceName=resource;
    }

    @Override
    public InputStream openInputStream(int offset) throws IOException {
        InputStream result=source.openInput(resourceName);
        // skipNBytes throws EOFException if the resource ends before the offset; the caller owns
        // the returned stream and must close it.
        result.skipNBytes(offset);
        return result;
    }

    @Override
    public String toString() {
        return resourceName;
    }
}
