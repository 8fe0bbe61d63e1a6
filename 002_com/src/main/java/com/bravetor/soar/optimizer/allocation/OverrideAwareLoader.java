/*
 * Extends TableLoader so that, when kernel metadata is selected, annotation classes and interfaces
 * that exist in it with the same kind get their slots, virtual entries and interface selectors
 * ordered as the kernel orders them. Each reordering works on a copy and reports every mismatch
 * through the context's error handler. On any error it keeps the program's own order. Before the
 * inherited tables, the output gets a raw block holding the program's data between the signature
 * start and end references.
 */
package com.bravetor.soar.optimizer.allocation;

import LANVETO.lang.annotation.Nullable;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.KernelMetadataOptimizer;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;
import com.bravetor.soar.optimizer.layout.KernelClassResolver;
import com.bravetor.soar.optimizer.layout.ProgramInfo;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import ist.microjvm.LinkerSymbols;

/**
 * Loader that lines up the tables of classes and interfaces with those
 * of the selected kernel metadata, reporting every mismatch.
 */
public class OverrideAwareLoader extends TableLoader {
    public OverrideAwareLoader(KernelMetadataOptimizer env, ProgramInfo program, CodeEmitter output) {
        super(env, program, output);
    }

    
    @Override
    public KernelMetadataOptimizer getEnv() {
        return (KernelMetadataOptimizer) super.getEnv();
    }

    /**
     * A kernel's linker tables start with its signature: the UID its shared object's preamble
     * carries, between the signature symbols (the kernel packager copies it from there).
     */
    @Override
    public void writeAll() {
        // This block is written before super.writeAll, so it comes ahead of all the inherited
        // tables.
        output.beginRawBlock(ImageBuilder.runtimeSuffix, 4, output.createExternalRef(LinkerSymbols.signatureStart.toString()));
        output.writeBytes(getProgram().getData());
        output.endBlock(output.createExternalRef(LinkerSymbols.signatureEnd.toString()));
        super.writeAll();
    }
    
    
    @Override
    protected void fillRootTable(ClassInfo clazz, FrameLayout root) {
        super.fillRootTable(clazz, root);

        // Only abstract annotation classes get this step, and it relies on super.fillRootTable
        // having set root.operands.
        if (clazz.isAbstract() && clazz.isAnnotation()) {
            DispatchSymbol [] root2 = root.operands;
            assert root2 != null;

            for (Symbol x : root2) {
                // register an extra reference for each root entry
                output.addExtraRef(x.getRef());
            }
        }
    }

    
    @Override
    protected DispatchEntry createNode(ClassInfo clazz) {
        // For classes the attributes are reordered before super.createNode, so the node is built
        // from the kernel order.
        if (clazz.isClass()) {
            ClassInfo other = findOverride(clazz);
            if (other != null) {
                // align the own slots with those of the kernel class
                KernelClassResolver metadata = getEnv().getSelectedMetadata();
                assert metadata != null;

                Slot [] os = other.getAttributes();
                Slot [] bs = clazz.getAttributes();

                mergeSlots(metadata, bs, os);
            }
        }

        DispatchEntry node = super.createNode(clazz);

        // For interfaces the slot comes from the kernel metadata size of the counterpart. setSlot
        // requires the slot to still be NONE, and TableLayout.assign later skips entries whose
        // slot is set.
        if (clazz.isInterface()) {
            // take the selector slot from the kernel metadata
            ClassInfo other = findOverride(clazz);
            if (other != null) {
                KernelClassResolver metadata = getEnv().getSelectedMetadata();
                assert metadata != null;
                SelectorEntry leaf = (SelectorEntry) node;
                leaf.setSlot(metadata.getSize(other));
            }
        }
        return node;
    }


    /**
     * Find the kernel counterpart of an annotation class of the same kind
     */
    private @Nullable ClassInfo findOverride(ClassInfo clazz) {
        // A counterpart exists only for annotation classes, only when metadata is selected, and
        // only when resolveClass finds a class of the same kind under the same name; in every
        // other case the result is null.
        if (clazz.isAnnotation()) {
            KernelMetadataOptimizer env = getEnv();
            KernelClassResolver metadata = env.getSelectedMetadata();
            if (metadata != null) {
                ClassName name = clazz.getName();
                ClassInfo other = metadata.resolveClass(name, false);
                if (other != null) {
                    if (clazz.getKind() == other.getKind()) {
                        if (clazz.isAnnotation()) {
                            return other;
                        }
                    }
                }
            }            
        }
        return null;
    }
    
    @Override
    protected DispatchSymbol [] filterEntries(ClassInfo clazz, DispatchSymbol [] table) {
        assert clazz.isClass();
        
        ClassInfo other = findOverride(clazz);
        if (other != null) {
            KernelMetadataOptimizer env = getEnv();
            KernelClassResolver metadata = env.getSelectedMetadata();
            assert metadata != null;
            // The virtual entries are ordered after the counterpart's getSuperClasses list;
            // classes without a counterpart get the inherited filtering.
            MethodDescriptor [] os = metadata.getSuperClasses(other);
            return mergeEntries(metadata, table, os);                
        }
        return super.filterEntries(clazz, table);
    }

