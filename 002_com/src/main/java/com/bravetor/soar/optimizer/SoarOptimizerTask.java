/*
 * Ant task that builds a KernelOptimizer over local files and fills its SoarOptions from task
 * attributes. Each setter forwards to the options returned by getOptions. Nested build property
 * sets are only stored until execute, which first collects their properties into the options'
 * buildEntries and then runs the base task.
 */
package com.bravetor.soar.optimizer;

import com.fenreren.product.AbstractProduct;
import com.fenreren.product.ProductOptions;
import com.bravetor.soar.descriptor.PropertyCollector;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.types.PropertySet;

/**
 * Ant task to run the SOAR-O optimizer.
 *
 */
public class SoarOptimizerTask extends PropertyCollector {

    /**
     * Filled by addBuildPropertySet while Ant configures the task; read once in execute.
     */
    private final List<PropertySet> propertySets = new ArrayList<PropertySet>();

    @Override
    protected AbstractProduct createProduct() {
        FileSystemAccess storage = new FileSystemAccess();
        // The optimizer gets a FileSystemAccess as its storage.
        return new KernelOptimizer(storage);
    }

    @Override
    public SoarOptions getOptions() {
        ProductOptions options = super.getOptions();
        assert options != null;
        // The cast expects the options object to be a SoarOptions and throws ClassCastException
        // otherwise.
        return (SoarOptions)options;
    }

    @Override
    public void execute() {
        // Collects before super.execute so the build entries are in the options when the base task
        // runs.
        this.collectProperties(this.getOptions().buildEntries, this.propertySets);
        super.execute();
    }

    /**
     * Adds a set of build properties.
     *
     * @param set
     *            the propertyset to add.
     */
    public void addBuildPropertySet(PropertySet set) {
        this.propertySets.add(set);
    }

    public void setOutputDir(String fileName) {
        this.getOptions().setOutputDir(fileName);
    }

    public void setOutputName(String outputName) {
        this.getOptions().setOutputName(outputName);
    }

    public void setEndianness(String endianness) {
        // Only "little", in any case, changes the options; see SoarOptions.setEndianness.
        this.getOptions().setEndianness(endianness);
    }

    public void setSharedObjectFilename(String fileName) {
        this.getOptions().setSharedObjectFilename(fileName);
    }

    public void setSymbolPrefix(String prefix) {
        this.getOptions().setSymbolPrefix(prefix);
    }

    public void setKdatFilename(String filename) {
        this.getOptions().setKdatFilename(filename);
    }

    public void setASMVerifyFilename(String filename) {
        this.getOptions().setASMVerifyFilename(filename);
    }

    public void setGenerateDebugInfos(boolean generateDebugInfos) {
        this.getOptions().setGenerateDebugInfos(generateDebugInfos);
    }

    public void setFeaturePortabilityControlMetadataPath(String paths) {
        this.getOptions().setFeaturePortabilityControlMetadataPath(paths);
    }

    public void setGroupMethods(boolean value) {
        this.getOptions().setGroupMethods(value);
    }

    public void setGenerateMapFile(boolean value) {
        this.getOptions().setGenerateMapFile(value);
    }

}
