/*
 * Backs the ByteStore operations with java.io files on the local disk, creating missing parent
 * directories before each write or output stream.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes files on the local file system.
 */
public class FileSystemAccess extends ByteStore {

    @Override
    public boolean write(String path, byte[] data, int offset, int length) {
        File file = new File(path);
        // A path with no directory part has no parent, so mkdirs is skipped; the returned boolean
        // comes from writeFileBytes alone.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        return FileUtils.writeFileBytes(data, offset, length, file.getAbsolutePath());
    }

    @Override
    public String getName() {
        // Returns the platform's name separator, e.g. "/" on Unix-like systems.
        return File.separator;
    }

    @Override
    public @Nullable byte[] readBytes(String path) {
        return FileUtils.readFileBytes(path);
    }

    @Override
    public InputStream openInput(String path) throws IOException {
        // FileInputStream throws FileNotFoundException, an IOException, when the path can't be
        // opened.
        return new FileInputStream(path);
    }

    @Override
    public OutputStream openOutput(String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }
}
