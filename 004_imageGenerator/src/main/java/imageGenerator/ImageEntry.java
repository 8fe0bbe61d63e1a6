/*
 * Describes one image to convert: it pairs an ImageConfiguration with a source image, an output
 * format kept in upper case and an options array, and exposes them through the Image interface.
 * Each call to getInputData opens a fresh buffered stream on the source, and getName takes the
 * file name from the source's relative path. The converted flag starts false, and only
 * setConverted sets it, so callers can mark an entry once it has been processed.
 */
package imageGenerator;

import com.bravetor.tool.ui.generator.Image;

import java.io.BufferedInputStream;

public final class ImageEntry implements Image {
    private final ImageConfiguration configuration;
    private final imageGeneratorImageSource source;
    private final String outputFormat;
    private final String[] options;
    private boolean processed;

    public ImageEntry(ImageConfiguration config, imageGeneratorImageSource sourceImage, String format, String[] imageOptions) {
        this.configuration = config;
        this.source = sourceImage;
        // Upper-casing here means hasOutputFormat and getOutputFormat both see the normalised
        // value; a null format throws NullPointerException at construction.
        this.outputFormat = format.toUpperCase();
        this.options = imageOptions;
    }

    @Override
    public final BufferedInputStream getInputData() {
        // Each call opens a new stream, so each returned stream belongs to the caller that asked
        // for it.
        return new BufferedInputStream(source.openStream());
    }

    @Override
    public final String[] getOptions() {
        // Returns the array given at construction, so a caller's changes to it show through here.
        return options;
    }

    public final boolean hasOutputFormat() {
        return !this.getOutputFormat().equals("");
    }

    @Override
    public final String getOutputFormat() {
        return outputFormat;
    }

    public final ImageConfiguration getConfiguration() {
        return configuration;
    }

    public final boolean isConverted() {
        return processed;
    }

    @Override
    public final String getRelativePath() {
        return source.relativePath;
    }

    @Override
    public final String getName() {
        String sourcePath = getRelativePath();
        // With no '/', lastIndexOf gives -1 and the whole path is returned; "icons/play.png" gives
        // "play.png".
        int index = sourcePath.lastIndexOf('/');
        return sourcePath.substring(index + 1);
    }

    public final String getSourceDescription() {
        return source.toString();
    }

    public final void setConverted() {
        processed = true;
    }
}