    @Override
    protected MethodDescriptor [] getDescriptors(ClassInfo clazz) {
        assert clazz.isInterface();
        MethodDescriptor [] table = super.getDescriptors(clazz);
        ClassInfo other = findOverride(clazz);
        if (other != null) {
            KernelMetadataOptimizer env = getEnv();
            KernelClassResolver metadata = env.getSelectedMetadata();
            assert metadata != null;
            // The interface selectors come from the inherited lookup first and are then reordered
            // after the counterpart's getInterfaces list.
            MethodDescriptor [] os = metadata.getInterfaces(other);
            return mergeEntries(metadata, table, os);
        }
        return table;
    }
    

    /**
     * Validate and override
     */
    private void mergeSlots(KernelClassResolver metadata, Slot [] methods, Slot [] overridden) {
        // The clone keeps the original order while methods is rewritten in place: position i
        // receives the own slot whose owner matches the i-th kernel slot. For example, own [x, y,
        // z] and kernel [z, x, y] give [z, x, y].
        Slot [] table = methods.clone();
        final int count = table.length;
        boolean [] marks = new boolean [count];
        boolean hasErrors = false;
        int i = 0;
        int j = overridden.length;
        while (i < j) {
            FieldDescriptor a = overridden[i].getOwner();
            int k = ClassInfo.indexOfNamedItem(table, a);
            // A kernel slot with no own counterpart is reported, and the loop goes on so that
            // every such slot is reported.
            if (k == -1) {
                DirectiveBuilder directive = new DirectiveBuilder().add(metadata.getFormatName(), a);
                context.getErrorHandler().add(directive);
                hasErrors = true;
            }
            else {
                methods[i] = table[k];
                marks[k] = true;
            }
            ++i;
        }

        // Add warnings around unused slots
        i = 0;
        // Own slots that no kernel slot matched are reported as well.
        while (i < count) {
            if (marks[i] == false) {
                FieldDescriptor a = table[i].getOwner();
                DirectiveBuilder directive = new DirectiveBuilder().add3(metadata.getFormatName(), a);
                context.getErrorHandler().add(directive);
                hasErrors = true;
            }
            ++i;
        }
        
        // On any error the saved order is copied back, so methods ends up as it was before the
        // call.
        if (hasErrors) {            
            System.arraycopy(table, 0, methods, 0, count);
        }
    }

    
    /**
     * Validate and override
     */
    @SuppressWarnings("unchecked")
    private <T> T [] mergeEntries(KernelClassResolver metadata, T [] table, MethodDescriptor [] os) {
        // The clone keeps the runtime array type of table, so the cast on return gives an array of
        // the caller's type.
        Object [] copy = table.clone();
        final int count = table.length;
        boolean [] marks = new boolean [count];
        boolean hasErrors = false;

        final boolean isMethodDescriptor;
        MethodDescriptor [] mds = null;
        DispatchSymbol [] sms = null;
        
        // The element type decides the lookup: MethodDescriptor arrays are searched by descriptor,
        // DispatchSymbol arrays by their named owner.
        if (table instanceof MethodDescriptor[]) {
            isMethodDescriptor = true;
            mds = (MethodDescriptor []) table;
        }
        else {
            assert table instanceof DispatchSymbol[];
            isMethodDescriptor = false;
            sms = (DispatchSymbol[]) table;
        }

        MethodDescriptor a;

        int i = 0;
        int j = os.length;
        while (i < j) {
            a = os[i];
            int k;
            if (isMethodDescriptor) {
                assert mds != null;
                k = ClassInfo.indexOfDescriptor(mds, a);                    
            }
            else {
                assert sms != null;
                k = ClassInfo.indexOfNamedItem(sms, a);
            }
            
            // Unlike mergeSlots, the first kernel entry that is not found stops the loop without a
            // report, and the unused-entry check below is skipped.
            if (k == -1) {
                hasErrors = true;
                break;
            }
            else {
                copy[i] = table[k];
                marks[k] = true;
            }
            ++i;
        }

        // Any own entry left unmarked is reported and counts as an error, so a success means that
        // every entry was matched.
        if (hasErrors == false) {
            // Add warnings around unused methods
            i = 0;
            while (i < count) {
                if (marks[i] == false) {
                    Object member = table[i];
                    if (isMethodDescriptor) {
                        a = (MethodDescriptor) member;
                    }
                    else {
                        a = ((DispatchSymbol) member).getOwner();
                    }
                    hasErrors = true;

                    DirectiveBuilder directive = new DirectiveBuilder().add2(metadata.getFormatName(), a);
                    context.getErrorHandler().add(directive);
                }
                ++i;
            }
        }
        // On error the original array itself is returned, not the partly reordered copy.
        if (hasErrors) {
            copy = table;
        }
        return (T []) copy;
    }
}
