package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.descriptor.NameValuePair;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.allocation.OverrideAwareLoader;
import com.bravetor.soar.optimizer.codec.ResourceStreamProvider;
import com.bravetor.soar.optimizer.codec.XmlElement;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.layout.IndexAllocator;
import com.bravetor.soar.optimizer.layout.KernelClassResolver;
import com.bravetor.soar.optimizer.layout.KernelMetadataWriter;
import com.bravetor.soar.optimizer.layout.ProgramInfo;
import com.bravetor.soar.optimizer.map.SymbolMapWriter;
import com.bravetor.soar.optimizer.model.ProgramModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Builds a kernel whose tables line up with the metadata of earlier kernels, so that features
 * built for those kernels still run on it (feature portability control). The earlier kernels'
 * metadata files come from featurePortabilityPaths and from the build properties; the first one
 * read is the selected metadata the tables and ids follow.
 */
public class KernelMetadataOptimizer extends BaseOptimizer {

    /**
     * Build properties set by the kernel launch page.
     */
    public static final String FEATURE_PORTABILITY_CONTROL_ENABLED = "com.bravetor.soar.kernel.featureportabilitycontrol.enabled";
    public static final String FEATURE_PORTABILITY_CONTROL_PATH = "com.bravetor.soar.kernel.featureportabilitycontrol.metadata.path";

    public static final String KDAT_EXTENSION = ".kdat";

    private final List<KernelClassResolver> kernelMetadataList = new ArrayList<KernelClassResolver>();
    @Nullable
    private ProgramInfo program;
    @Nullable
    private OverrideAwareLoader loader;
    @Nullable
    private Command[] sections;

    public KernelMetadataOptimizer(ByteStore storage, int size) {
        super(storage, size);
    }

    @Override
    protected void configure(SoarOptions options) {
        super.configure(options);
        this.kernelMetadataList.clear();
        this.program = null;
        this.loader = null;
        this.sections = null;
        for (String path : options.featurePortabilityPaths) {
            addKernelMetadata(path);
        }
        boolean enabled = false;
        String path = null;
        for (NameValuePair entry : options.buildEntries) {
            if (FEATURE_PORTABILITY_CONTROL_ENABLED.equals(entry.getName())) {
                enabled = Boolean.parseBoolean(entry.getValue());
            } else if (FEATURE_PORTABILITY_CONTROL_PATH.equals(entry.getName())) {
                path = entry.getValue();
            }
        }
        if (enabled) {
            addKernelMetadata(checkNotNull(path, FEATURE_PORTABILITY_CONTROL_PATH));
        }
    }

    private void addKernelMetadata(@Nullable String path) {
        if (path == null || path.trim().isEmpty()) {
            return;
        }
        KernelClassResolver metadata = new KernelClassResolver(this);
        metadata.open(new ResourceStreamProvider(getStorage(), path));
        this.kernelMetadataList.add(metadata);
    }

    /**
     * The metadata the kernel being built keeps its tables and ids compatible with, or null when
     * no earlier kernel is given.
     */
    @Nullable
    public KernelClassResolver getSelectedMetadata() {
        if (this.kernelMetadataList.isEmpty()) {
            return null;
        }
        return this.kernelMetadataList.get(0);
    }

    public Iterable<KernelClassResolver> getKernelMetadataList() {
        return this.kernelMetadataList;
    }

    /**
     * The kernel's exported symbols, the index in the array being the id; null until the tables
     * are linked, or when the ids could not be matched with the selected metadata.
     */
    @Nullable
    public Command[] getSections() {
        return this.sections;
    }

    @Override
    protected Linker createLinker(ProgramModel model, CodeEmitter code) {
        ProgramInfo program = (ProgramInfo) model;
        OverrideAwareLoader loader = new OverrideAwareLoader(this, program, code);
        this.program = program;
        this.loader = loader;
        return loader;
    }

    /**
     * Runs once the tables are linked, before the code is emitted. Only a kernel linked by the
     * OverrideAwareLoader gets ids.
     */
    @Override
    protected void prepareLayout(ImageBuilder code) {
        super.prepareLayout(code);
        ProgramInfo program = this.program;
        OverrideAwareLoader loader = this.loader;
        if (program != null && loader != null) {
            this.sections = new IndexAllocator(this, program, loader).computeIndices();
        }
    }

    /**
     * A kernel keeps its build properties, as properties-file text, in the debug SOAR section,
     * where the kernel packager reads them.
     */
    @Override
    protected void finishCodeGeneration(ImageBuilder code) {
        super.finishCodeGeneration(code);
        if (this.program != null) {
            Properties properties = new Properties();
            for (NameValuePair entry : getOptions().buildEntries) {
                properties.setProperty(entry.getName(), entry.getValue());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try {
                properties.store(text, null);
            } catch (IOException ignored) {
                // an in-memory stream does not fail
            }
            code.createDataNode(text.toByteArray());
        }
    }

    /**
     * A kernel also writes its metadata (.kdat), which features are later linked against: its UID
     * is the one its shared object carries, the compatible UIDs are those of the earlier kernels
     * and the ones they were compatible with, the reference table size and the feature code chunk
     * size are the program information's count and last value.
     */
    @Override
    protected void generateOutput(ProgramModel model, Linker linker, ElfModule module, ImageBuilder builder) {
        super.generateOutput(model, linker, module, builder);
        ProgramInfo program = this.program;
        Command[] sections = this.sections;
        if (program == null || sections == null || linker != this.loader) {
            return;
        }
        List<byte[]> compatible = new ArrayList<byte[]>();
        for (KernelClassResolver metadata : this.kernelMetadataList) {
            compatible.add(metadata.getCode());
            Collections.addAll(compatible, metadata.getPages());
        }
        byte[] kdat = new KernelMetadataWriter(this, program, linker, sections).write(program.getData(), compatible,
                program.getCount(), program.getKind());
        String filePath = getOutputPrefix() + KDAT_EXTENSION;
        try (OutputStream out = getStorage().openOutput(filePath)) {
            out.write(kdat);
        } catch (IOException e) {
            getErrorHandler().addUnlocated(new DirectiveBuilder().add3(filePath));
            return;
        }
        log("Generated kernel metadata to " + filePath);
    }

    @Override
    protected XmlElement createRelocator(ProgramModel model, Linker linker) {
        return new SymbolMapWriter(this, (ProgramInfo) model, (OverrideAwareLoader) linker);
    }
}
