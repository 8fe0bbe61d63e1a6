/*
 * Holds the settings of the SOAR-O optimizer, most of them set through the Ant task's setters. The
 * constructor fills defaults: the working directory as output directory, debug info and map file
 * on, no feature portability paths, and a special mode flag read from a property. Kernel metadata
 * is either given directly or built from a kdat file name with the platform's storage.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.product.ProductOptions;
import com.bravetor.soar.KernelMetadataProvider;
import com.bravetor.soar.descriptor.NameValuePair;
import com.bravetor.soar.optimizer.codec.ResourceStreamProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Options of the SOAR-O optimizer.
 */
public class SoarOptions extends ProductOptions {

    /**
     * Property value for little-endian byte order.
     */
    public static final String ENDIANNESS_LITTLE = "little";

    /**
     * Property value for big-endian byte order.
     */
    public static final String ENDIANNESS_BIG = "big";

    /**
     * Key for the name of the shared object file.
     */
    public static final String SHARED_OBJECT_FILENAME_KEY = "sharedObjectFilename";

    /**
     * Key for the name of the kernel file.
     */
    public static final String KERNEL_FILENAME_KEY = "kernelFilename";

    /**
     * Default buffer size is {@value} bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 0x40000;

    /**
     * Used only to get the storage for kdat files in setKdatFilename.
     */
    private final AbstractElfGenerator platform;
    public List<NameValuePair> buildEntries = new ArrayList<NameValuePair>();

    @Nullable
    public String sharedObjectFilename;
    public String outputDir;

    public String outputName = "microejapp";

    /**
     * Defaults to big-endian; setEndianness can only switch it to little.
     */
    public boolean littleEndian = false;
    public String symbolPrefix = "";

    /**
     * Read in the constructor through loadSpecialMode; isSpecialMode returns it.
     */
    private boolean specialMode;

    @Nullable
    public KernelMetadataProvider kernelMetadata;
    public String[] featurePortabilityPaths;
    @Nullable
    public String asmVerifyFilename;

    public boolean generateDebugInfos;
    public boolean groupMethods;

    public boolean generateMapFile;

    /**
     * Creates the options, with the current directory as output directory.
     */
    public SoarOptions(AbstractElfGenerator platform) {
        this.platform = platform;

        // The default output directory is the JVM's working directory, from the standard user.dir
        // property.
        String dir = System.getProperty("user.dir");
        assert dir != null;
        this.outputDir = dir;

        // Reads the property "soar.bravetorSpecialMode", which defaults to false.
        this.loadSpecialMode("soar");

        this.generateDebugInfos = true;
        this.generateMapFile = true;
        this.featurePortabilityPaths = new String[0];
    }

    protected void loadSpecialMode(String sourcePackage) {
        // Takes the prefix as a parameter, so a subclass can read the same flag under another
        // name; for prefix p the key is p + ".bravetorSpecialMode".
        this.specialMode = this.readBooleanProperty(sourcePackage + '.' + "bravetorSpecialMode", false);
    }

    /**
     * Sets the name of the shared object file.
     */
    public void setSharedObjectFilename(String sharedObjectFilename) {
        this.sharedObjectFilename = sharedObjectFilename;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setEndianness(String endianness) {
        // Any other value leaves littleEndian as it was; e.g. "LITTLE" sets it, while "big" does
        // nothing.
        if (endianness.equalsIgnoreCase(ENDIANNESS_LITTLE)) {
            this.littleEndian = true;
        }
    }

    public void setSymbolPrefix(String prefix) {
        this.symbolPrefix = prefix;
    }

    public boolean isSpecialMode() {
        return this.specialMode;
    }

    public void setKdatFilename(String kdatFilename) {
        // Replaces any metadata given by setKernelMetadata, and the reverse; the later of the two
        // calls wins.
        this.kernelMetadata = new ResourceStreamProvider(this.platform.getStorage(), kdatFilename);
    }

    public void setFeaturePortabilityControlMetadataPath(String featurePortabilityPaths) {
        // Splits on the platform path separator, ':' on Unix-like systems and ';' on Windows.
        this.featurePortabilityPaths = split(featurePortabilityPaths, File.pathSeparatorChar);
    }

    public void setKernelMetadata(KernelMetadataProvider kernelMetadata) {
        this.kernelMetadata = kernelMetadata;
    }

    public void setASMVerifyFilename(String fileName) {
        // A blank name keeps the previous value, null by default; only the check trims, so a
        // stored name keeps any surrounding spaces.
        if (!fileName.trim().isEmpty()) {
            this.asmVerifyFilename = fileName;
        }
    }

    public void setGenerateDebugInfos(boolean value) {
        this.generateDebugInfos = value;
    }

    public void setGroupMethods(boolean value) {
        this.groupMethods = value;
    }

    /**
     * The flag has the opposite sense from littleEndian; e.g. endiannessName(false) gives
     * "little".
     */
    public static String endiannessName(boolean bigEndian) {
        return bigEndian ? ENDIANNESS_BIG : ENDIANNESS_LITTLE;
    }

    public void setGenerateMapFile(boolean value) {
        this.generateMapFile = value;

    }

}
