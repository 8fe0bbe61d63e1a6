/*
 * Produces an optimized object file from a loaded ELF shared object. execute configures options,
 * builds a ProgramModel, loads the shared object named in the options, and has a subclass-supplied
 * SelectorLoader fill the model. It then links, emits code and symbols, relocates, and writes the
 * module through ElfWriter into the ByteStore. Failures are recorded in the error collector, not
 * thrown, and each stage checks it so the pipeline stops after the first failing stage. Symbol
 * names use a "<kind>-<rest>" byte format, which the parse and is*Ref helpers turn into class
 * names, array descriptors and member descriptors. The static lookups walk class and interface
 * hierarchies in the model.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;
import com.b.b.tags.Tags;
import com.fenreren.e.elf.ElfException;
import com.fenreren.e.elf.ElfReader;
import com.fenreren.e.tree.Command;
import com.fenreren.e.tree.Container;
import com.fenreren.e.tree.ElfModule;
import com.fenreren.e.tree.Record;
import com.fenreren.e.tree.Relocation;
import com.fenreren.e.tree.Sized;
import com.fenreren.elf.writer.ElfWriter;
import com.fenreren.product.AbstractProduct;
import com.fenreren.product.ProductOptions;
import com.fenreren.product.error.ErrorCollector;
import com.fenreren.util.ByteArrays;
import com.fenreren.util.ByteUtils;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.descriptor.SignatureReader;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.allocation.DispatchLayout;
import com.bravetor.soar.optimizer.codec.EntryCollector;
import com.bravetor.soar.optimizer.codec.XmlElement;
import com.bravetor.soar.optimizer.layout2.Block;
import com.bravetor.soar.optimizer.layout2.ByteDataItem;
import com.bravetor.soar.optimizer.layout2.CodeBlock;
import com.bravetor.soar.optimizer.layout2.DataBlock;
import com.bravetor.soar.optimizer.layout2.DataSlice;
import com.bravetor.soar.optimizer.layout2.RelocatableData;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.FrameEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.codegen.SlotEmitter;
import com.bravetor.soar.optimizer.codegen2.MethodCompiler;
import com.bravetor.soar.optimizer.dump.DebugDumper;
import com.bravetor.soar.optimizer.dump.TableVerifier;
import com.bravetor.soar.optimizer.map.OptimizerMapWriter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.SpecializedSlot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.classfile.FieldInfo;
import com.bravetor.soar.optimizer.classfile.LocalVariable;
import com.bravetor.soar.optimizer.classfile.MemberInfo;
import com.bravetor.soar.optimizer.classfile.MethodInfo;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.PrimitiveDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.symbol.ByteSymbolConverter;
import com.bravetor.symbol.ByteSymbolTable;
import com.bravetor.symbol.OrderedSet;
import ist.microjvm.VmRuntime;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public abstract class AbstractElfGenerator extends AbstractProduct implements Tags
{
    /**
     * One-byte markers that begin symbol names. The first byte gives the kind and SEPARATOR_MARKER
     * follows it, so a name starting "T-" is a type reference and one starting "T-A-" is an array
     * type.
     */
    private static final byte
        VIRTUAL_MARKER = 'V',
        INTERFACE_MARKER = 'I',
        STATIC_MARKER = 'S',
        METHOD_MARKER = 'M',
        SEPARATOR_MARKER = '-',
        TYPE_MARKER = 'T',
        ARRAY_MARKER = 'A',
        LOCAL_MARKER = 'L',
        NAME_MARKER = 'N';

    // Misc
    private final ByteStore storage;
    /**
     * Interning pool shared by the ElfReader, the ElfWriter and every parse helper here; addSymbol
     * hands back the pooled byte array for a byte run.
     */
    protected final ByteSymbolConverter bytePool;
    /**
     * Assigned by loadSharedObject only after the module has loaded, so it stays null whenever
     * reading or parsing the file failed.
     */
    @Nullable protected ElfModule sharedObject;
    /**
     * Assigned at the start of createFrameContext; getLinker asserts it is set, so it must not be
     * called before that stage.
     */
    @Nullable protected TableVerifier linker;
    private final EntryCollector entryCollector;
    private final int hashSize;
    private final VmRuntime vmRuntime;
    /**
     * Computed by createCodeLayout inside createFrameContext; emitCode asserts it is set, so the
     * layout must be built before code is emitted.
     */
    @Nullable protected ByteDataItem codeLayout;

    /**
     * The size argument is passed to the symbol table and also kept for getHashSize.
     */
    public AbstractElfGenerator(ByteStore bytes, int size)
    {
        this.storage = bytes;
        this.bytePool = new ByteSymbolTable(size);
        entryCollector = new EntryCollector(this);
        hashSize = size;
        vmRuntime = new VmRuntime();
    }

    @Override
    protected ProductOptions createOptions()
    {
        return new SoarOptions(this);
    }

    @Override
    public SoarOptions getOptions()
    {
        ProductOptions options = super.getOptions();
        assert options != null;
        // The cast holds because createOptions above builds a SoarOptions; a subclass that
        // overrides createOptions with another type makes this throw ClassCastException.
        return (SoarOptions)options;
    }

    @Override
    public void execute()
    {
        // Stages below report failures here instead of throwing, so each hasErrors check ends the
        // pipeline early without an exception.
        ErrorCollector errors = this.errorHandler;
        configure(getOptions());
        ProgramModel model = createSymbolTable();
        loadSharedObject(model);

        // Every early return in loadSharedObject that leaves sharedObject null first records an
        // error, and this check is what lets the assert below hold.
        if(errors.hasErrors())
        {
            return;
        }

        ElfModule module = this.sharedObject;
        assert module != null;
        createFrameContext(model, module);
        if(errors.hasErrors())
        {
            return;
        }
        // checkObjectFile runs only when assertions are enabled, because it sits inside the
        // assert; the default implementation accepts every module.
        assert checkObjectFile(module);
        writeObjectFile(module);
    }

    protected void configure(SoarOptions options)
    {
        // by default, do nothing
    }

    protected boolean checkObjectFile(ElfModule module)
    {
        return true;
    }

    protected ProgramModel createSymbolTable()
    {
        return new ProgramModel();
    }

    protected void loadSharedObject(ProgramModel model)
    {
        // checkNotNull records an error for a missing option but still returns null, so the error
        // check must come before the filename is used.
        String filename = checkNotNull(getOptions().sharedObjectFilename, "sharedObjectFilename");
        if(this.errorHandler.hasErrors())
        {
            return;
        }
        assert filename != null;
        ElfModule module = loadModule(new ElfReader(this.bytePool), filename);
        if(this.errorHandler.hasErrors())
        {
            return;
        }
        assert module != null;
        this.sharedObject = module;
        // The loader fills the model from the module. Selector sections are removed only after a
        // clean load, so a failed load leaves the module's sections as they were read.
        SelectorLoader loader = createLoader(filename, module);
        loader.load(model);

        if(errorHandler.hasErrors())
        {
            return;
        }

        loader.removeSelectorSections(module);
    }

    protected abstract SelectorLoader createLoader(String filename, ElfModule module);

    // Frames
    private void createFrameContext(ProgramModel model, ElfModule module)
    {
        // Link the program
        TableVerifier verifier = new TableVerifier(this);
        // Stored before linking starts so that code reached during linking and emission can
        // already call getLinker.
        this.linker = verifier;
        CodeEmitter emitter = createBuilder(module);
        Linker symbolLinker = createLinker(model, emitter);
        // Linking runs before verifyTables and before layout and emission, which all read the
        // linker's results.
        symbolLinker.link();
        verifier.verifyTables(symbolLinker);

        // Build the code layout
        this.codeLayout = createCodeLayout(emitter);

        // Emit the code and generate all symbols
        prepareLayout(emitter);
        // emitCode asserts an open block and reads codeLayout, so createCodeLayout and
        // prepareLayout must run first. Symbols are generated after code so they follow the
        // emitted blocks.
        emitCode(model, symbolLinker, emitter);
        generateSymbols(model, module, emitter, symbolLinker);

        // Write the linker tables
        emitter.beginRawBlock(ImageBuilder.runtimeSuffix, 4, null);
        // The linker tables go into their own raw block aligned to 4 bytes; closeBlock must pair
        // with beginRawBlock before any other block is opened.
        symbolLinker.writeAll();
        emitter.closeBlock();

        // Relocate
        finishCodeGeneration(emitter);
        // Relocation runs after finishCodeGeneration so every block, including the linker tables,
        // has been emitted when references are resolved.
        symbolLinker.relocateAll();

        // Commit the RefRemapper
        writeCodeTable(emitter);

        // The module's alignment field takes whatever value the subclass returns from
        // getTargetFlags.
        module.alignment = getTargetFlags();

        // Write output information files
        generateOutput(model, symbolLinker, module, emitter);

        // Final verification runs last, after the map file and debug dump have been produced.
        verifier.verifyAll();
    }

    protected abstract ByteDataItem createCodeLayout(CodeEmitter emitter);

    /**
     * Cuts the section that holds both refs into a prefix and a tail. The tail runs from the keys
     * offset to the values offset, which must be the end of the section. Example: keys at 100 and
     * a 160-byte section give a 60-byte tail copied from bytes 100 to 159. With extract set, the
     * section keeps only its first 100 bytes, and the relocations pointing into the tail are
     * dropped from both trees.
     */
    protected final ByteDataItem createDataItem(CodeEmitter emitter, boolean extract)
    {
        Command keysRef = emitter.getKeysRef();
        Command valuesRef = emitter.getValuesRef();
        Sized data = getNativeSection(keysRef);
        assert data == getNativeSection(valuesRef);
        int keys = keysRef.type;
        int values = valuesRef.type;
        int size = data.dataLength();
        // The values ref must sit exactly at the end of the section, so the copied run is
        // everything from keys to the end.
        assert size == values;
        int dataSize = values - keys;

        // Bytes
        byte[] bytes = new byte[dataSize];
        System.arraycopy(data.payload, keys, bytes, 0, dataSize);

        ImageBuilder.EntryPair pair = emitter.findPair(data);
        Container fieldTree = pair.first;
        // Only the trailing relocations whose symbolIndex is at or past keys are taken. The same
        // keys offset is stored in the ByteDataItem, so their positions stay interpretable
        // relative to it.
        Relocation[] fieldList = selectFieldsFrom(keys, fieldTree);

        Container methodTree = pair.second;
        Relocation[] methodList = selectFieldsFrom(keys, methodTree);

        if(extract)
        {
            // Because size equals the values offset, prefixLength comes out equal to keys.
            int prefixLength = size - dataSize;
            byte[] prefixBytes = new byte[prefixLength];
            System.arraycopy(data.payload, 0, prefixBytes, 0, prefixLength);
            // Replacing the payload array shortens the section so it ends where the extracted tail
            // began.
            data.payload = prefixBytes;

            // removeFields drops as many trailing children as were selected. That count is right
            // only because selectFieldsFrom picks a suffix of each tree.
            removeFields(fieldTree, fieldList);
            removeFields(methodTree, methodList);
        }

        return new ByteDataItem(bytes, fieldList, methodList, keys);
    }

    /**
     * Keeps the first (children minus selected) relocations. Example: 7 children with 3 selected
     * keeps indices 0 to 2. A null tree can only come with an empty selection, which the assert
     * checks.
     */
    private void removeFields(@Nullable Container methodTree, Relocation[] methodList)
    {
        if(methodTree != null)
        {
            int length = methodTree.children.length;
            int count = length - methodList.length;
            Relocation[] children = new Relocation[count];
            System.arraycopy(methodTree.children, 0, children, 0, count);
            methodTree.children = children;
        }
        else
        {
            assert methodList.length == 0;
        }
    }

    /**
     * Collects relocations with symbolIndex at or above keys. The assert demands that once one is
     * found no lower one follows, so the result is a suffix in original order. Example: indices
     * 10, 50, 120, 130 with keys 100 give the last two. A null tree yields an empty array.
     */
    private Relocation[] selectFieldsFrom(int keys, @Nullable Container containerTree)
    {
        ArrayList<Relocation> fieldList = new ArrayList<Relocation>();
        if(containerTree != null)
        {
            boolean nested = false;
            for(Relocation relocation: containerTree.children)
            {
                if(relocation.symbolIndex >= keys)
                {
                    nested = true;
                    fieldList.add(relocation);
                }
                else
                {
                    assert nested == false;
                }
            }
        }
        return fieldList.toArray(new Relocation[fieldList.size()]);
    }

    /**
     * Chooses the emitter from getEmitterKind: 0 gives SlotEmitter and 1 gives FrameEmitter. Any other
     * value always throws AssertionError, even with assertions disabled.
     */
    protected CodeEmitter createBuilder(ElfModule module)
    {
        // The emitter kind comes from the VmRuntime created in the constructor, so it is the same
        // for every call on this generator.
        VmRuntime options = this.vmRuntime;
        CodeEmitter ex;
        if(options.getEmitterKind() == 0)
        {
            ex = new SlotEmitter(this, module);
        }
        else if(options.getEmitterKind() == 1)
        {
            ex = new FrameEmitter(this, module);
        }
        else
        {
            throw new AssertionError();
        }
        return ex;
    }

    /**
     * The two outputs are independent: special mode registers a DebugDumper, and the map option
     * writes the XmlElement from createRelocator as a file next to the object file.
     */
    protected void generateOutput(ProgramModel model, Linker linker, ElfModule module, ImageBuilder builder)
    {

        if(getOptions().isSpecialMode())
        {
            new DebugDumper(this, linker, model, module).register();
        }

        if(isDumpEnabled())
        {
            XmlElement element = createRelocator(model, linker);
            writeElement(element);
        }
    }

    protected XmlElement createRelocator(ProgramModel mode, Linker linker)
    {
        return new OptimizerMapWriter(this, mode, linker);
    }

    public boolean isDumpEnabled()
    {
        return getOptions().generateMapFile;
    }

    protected void prepareLayout(ImageBuilder code)
    {
        // by default, do nothing
    }

    protected void finishCodeGeneration(ImageBuilder code)
    {
        // by default, do nothing
    }

    protected abstract int getTargetFlags();

    /**
     * Writes the codeLayout bytes through the exporter. First comes a slice covering the key and
     * value tables. Then, for each member in model.getAttributes order, the output is padded to 4
     * bytes and a slice chained after the previous one is emitted. Methods become CodeBlocks via
     * generateMethodBlock and fields become DataBlocks. Finally the exporter moves to the values
     * ref.
     */
    protected void emitCode(ProgramModel model, Linker linker, CodeEmitter exporter)
    {
        assert exporter.hasOpenBlock();
        Command keysRef = exporter.getKeysRef();
        Command valuesRef = exporter.getValuesRef();
        int alignment = 4;
        ByteDataItem layout = this.codeLayout;
        assert layout != null;

        // Emit the leading slice
        assert exporter.isAligned(alignment);
        // The leading slice spans both tables, whose combined size computeCodeSize derives; the
        // asserted alignment of 4 must already hold here.
        DataSlice wrapper = DataSlice.slice(layout, 0, computeCodeSize(exporter, keysRef));
        wrapper.emit(exporter);

        DataSlice slice = wrapper;
        for(MemberInfo member: model.getAttributes())
        {
            exporter.padTo(alignment);
            int address = member.getIndex();
            // Offsets are relative to keys because the layout bytes were copied starting at the
            // keys offset. Example: member index 140 with keys at 100 gives offset 40.
            int offset = address - keysRef.type;
            int modifiers = member.getFlags();
            // Each slice is built after the previous one, so the members must come in increasing
            // order of position.
            slice = DataSlice.sliceAfter(layout, offset, modifiers, slice);
            Block block;
            if(member.isMethod())
            {
                block = generateMethodBlock(exporter, linker, slice, (MethodInfo)member);
            }
            else
            {
                block = new DataBlock((FieldInfo)member, slice);
            }
            block.encode(exporter);
        }

        // Move to the values table and align the code
        exporter.setCurrentOffset(valuesRef);
        // Records the distance between the two tables. Example: keys at 100 and values at 160 give
        // 60.
        exporter.setRefOffset(keysRef, valuesRef.type - keysRef.type);
    }

    /**
     * A ref's owner is the record holding it; callers rely on that record being a Sized section,
     * which the assert checks.
     */
    protected static Sized getNativeSection(Command ref)
    {
        Record node = ref.owner;
        assert node != null && node instanceof Sized;
        Sized data = (Sized)node;
        return data;
    }

    /**
     * Builds a DispatchLayout from the method code. The first slice of the method's data has the
     * length given by getBase and is attached at getLastTempOffset. Each local variable then gets
     * a slice starting at its start position with its length, chained after the previous local,
     * plus the slot that mappings.slotOf assigns it.
     */
    private CodeBlock generateMethodBlock(ImageBuilder emitter, Linker linker, RelocatableData slice, MethodInfo method)
    {
        DispatchLayout mappings = new DispatchLayout(linker, method.getCode());

        // Mapping
        int flags = mappings.getBase();
        DataSlice codeSlice = DataSlice.slice(slice, 0, flags);

        // Code
        CodeBlock codeBlock = new CodeBlock(method, mappings);
        codeBlock.addReferenced(mappings.getLastTempOffset(), codeSlice);

        DataSlice subSlice = codeSlice;
        for(LocalVariable var: method.getLocals())
        {
            // Locals
            int index = var.getStart();
            int alloc = mappings.slotOf(var);
            flags = var.getLength();
            subSlice = DataSlice.sliceAfter(slice, index, flags, subSlice);
            codeBlock.addMethod(var, alloc, subSlice);
        }
        return codeBlock;
    }

    /**
     * Checks that the keys and values tables are adjacent and equally sized, with values beginning
     * keysSize bytes after start, then returns their total. Example: 8-byte tables give 16.
     */
    private int computeCodeSize(CodeEmitter exporter, Command start)
    {
        Command keys = exporter.findKeysRef();
        Command values = exporter.findValuesRef();
        int keysSize = keys.address;
        int valuesSize = values.address;
        assert keys.type == start.type;
        assert values.type == start.type + keysSize;
        assert keysSize == valuesSize;
        return keysSize + valuesSize;
    }

    /**
     * Two passes over the classes: every dispatch method and method is prepared before any class
     * is compiled, and finishRecording runs once after the last class.
     */
    protected void generateSymbols(ProgramModel model, ElfModule module, CodeEmitter emitter, Linker linker)
    {
        MethodCompiler compiler = new MethodCompiler(this, module, model, emitter, linker);
        ClassInfo[] methods = model.getMethods();
        for(ClassInfo handle: methods)
        {
            collectReferences(compiler, handle);
        }
        ClassInfo[] typeList = model.getMethods();
        for(ClassInfo handle: typeList)
        {
            generateMethod(compiler, handle);
        }
        compiler.finishRecording();
    }

    /**
     * Records a class header, then its dispatch symbols, then its methods, each compiled or only
     * recorded depending on hasBinding, and closes the header.
     */
    protected void generateMethod(MethodCompiler compiler, ClassInfo classInfo)
    {
        compiler.recordClassHeader(classInfo);

        DispatchSymbol[] fields = classInfo.getFields();
        for(DispatchSymbol handle: fields)
        {
            emitSymbolEntry(compiler, handle);
        }
        Symbol[] methods = classInfo.getMethods();
        for(Symbol handle: methods)
        {
            emitSymbolEntry(compiler, handle);
        }
        compiler.finishClassHeader(classInfo);

    }

    protected void collectReferences(MethodCompiler compiler, ClassInfo classInfo)
    {
        DispatchSymbol[] fields = classInfo.getFields();
        for(DispatchSymbol handle: fields)
        {
            compiler.prepareDispatchMethod(handle);
        }
        Symbol[] methods = classInfo.getMethods();
        for(Symbol handle: methods)
        {
            compiler.prepareMethod(handle);
        }
    }

    private void emitSymbolEntry(MethodCompiler compiler, Symbol symbol)
    {

        if(hasBinding(symbol))
        {
            compiler.compileMethod(symbol);
        }
        else
        {
            compiler.recordSymbolOnly(symbol);
        }
    }

    /**
     * A symbol is bound when its ref has an owning record. An unbound symbol must be abstract or
     * native, which the assert checks; such symbols are recorded without compiled code.
     */
    public boolean hasBinding(Symbol symbol)
    {
        if(symbol.getRef().owner != null)
        {
            return true;
        }
        assert symbol.isAbstract() || symbol.isNative();
        return false;
    }

    protected void writeCodeTable(ImageBuilder image)
    {
        // Commit all written iterators
        image.commitRemap(createCodeContext(image));
    }

    protected abstract ImageBuilder.RefRemapper createCodeContext(ImageBuilder builder);

    protected abstract Linker createLinker(ProgramModel model, CodeEmitter code);

    /**
     * Linear scan comparing each section name, decoded as Latin-1, to the given name. Returns the
     * first match, or null if none matches.
     */
    @Nullable
    public static final Record findSection(ElfModule image, String sectionName)
    {
        for(Record section: image.sections)
        {
            byte[] name = section.getNameBytes();
            assert name != null;
            if(Latin1Buffer.toLatin1String(name).equals(sectionName))
            {
                return section;
            }
        }
        return null;
    }

    protected void writeObjectFile(ElfModule image)
    {
        // I/O failures are recorded in the error collector instead of propagating, and the success
        // message is logged only after the write and flush finish.
        ElfWriter writer = new ElfWriter(this.bytePool, getErrorHandler());
        writer.setAllocated(true);
        writer.setWritable(true);
        writer.addPending(1);
        String imageFilepath = getObjectFileName();
        int size = getBufferSize();

        try(OutputStream outStream = new BufferedOutputStream(this.storage.openOutput(imageFilepath), size))
        {
            writer.write(image, outStream);
            outStream.flush();
            log("Generated object file to " + imageFilepath);
        }
        catch(IOException e)
        {
            this.errorHandler.add(new DirectiveBuilder().add3(imageFilepath));
        }
    }

    private int getBufferSize()
    {
        // Integer.getInteger falls back to 10240 when the system property is missing or is not a
        // valid integer.
        return Integer.getInteger("soar-o.elf.working.buffer.size", 10 * 1024);
    }

    public String getObjectFileName()
    {
        return getOutputPrefix() + ".o";
    }

    protected String getOutputPrefix()
    {
        // The three parts are joined with no separator added. Example: "out/", "lib" and "_opt"
        // give "out/lib_opt", so the object file becomes "out/lib_opt.o".
        return getOptions().outputDir + this.storage.getName() + getOptions().outputName;
    }

    public void log(String message)
    {
        // Messages are gated at level 1 and prefixed so they stand apart from other output.
        if(shouldPrint(1, false))
        {
            info(1, "[SOAR-O] " + message);
        }
    }

    @Override
    public void logInfo(int level, @Nullable String message, boolean error)
    {
        // Writes to standard output; a null message passes the shouldPrint check and prints the
        // text "null".
        if(shouldPrint(level, error))
        {
            System.out.println(message);
        }
    }

    @Nullable
    public byte[] readFile(String path)
    {
        // A missing file is recorded against its path and the null is passed back, so callers must
        // check for it.
        byte[] data = this.storage.readBytes(path);
        if(data == null)
        {
            this.errorHandler.add(path, new DirectiveBuilder().addNamed(path));
        }
        return data;
    }

    @Nullable
    protected ElfModule loadModule(ElfReader reader, String path)
    {
        // Returns null when the file could not be read or the ElfReader rejected it; both cases
        // have already been recorded.
        byte[] data = readFile(path);
        if(data != null)
        {
            try
            {
                return reader.loadImage(path, data);
            }
            catch(ElfException e)
            {
                this.errorHandler.add(path, e);
            }
        }
        return null;
    }

    @Nullable
    public <T extends Object> T checkNotNull(@Nullable T value, String key)
    {
        // Records an unlocated error naming the key but does not stop; the null still goes back to
        // the caller.
        if(value == null)
        {
            this.errorHandler.addUnlocated(new DirectiveBuilder().add2(key));
        }
        return value;
    }

    @Override
    public int getStartYear()
    {
        return 2008;
    }

    @Override
    public int getEndYear()
    {
        return 2022;
    }

    public ByteSymbolConverter getPool()
    {
        return this.bytePool;
    }

    /**
     * Each path segment is interned, so repeated calls build new ClassName objects over the same
     * pooled byte arrays.
     */
    public ClassName getObjectClassName()
    {
        ByteSymbolConverter pool = this.bytePool;
        return new ClassName(new byte[][]
        {
            pool.addSymbol("java".getBytes()),
            pool.addSymbol("lang".getBytes()),
            pool.addSymbol("Object".getBytes()),
        });
    }

    public MethodDescriptor getInitMethodRef()
    {
        ByteSymbolConverter pool = this.bytePool;
        return new MethodDescriptor(getObjectClassName(),
            pool.addSymbol("<init>".getBytes()),
            new TypeDescriptor[] {},
            null);
    }

    public ClassName getAbstractMethodErrorClassName()
    {
        ByteSymbolConverter pool = this.bytePool;
        return new ClassName(new byte[][]
        {
            pool.addSymbol("java".getBytes()),
            pool.addSymbol("lang".getBytes()),
            pool.addSymbol("AbstractMethodError".getBytes())
        });
    }

    public MethodDescriptor getThrowAbstractMethodErrorRef()
    {
        ByteSymbolConverter pool = this.bytePool;
        return new MethodDescriptor(getAbstractMethodErrorClassName(),
            pool.addSymbol("throwAbstractMethodError".getBytes()),
            new TypeDescriptor[] {},
            null);
    }

    public boolean isDebugStripped()
    {
        return !getOptions().littleEndian;
    }

    /**
     * Finds the symbol that implements the specified method. The symbol
     * may be located on a superclass.
     */
    @Nullable
    public static Symbol findImplementation(ProgramModel model, ClassInfo classInfo, MethodDescriptor method)
    {
        if(classInfo.isInterface())
        {
            ClassInfo type = classInfo;
            while(true)
            {
                Symbol symbol = type.findMember(method);
                if(symbol != null)
                {
                    return symbol;
                }

                ClassName superClass = type.getSuperClass();
                if(superClass == null)
                {
                    // Look in the super interfaces
                    return findInheritedImplementation(model, classInfo, method);
                }

                type = model.lookupMethod(superClass);
            }
        }
        assert classInfo.isClass();

        // Look in the class definition
        Symbol symbol = classInfo.findMember(method);
        if(symbol != null)
        {
            return symbol;
        }

        // Look in the super interfaces
        for(ClassName iface: classInfo.getInterfaces())
        {
            ClassInfo type = model.lookupMethod(iface);
            symbol = findImplementation(model, type, method);
            if(symbol != null)
            {
                return symbol;
            }
        }

        // Look in the superclass
        ClassName superClass = classInfo.getSuperClass();
        if(superClass != null)
        {
            ClassInfo type = model.lookupMethod(superClass);
            return findImplementation(model, type, method);
        }

        // Not found
        return null;
    }

    @Nullable
    private static Symbol findInheritedImplementation(ProgramModel model, ClassInfo classInfo, MethodDescriptor method)
    {
        ClassInfo type = classInfo;
        while(true)
        {
            for(ClassName iface: type.getInterfaces())
            {
                ClassInfo ref = model.lookupMethod(iface);
                Symbol symbol = findImplementation(model, ref, method);
                if(symbol != null)
                {
                    return symbol;
                }
            }

            ClassName superClass = type.getSuperClass();
            if(superClass == null)
            {
                return null;
            }

            type = model.lookupMethod(superClass);
        }
    }

    @Nullable
    public static Slot findOverride(ProgramModel model, ClassInfo classInfo, FieldDescriptor field)
    {
        Slot property = classInfo.findProperty(field);
        if(property != null)
        {
            return property;
        }

        // Look in the super interfaces
        for(ClassName iface: classInfo.getInterfaces())
        {
            ClassInfo type = model.lookupMethod(iface);
            property = findOverride(model, type, field);
            if(property != null)
            {
                return property;
            }
        }

        // Look in the superclass
        ClassName superClass = classInfo.getSuperClass();
        while(superClass != null)
        {
            ClassInfo type = model.lookupMethod(superClass);
            property = type.findProperty(field);
            if(property != null)
            {
                return property;
            }
            superClass = type.getSuperClass();
        }
        return null;
    }

    /**
     * Returns false for the listed pairs and otherwise true exactly when the kinds differ.
     * Examples: (10, 4) and (4, 10) give false, (3, 5) gives true, and (7, 7) gives false. (10,
     * 11) gives false only when littleEndian is set, since isDebugStripped is its negation.
     */
    public boolean isCompatibleKind(int actualKind, int expectedKind)
    {
        if(actualKind == 10
            && (
                (expectedKind == 4)
                    || (expectedKind == 8)
                    || (expectedKind == 9)
                    || (expectedKind == 5)
            ))
        {
            return false;
        }
        if(actualKind == 4)
        {
            if((expectedKind == 10) ||
                (expectedKind == 8))
            {
                return false;
            }
        }
        if(isDebugStripped() == false)
        {
            if((actualKind == 10) &&
                (expectedKind == 11))
            {
                return false;
            }
        }
        return (expectedKind != actualKind);
    }

    public MethodDescriptor parseMethodRef(Command ref)
    {
        return (MethodDescriptor)parseElement(ref);
    }

    public FieldDescriptor parseFieldRef(Command ref)
    {
        return (FieldDescriptor)parseElement(ref);
    }

    public ClassName parseClassRef(Command ref)
    {
        // T-L-<class name>
        byte[] byteSymbols = ref.getNameBytes();
        assert byteSymbols[0] == TYPE_MARKER;
        assert byteSymbols[1] == SEPARATOR_MARKER;
        assert byteSymbols[2] == LOCAL_MARKER;

        // The name bytes start after the four-byte prefix. Example: "T-L-java/lang/Object" becomes
        // the segments java, lang and Object.
        return splitPackageName(byteSymbols, 4, byteSymbols.length);
    }

    /**
     * Splits [start, end) on '/' and interns each segment. A slash found beyond end is clipped to
     * end, so bytes after end are never included. Example: "a/b" gives two segments. A trailing
     * '/' adds no empty segment, and an empty range gives a ClassName with no segments.
     */
    public ClassName splitPackageName(byte[] bytes, int start, int end)
    {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        int current = start;
        while(current < end)
        {
            int slash = ByteArrays.indexOf(bytes, current, (byte)'/');
            if((slash == -1) || (slash > end))
            {
                slash = end;
            }
            byte[] className = bytePool.addSymbol(bytes, current, slash);
            list.add(className);
            current = slash + 1;
        }
        return new ClassName(list.toArray(new byte[list.size()][]));
    }

    public ReferenceDescriptor parseDescriptor(Command ref)
    {
        assert isTypeRef(ref);
        byte[] byteSymbols = ref.getNameBytes();
        // Byte 2 selects the form: the array marker leads to parseArrayRef, and anything else is
        // read as "T-L-" class syntax.
        if(byteSymbols[2] == ARRAY_MARKER)
        {
            return parseArrayRef(ref);
        }
        else
        {
            return parseClassRef(ref);
        }
    }

    public ArrayDescriptor parseArrayRef(Command ref)
    {
        assert isArrayRef(ref);
        byte[] symbol = ref.getNameBytes();
        // Index 4 skips the "T-A-" prefix, so the descriptor starts at its first '['.
        return parseArrayDescriptor(symbol, 4, symbol.length);
    }

    /**
     * <code>A</code> marker has been skipped before this point.
     */
    public ArrayDescriptor parseArrayDescriptor(byte[] descriptor, int start, int end)
    {
        // Get the number of dimensions
        int arrayDepth = 0;
        // Starts one before start so the pre-increment tests start first. There is no bounds
        // check, so the descriptor must contain at least one '[' followed by a type byte. Example:
        // "[[" gives depth 2.
        int cursor = start - 1;
        while(descriptor[++cursor] == '[')
        {
            arrayDepth++;
        }
        assert arrayDepth > 0;

        // Get the basic type
        byte type = SignatureReader.typeCodeOf(descriptor[cursor]);
        if(type == 3)
        {
            // Get the class name
            char closing = ';';
            int last = end - 1;
            assert descriptor[last] == closing;
            // cursor + 1 skips the type byte, and last excludes the closing ';', so only the
            // slash-separated class name is split.
            ClassName base = splitPackageName(descriptor, cursor + 1, last);
            return new ArrayDescriptor(base, arrayDepth);
        }
        else
        {
            return new ArrayDescriptor(PrimitiveDescriptor.of(type), arrayDepth);
        }
    }

    public MemberDescriptor parseElement(Command ref)
    {
        assert isMethodRef(ref)
            || isMemberRef(ref)
            || isVirtualRef(ref);
        return parseSignatureBytes(ref.getNameBytes());
    }

    /**
     * Parses "<kind>-<owner>-<name>-<descriptor>". Only the first two hyphens after the kind are
     * separators, so the descriptor may contain '-' but the owner and name may not. Example:
     * "M-a/B-run-()V" gives owner a/B, name run and descriptor ()V. Kinds M and V build method
     * entries; every other kind builds a single entry.
     */
    public MemberDescriptor parseSignatureBytes(byte[] symbol)
    {
        assert symbol[1] == SEPARATOR_MARKER;

        // <kind>-<owner>-<name>-<descriptor>
        final int typename = 2;
        final int firstHyphen = ByteArrays.indexOf(symbol, typename, SEPARATOR_MARKER);
        final int signature = ByteArrays.indexOf(symbol, firstHyphen + 1, SEPARATOR_MARKER);

        ClassName owner = splitPackageName(symbol, typename, firstHyphen);
        byte[] name = this.bytePool.addSymbol(symbol, firstHyphen + 1, signature);
        byte[] descriptors = this.bytePool.addSymbol(symbol, signature + 1, symbol.length);
        byte kind = symbol[0];
        if(kind == METHOD_MARKER || kind == VIRTUAL_MARKER)
        {
            return this.entryCollector.buildMethodEntry(owner, name, descriptors);
        }
        else
        {
            return this.entryCollector.buildSingleEntry(owner, name, descriptors);
        }
    }

    public static boolean isTypeRef(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        // The length guard ensures that a marker byte, a separator and at least one more byte are
        // present before bytes 0 and 1 are compared.
        if(byteSymbols.length <= 2)
        {
            return false;
        }
        return (byteSymbols[0] == TYPE_MARKER) && (byteSymbols[1] == SEPARATOR_MARKER);
    }

    public static boolean isArrayRef(Command ref)
    {
        if(isTypeRef(ref) == false)
        {
            return false;
        }
        byte[] byteSymbols = ref.getNameBytes();
        return (byteSymbols[2] == ARRAY_MARKER) && (byteSymbols[3] == SEPARATOR_MARKER);
    }

    public static boolean isMethodRef(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        if(byteSymbols.length <= 2)
        {
            return false;
        }
        return (byteSymbols[0] == METHOD_MARKER) && (byteSymbols[1] == SEPARATOR_MARKER);
    }

    public static boolean isStaticRef(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        if(byteSymbols.length <= 2)
        {
            return false;
        }
        return (byteSymbols[0] == STATIC_MARKER) && (byteSymbols[1] == SEPARATOR_MARKER);
    }

    public static boolean isOnMarker(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        if(byteSymbols.length <= 3)
        {
            return false;
        }
        // Matches names beginning with "ON_" that have at least one byte after that prefix.
        return (byteSymbols[0] == 'O')
            && (byteSymbols[1] == 'N')
            && (byteSymbols[2] == '_');
    }

    public static boolean isInterfaceRef(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        if(byteSymbols.length <= 2)
        {
            return false;
        }
        return (byteSymbols[0] == INTERFACE_MARKER) && (byteSymbols[1] == SEPARATOR_MARKER);
    }

    public static boolean isMemberRef(Command ref)
    {
        // Static and interface references both go through the single-entry path in
        // parseSignatureBytes.
        return isStaticRef(ref) || isInterfaceRef(ref);
    }

    public static boolean isVirtualRef(Command ref)
    {
        byte[] byteSymbols = ref.getNameBytes();
        if(byteSymbols.length <= 2)
        {
            return false;
        }
        return (byteSymbols[0] == VIRTUAL_MARKER) && (byteSymbols[1] == SEPARATOR_MARKER);
    }

    public boolean allowsLazyLinking()
    {
        return false;
    }

    public boolean usesLazyLinking()
    {
        // Defaults to allowsLazyLinking, which is false here, so lazy linking is on only when a
        // subclass overrides one of them.
        return allowsLazyLinking();
    }

    public TableVerifier getLinker()
    {
        TableVerifier verifier = this.linker;
        assert verifier != null;
        return verifier;
    }

    public DispatchSymbol castToMethod(Symbol symbol)
    {
        // Only resolved symbols may be used as DispatchSymbols; an unresolved one raises the error
        // built for its owner.
        if(symbol.isUnresolved())
        {
            throw new DirectiveBuilder().add2(symbol.getOwner());
        }
        return (DispatchSymbol)symbol;
    }

    public Slot checkValid(Slot symbol)
    {
        if(symbol.isUnresolved())
        {
            throw new DirectiveBuilder().add2(symbol.getOwner());
        }
        return symbol;
    }

    public SpecializedSlot castToSpecialized(Slot symbol)
    {
        // The reverse of castToMethod: only an unresolved slot passes, and a resolved one raises
        // an error.
        if(symbol.isUnresolved() == false)
        {
            throw new DirectiveBuilder().add3(symbol.getOwner());
        }
        return (SpecializedSlot)symbol;
    }

    public Symbol resolveOrCreate(ProgramModel types, Symbol reference)
    {
        // When the subcall chain ends in an EMPTY symbol, the Object.<init> symbol from the model
        // is used instead; it must exist in the model.
        Symbol initializer = resolveDirectSubcalls(types, reference);
        if(initializer == null)
        {
            initializer = types.getSymbol(getInitMethodRef());
            assert initializer != null;
        }
        return initializer;
    }

    @Nullable
    public static Symbol resolveDirectSubcalls(ProgramModel registry, Symbol reference)
    {
        OrderedSet<Symbol> previous = null;
        Symbol symbol = reference;
        while(true)
        {
            Symbol.Kind type = symbol.getKind();
            switch(type.getType())
            {
                case NONE:
                    return symbol;
                case EMPTY:
                    return null;
                case DIRECT_SUBCALL_NO_ARGS:
                    if(previous == null)
                    {
                        previous = new OrderedSet<Symbol>();
                    }
                    else if(previous.contains(symbol))
                    {
                        return reference;
                    }
                    previous.add(symbol);
                    symbol = registry.getSymbol(((Symbol.DirectSubcallKind)type).getTarget());
                    break;
                default:
                    throw new AssertionError();
            }
        }
    }

    public ByteStore getStorage()
    {
        return this.storage;
    }

    public boolean isRelocatable()
    {
        return getOptions().generateDebugInfos;
    }

    public abstract long getBaseAddress();

    public boolean hasDispatchTargets(ProgramModel types, DispatchSymbol method)
    {
        DispatchSymbol.DispatchState dispatch = method.getDispatch();
        // True only when a dispatch state exists and its kind is anything other than 1.
        return (dispatch != null) && (dispatch.getKind() != 1);
    }

    protected static long readLong(byte[] bytes)
    {
        // Reads the first 8 bytes of the array as one value, so the array must hold at least 8
        // bytes.
        return ByteUtils.readVarLong(bytes, 0, 8, true);
    }

    public boolean isCompact()
    {
        return getOptions().groupMethods;
    }

    public void writeElement(XmlElement element)
    {
        String filePath = getOutputPrefix() + element.getName();
        try(OutputStream outStream = getStorage().openOutput(filePath))
        {
            // The writer is flushed but not closed; closing the stream in the try-with-resources
            // finishes the file. On failure the error is recorded and the success message is
            // skipped.
            OutputStreamWriter writer = new OutputStreamWriter(outStream, "UTF-8");
            element.writeTo(writer);
            writer.flush();
        }
        catch(IOException e)
        {
            getErrorHandler().addUnlocated(new DirectiveBuilder().add3(filePath));
            return;
        }
        log("Generated file to " + filePath);
    }

    public byte[] toBytes(String text)
    {
        // String.getBytes uses the platform default charset, so non-ASCII text may intern
        // differently on different platforms.
        return intern(text.getBytes());
    }

    public byte[] intern(byte[] bytes)
    {
        return this.bytePool.addSymbol(bytes);
    }

    public byte[] toBytes(StringBuilder text)
    {
        return toBytes(text.toString());
    }

    public byte[] toBytes(Latin1Buffer buffer)
    {
        return intern(buffer.toByteArray());
    }

    public int getHashSize()
    {
        return this.hashSize;
    }

    public VmRuntime getVmRuntime()
    {
        return this.vmRuntime;
    }
}
