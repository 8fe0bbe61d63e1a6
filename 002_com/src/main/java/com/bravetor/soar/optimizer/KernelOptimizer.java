package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.KernelMetadataProvider;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.XmlElement;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.layout.KernelClassResolver;
import com.bravetor.soar.optimizer.layout.KernelLinker;
import com.bravetor.soar.optimizer.layout.ResolverAdapter;
import com.bravetor.soar.optimizer.map.KernelMapWriter;
import com.bravetor.soar.optimizer.map.MapListener;
import com.bravetor.soar.optimizer.map.MapWriter;
import com.bravetor.soar.optimizer.map.NullMapListener;
import com.bravetor.soar.optimizer.model.ProgramModel;

/**
 * The optimizer the Ant task and the FeatureOptimizer run. Without kernel metadata it builds a
 * kernel (see KernelMetadataOptimizer). With kernel metadata (kdatFilename, or the provider a
 * FeatureOptimizer sets) it builds a feature: the classes the shared object does not hold are
 * resolved in the kernel metadata, and the code is linked against the kernel with the
 * KernelLinker.
 */
public class KernelOptimizer extends KernelMetadataOptimizer {

    @Nullable
    private KernelClassResolver kernelMetadata;
    /**
     * The listener createCodeContext shows the symbols to.
     */
    @Nullable
    private MapListener mapWriter;

    public KernelOptimizer(ByteStore storage) {
        this(storage, SoarOptions.DEFAULT_BUFFER_SIZE);
    }

    public KernelOptimizer(ByteStore storage, int size) {
        super(storage, size);
    }

    public boolean isFeature() {
        return getOptions().kernelMetadata != null;
    }

    /**
     * A feature's relocations are encoded into its code chunks by the KernelLinker, so a feature
     * is never a relocatable object.
     */
    @Override
    public boolean isRelocatable() {
        return !isFeature() && super.isRelocatable();
    }

    /**
     * A feature's code is one section, its root, which the KernelLinker cuts into chunks.
     */
    @Override
    protected boolean isCodeInOneSection() {
        return isFeature();
    }

    /**
     * The metadata of the kernel a feature is linked against, read once from the kernel metadata
     * provider.
     */
    public KernelClassResolver getKernelMetadata() {
        KernelClassResolver metadata = this.kernelMetadata;
        if (metadata == null) {
            KernelMetadataProvider provider = getOptions().kernelMetadata;
            if (provider == null) {
                throw new DirectiveBuilder().add2("kdatFilename");
            }
            metadata = new KernelClassResolver(this);
            metadata.open(provider);
            this.kernelMetadata = metadata;
        }
        return metadata;
    }

    /**
     * Forgets what a run left behind (errors, the loaded module, the linker and the map), so the
     * next run starts afresh; the kernel metadata is kept.
     */
    public void resetState() {
        this.errorHandler = createErrorHandler();
        this.sharedObject = null;
        this.linker = null;
        this.codeLayout = null;
        this.mapWriter = null;
    }

    @Override
    protected ProgramModel createSymbolTable() {
        if (isFeature()) {
            return new ResolverAdapter(getKernelMetadata());
        }
        return super.createSymbolTable();
    }

    @Override
    protected SelectorLoader createLoader(String filename, ElfModule module) {
        if (isFeature()) {
            return new SelectorLoader(this, filename, module);
        }
        return super.createLoader(filename, module);
    }

    @Override
    protected Linker createLinker(ProgramModel model, CodeEmitter code) {
        if (isFeature()) {
            return new KernelLinker(this, (ResolverAdapter) model, code);
        }
        return super.createLinker(model, code);
    }

    /**
     * Every symbol is shown to the map listener before the remapper renames it: with a map file
     * asked for, a kernel's MapWriter records each symbol's name.
     */
    @Override
    protected ImageBuilder.RefRemapper createCodeContext(ImageBuilder builder) {
        final ImageBuilder.RefRemapper remapper = super.createCodeContext(builder);
        final MapListener map = isDumpEnabled() && !isFeature() ? new MapWriter(this, builder) : new NullMapListener();
        this.mapWriter = map;
        return new ImageBuilder.RefRemapper() {
            @Override
            public Command remap(Command command) {
                map.visitSection(command);
                return remapper.remap(command);
            }
        };
    }

    /**
     * Setting up the map listener writes the memory map, now that the image is final.
     */
    @Override
    protected void generateOutput(ProgramModel model, Linker linker, ElfModule module, ImageBuilder builder) {
        super.generateOutput(model, linker, module, builder);
        MapListener map = this.mapWriter;
        assert map != null;
        map.setup(model, linker, module);
    }

    @Override
    protected XmlElement createRelocator(ProgramModel model, Linker linker) {
        if (isFeature()) {
            return new KernelMapWriter(this, (ResolverAdapter) model, (KernelLinker) linker);
        }
        return super.createRelocator(model, linker);
    }
}
