/*
 * Turns a feature object stream into an optimized output stream by driving one KernelOptimizer
 * whose file access goes to an in-memory StreamRegistry. The constructor sets the optimizer's
 * options from build-time constants and loads the kernel metadata at once. build then registers
 * the caller's input and output streams under the names the optimizer uses, and runs the
 * optimizer. Both steps go through runChecked, which turns collected errors or any other throwable
 * into a FeatureOptimizerException and always resets optimizer state afterwards. Every build call
 * shares the one optimizer and registry.
 */
package com.bravetor.soar;

import com.fenreren.product.error.ErrorCollector;
import com.fenreren.product.error.ReportableError;
import com.bravetor.soar.optimizer.KernelOptimizer;
import com.bravetor.soar.optimizer.SoarOptions;

import ej.bon.Constants;

import java.io.InputStream;
import java.io.OutputStream;

public class FeatureOptimizer {
    private static final String INPUT_STREAM_KEY = "INPUT_STREAM/FEATURE_FSO";
    private static final String OUTPUT_STREAM_KEY = "OUTPUT_STREAM";
    private static final String FEATURE_FO_KEY = "FEATURE_FO";

    private static final String ENDIANNESS_PROPERTY = "arch.endianness";
    private static final String SYMBOL_PREFIX_PROPERTY = "arch.symbol.prefix";
    private static final String VERBOSE_PROPERTY = "com.bravetor.soar.verbose.enabled";
    private static final String MAP_FREE_CAPACITY_PROPERTY = "com.bravetor.soar.mapfreecapacity.max";

    private final KernelOptimizer optimizer;

    public FeatureOptimizer(KernelMetadataProvider metadataProvider) throws FeatureOptimizerException {
        final StreamRegistry streams = new StreamRegistry();
        final KernelOptimizer kernel = new KernelOptimizer(streams, Constants.getInt(MAP_FREE_CAPACITY_PROPERTY));
        // Assigned before runChecked below, because runChecked reads this field to reach the error
        // collector.
        this.optimizer = kernel;
        final SoarOptions options = kernel.getOptions();

        final int verboseFlag;
        // Verbose mode maps to level 9, otherwise level 0. The same property also makes runChecked
        // print every collected error.
        if (Constants.getBoolean(VERBOSE_PROPERTY)) {
            verboseFlag = 9;
        } else {
            verboseFlag = 0;
        }
        options.setVerboseLevel(verboseFlag);
        options.setSanityCheck(true);
        options.setEndianness(Constants.getString(ENDIANNESS_PROPERTY));
        options.setSymbolPrefix(Constants.getString(SYMBOL_PREFIX_PROPERTY));
        options.setKernelMetadata(metadataProvider);
        // The input name is the same key build registers the feature stream under, so the
        // optimizer's input lookup resolves to the caller's stream.
        options.setSharedObjectFilename(INPUT_STREAM_KEY);
        options.setOutputDir(OUTPUT_STREAM_KEY);
        options.setOutputName(FEATURE_FO_KEY);
        options.setGenerateMapFile(false);

        /*
         * Load the kernel metadata up front, reporting any error as a FeatureOptimizerException.
         */
        runChecked(new Runnable() {
            @Override
            public void run() {
                kernel.getKernelMetadata();
            }
        });
    }

    public byte[] getKernelUID() {
        return optimizer.getKernelMetadata().getCode();
    }

    /**
     * Synchronized because every call shares the one optimizer and registry; each call replaces
     * the streams registered by the previous one.
     */
    public synchronized void build(InputStream featureFso, OutputStream featureFo)
            throws FeatureOptimizerException {
        final KernelOptimizer kernel = this.optimizer;
        final StreamRegistry streams = getStreams();
        streams.putInputStream(INPUT_STREAM_KEY, featureFso);
        // Registered under the optimizer's own object file name, so its output write lands on the
        // caller's stream.
        streams.putOutputStream(kernel.getObjectFileName(), featureFo);
        runChecked(new Runnable() {
            @Override
            public void run() {
                kernel.execute();
            }
        });
    }

    private void runChecked(Runnable runnable) throws FeatureOptimizerException {
        final ErrorCollector collector = optimizer.getErrorHandler();
        final FeatureOptimizerException exception = new FeatureOptimizerException(FeatureOptimizerException.UNKNOWN_ERROR);

        ReportableError error = null;
        try {
            try {
                runnable.run();
            } catch (ReportableError e) {
                /*
                 * Errors thrown by the optimizer are recorded in the collector.
                 */
                collector.addUnlocated(e);
            }
            // Reads the collector rather than the caught exception, so any error recorded there
            // during the run fails the call; only the last recorded error is reported.
            error = collector.lastError();
            if (Constants.getBoolean(VERBOSE_PROPERTY)) {
                collector.printAll();
            }
        } catch (Throwable e) {
            exception.initCause(e);
            throw exception;
        } finally {
            // Runs on every path, so the next build starts from reset optimizer state.
            optimizer.resetState();
        }
        // For example, a recorded error of kind 3 is rethrown as FeatureOptimizerException(3, its
        // rendered text).
        if (error != null) {
            throw new FeatureOptimizerException(error.kind, error.render());
        }
    }

    private StreamRegistry getStreams() {
        // The cast relies on the storage being the StreamRegistry handed to the KernelOptimizer
        // constructor.
        return (StreamRegistry) optimizer.getStorage();
    }
}
