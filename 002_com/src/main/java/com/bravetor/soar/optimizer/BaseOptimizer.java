package com.bravetor.soar.optimizer;

import com.fenreren.e.tree.ElfModule;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.allocation.TableLoader;
import com.bravetor.soar.optimizer.codec.IdentityTransformer;
import com.bravetor.soar.optimizer.codec.MethodBodyEncoder;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.layout.ProgramInfo;
import com.bravetor.soar.optimizer.layout2.ByteDataItem;
import com.bravetor.soar.optimizer.model.ProgramModel;

/**
 * The generator for a whole program: the selector section is read together with the program
 * information of its preamble, the tables are linked with the library members patched in, the
 * code is moved out of the native section, and symbol names are encoded.
 */
public class BaseOptimizer extends AbstractElfGenerator {

    public BaseOptimizer(ByteStore storage, int size) {
        super(storage, size);
    }

    /**
     * The EntryDecoder fills a ProgramInfo, so the model is one.
     */
    @Override
    protected ProgramModel createSymbolTable() {
        return new ProgramInfo();
    }

    @Override
    protected SelectorLoader createLoader(String filename, ElfModule module) {
        return new EntryDecoder(this, filename, module);
    }

    @Override
    protected Linker createLinker(ProgramModel model, CodeEmitter code) {
        return new TableLoader(this, model, code);
    }

    /**
     * The code is taken out of the native section, since emitCode writes it again slice by slice.
     */
    @Override
    protected ByteDataItem createCodeLayout(CodeEmitter emitter) {
        return createDataItem(emitter, true);
    }

    /**
     * Symbols keep their descriptor names in special mode, so that the debug dump can be read
     * against them; otherwise they take their encoded names.
     */
    @Override
    protected ImageBuilder.RefRemapper createCodeContext(ImageBuilder builder) {
        if (getOptions().isSpecialMode()) {
            return new IdentityTransformer();
        }
        return new MethodBodyEncoder(this, builder);
    }

    /**
     * The native section is reopened, so that the code layout emitted next follows the bytes kept
     * before its keys table.
     */
    @Override
    protected void prepareLayout(ImageBuilder code) {
        code.closeNodeSection(getNativeSection(code.getKeysRef()), 0, 0, 0);
    }

    /**
     * The native section ends with the code layout: it is closed before the methods are compiled,
     * which, like the linker tables, get sections of their own. Where the code stays in one
     * section, the methods and tables are emitted into it, and it is closed once they are.
     */
    @Override
    protected void generateSymbols(ProgramModel model, ElfModule module, CodeEmitter emitter, Linker linker) {
        if (!isCodeInOneSection()) {
            emitter.closeBlock();
        }
        super.generateSymbols(model, module, emitter, linker);
    }

    @Override
    protected void finishCodeGeneration(ImageBuilder code) {
        if (isCodeInOneSection()) {
            code.closeBlock();
        }
    }

    /**
     * False: a program's methods and tables get sections of their own.
     */
    protected boolean isCodeInOneSection() {
        return false;
    }

    /**
     * Written as the ABI version of the object file.
     */
    @Override
    protected int getTargetFlags() {
        return getVmRuntime().getTargetFlags();
    }

    @Override
    public long getBaseAddress() {
        return getVmRuntime().getBaseAddress();
    }
}
