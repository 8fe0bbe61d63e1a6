package com.bravetor.soar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source of the kernel metadata (.kdat) bytes, read from a given offset.
 */
public interface KernelMetadataProvider {

	InputStream openInputStream(int offset) throws IOException;
}
