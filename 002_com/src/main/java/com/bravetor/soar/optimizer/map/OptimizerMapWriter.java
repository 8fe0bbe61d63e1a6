/*
 * Produces an XML map named .optimizermap that describes the types and methods of the program
 * model. writeTo opens the root soarmap element, calls writeSections, then closes the root.
 * writeSections writes a types section followed by a methods section, and subclasses can override
 * it to add more. Both sections walk the same ClassInfo array from the model; the second descends
 * into each entry's symbols, taking bounds from each Symbol and skipping any symbol the generator
 * has no binding for. Layout figures for classes come from the Linker.
 */
package com.bravetor.soar.optimizer.map;

import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.allocation.FrameLayout;
import com.bravetor.soar.optimizer.allocation.Linker;
import com.bravetor.soar.optimizer.codec.XmlWriter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class OptimizerMapWriter extends XmlWriter {
    /**
     * Element and attribute names written to the map. typeDescriptorTag and methodDescriptorTag
     * both hold descriptor.
     */
    private static final String mapRootTag = "soarmap";

    private static final String typesTag = "types";
    private static final String typeTag = "type";
    private static final String typeDescriptorTag = "descriptor";
    private static final String instanceSizeTag = "instanceSize";
    private static final String depthTag = "depth";
    private static final String referenceFieldsTag = "nbReferenceFields";

    private static final String methodsTag = "methods";
    private static final String methodTag = "method";
    private static final String methodDescriptorTag = "descriptor";
    private static final String codeSizeTag = "codesize";
    private static final String stackSizeTag = "stacksize";
    private static final String inlinedTag = "inlined";

    private final AbstractElfGenerator optimizer;
    private final ProgramModel typeTable;
    private final Linker layouts;

    public OptimizerMapWriter(AbstractElfGenerator paramOptimizer, ProgramModel paramProgramModel, Linker paramTypeLayouts) {
        this.optimizer = paramOptimizer;
        this.typeTable = paramProgramModel;
        this.layouts = paramTypeLayouts;
    }

    /**
     * These accessors expose the constructor's collaborators to subclasses that override
     * writeSections.
     */
    protected AbstractElfGenerator getOptimizer() {
        return this.optimizer;
    }

    protected ProgramModel getTypeTable() {
        return this.typeTable;
    }

    protected Linker getLayouts() {
        return this.layouts;
    }

    @Override
    public String getName() {
        return ".optimizermap";
    }

    @Override
    public void writeTo(OutputStreamWriter paramOutputStreamWriter)
            throws IOException {
        startElement(paramOutputStreamWriter, mapRootTag);

        writeSections(paramOutputStreamWriter);

        endElement(paramOutputStreamWriter, mapRootTag);
    }

    protected void writeSections(OutputStreamWriter paramOutputStreamWriter) throws IOException {
        writeTypes(paramOutputStreamWriter);
        writeMethods(paramOutputStreamWriter);
    }

    private void writeTypes(OutputStreamWriter paramOutputStreamWriter) throws IOException {
        startElement(paramOutputStreamWriter, typesTag);

        for (ClassInfo localClassInfo : this.typeTable.getMethods()) {
            startElement(paramOutputStreamWriter, typeTag);

            ClassName localClassName = localClassInfo.getName();
            writeAttribute(paramOutputStreamWriter, typeDescriptorTag, new String(localClassName.toString()));
            // Only entries that are classes get the three layout attributes; any other entry is
            // written with just its descriptor.
            if (localClassInfo.isClass()) {
                // Looks up the layout by class name. nbReferenceFields is taken from the layout's
                // temp count.
                FrameLayout localFrameLayout = this.layouts.rootOfRef(localClassName);
                writeIntAttribute(paramOutputStreamWriter, instanceSizeTag, localFrameLayout.getTotalSize());
                writeIntAttribute(paramOutputStreamWriter, depthTag, localFrameLayout.getDepth());
                writeIntAttribute(paramOutputStreamWriter, referenceFieldsTag, localFrameLayout.getTempCount());
            }
            endElement(paramOutputStreamWriter, typeTag);
        }
        endElement(paramOutputStreamWriter, typesTag);
    }

    private void writeMethods(OutputStreamWriter paramOutputStreamWriter) throws IOException {
        startElement(paramOutputStreamWriter, methodsTag);

        ClassInfo[] arrayOfClassInfo1 = this.typeTable.getMethods();
        for (ClassInfo localClassInfo : arrayOfClassInfo1) {
            writeMethodEntries(paramOutputStreamWriter, localClassInfo.getFields());
        }
        endElement(paramOutputStreamWriter, methodsTag);
    }

    private void writeMethodEntries(OutputStreamWriter paramOutputStreamWriter, Symbol[] paramArrayOfSymbol) throws IOException {
        for (Symbol localSymbol : paramArrayOfSymbol) {
            MethodDescriptor localMethodDescriptor = localSymbol.getOwner();
            // Symbols without a binding in the generator are skipped entirely, so the map lists
            // only bound ones.
            if (!this.optimizer.hasBinding(localSymbol)) {
                continue;
            }
            startElement(paramOutputStreamWriter, methodTag);
            writeAttribute(paramOutputStreamWriter, methodDescriptorTag, new String(localMethodDescriptor.toString()));

            Symbol.Bounds localBounds = localSymbol.getInfo();
            // codesize comes from the bounds' end and stacksize from their size.
            writeIntAttribute(paramOutputStreamWriter, codeSizeTag, localBounds.getEnd());
            writeIntAttribute(paramOutputStreamWriter, stackSizeTag, localBounds.getSize());
            // inlined is true for any kind type other than NONE.
            writeBooleanAttribute(paramOutputStreamWriter, inlinedTag, localSymbol.getKind().getType() != Symbol.Kind.KindType.NONE);
            endElement(paramOutputStreamWriter, methodTag);
        }
    }

    /**
     * Renders each byte as two lowercase hex digits. Masking with 0xFF turns a negative byte into
     * a value from 0 to 255, and values below 16 get a leading zero. For example, bytes -1 and 10
     * give ff and 0a, so the result is ff0a. An empty array gives an empty string.
     */
    public static String toHex(byte[] paramArrayOfByte) {
        StringBuilder localStringBuilder = new StringBuilder();
        for (byte b1 : paramArrayOfByte) {
            int i = b1 & 0xFF;
            if (i < 16) {
                localStringBuilder.append('0');
            }
            localStringBuilder.append(Integer.toHexString(i));
        }
        return localStringBuilder.toString();
    }
}
