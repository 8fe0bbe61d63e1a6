/*
 * Pairs the path as written in the list with the file found for it, and toString gives that path.
 * If the file cannot be opened, openStream throws a non-warning error of kind 9 in place of the
 * IOException.
 */
package imageGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image file found under a source folder, named by its path from that folder.
 */
public final class imageGeneratorImageSource {
    public final String relativePath;
    private final File file;

    public imageGeneratorImageSource(String relativePath, File file) {
        this.relativePath = relativePath;
        this.file = file;
    }

    public final InputStream openStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            ImageGeneratorException error = new ImageGeneratorException(false);
            error.kind = 9;
            throw error;
        }
    }

    @Override
    public final String toString() {
        return relativePath;
    }
}
