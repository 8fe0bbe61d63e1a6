/*
 * Builds a dense table of Command refs indexed by integer ids for the resolved program.
 * computeIndices first gives every ref from the ProgramInfo a fresh sequential id. It then walks
 * the selected metadata to copy its ids onto matching resolved classes, arrays, symbols and slots
 * after checking that each pair agrees, and returns null if any check recorded an error. Next it
 * drains a worklist, seeded at construction with exported and annotation types, giving new ids to
 * each reachable class, member and relocation and queuing the types they mention. idsByRef,
 * refsById and nextId are the state every step updates.
 */
package com.bravetor.soar.optimizer.layout;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.KernelMetadataOptimizer;
import com.bravetor.soar.optimizer.allocation.OverrideAwareLoader;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;
import com.bravetor.soar.optimizer.descriptor.TypeDescriptor;
import com.bravetor.soar.optimizer.model.ClassEntry;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.DispatchSymbol;
import com.bravetor.soar.optimizer.model.Referenced;
import com.bravetor.soar.optimizer.model.ReferencedRelocation;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.model.Symbol;
import com.bravetor.soar.optimizer.model.TableReader;
import com.bravetor.symbol.OrderedSet;

import java.util.HashMap;

public class IndexAllocator {

    /**
     * Source of the selected metadata and of the error handler whose errors make computeIndices
     * return null.
     */
    private final KernelMetadataOptimizer session;
    /**
     * Resolved program whose refs, classes and symbols receive the ids.
     */
    private final ProgramInfo resolver;
    /**
     * Supplies the root dispatch list of annotation classes and the next target of virtual
     * dispatch symbols.
     */
    private final OverrideAwareLoader linker;
    /**
     * Types still to expand; computeIndices reads it by index while enqueueRoot appends to it, so
     * it grows during the walk.
     */
    private final OrderedSet<ReferenceDescriptor> worklist;
    /**
     * Reverse maps kept in step by assignIdIfNew, their only writer: a ref is a key here exactly
     * when its id is a key in refsById.
     */
    private final HashMap<Command, Integer> idsByRef;
    private final HashMap<Integer, Command> refsById;
    /**
     * One more than the highest id handed out so far; it is the next fresh id and, at the end, the
     * length of the result array.
     */
    private int nextId;

    public IndexAllocator(KernelMetadataOptimizer session, ProgramInfo resolver,
            OverrideAwareLoader linker) {
        this.session = session;
        this.linker = linker;
        this.resolver = resolver;
        worklist = new OrderedSet<ReferenceDescriptor>();
        idsByRef = new HashMap<Command, Integer>();
        refsById = new HashMap<Integer, Command>();
        // Runs last, after the collections exist, because it writes to worklist; a subclass
        // override would run before the subclass's own fields are set.
        seedWorklist();
    }

    /**
     * Does nothing when no metadata is selected, so no ids are merged and no errors are raised.
     */
    private void visitRefs() {
        final KernelClassResolver metadata = session.getSelectedMetadata();
        if (metadata == null) {
            return;
        }
        TableReader.Visitor visitor = new TableReader.Visitor() {
            /**
             * Verifies the consistency between the metadata class and the resolved one, then
             * merges their IDs.
             */
            @Override
            public void acceptMethod(ClassInfo classInfo) {
                // A class the resolver cannot find is recorded as an error and skipped; otherwise
                // checkClassPair decides whether the ids are merged.
                ClassName className = classInfo.getName();

                ClassInfo class2;
                try {
                    class2 = resolver.lookupMethod(className);
                } catch (DirectiveBuilder e) {
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add2(metadata.getFormatName(), className));
                    return;
                }

                if (!checkClassPair(class2, classInfo)) {
                    return;
                }

                mergeIds(classInfo, class2);
            }

            // Takes the id stored in the metadata's command for this array type and gives it to
            // the resolver's class entry for the same descriptor, unless that entry already has an
            // id; a failed lookup is recorded as an error.
            @Override
            public void acceptData(ArrayDescriptor descriptor) {
                Command command = metadata.resolveMethod(descriptor);
                assert command != null;

                int id = idOf(command);

                ClassEntry classRoot;
                try {
                    classRoot = resolver.getClassEntry(descriptor);
                } catch (DirectiveBuilder e) {
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add2(metadata.getFormatName(), descriptor));
                    return;
                }
                assignIdIfNew(classRoot.getRef(), id);
            }

            /**
             * Verifies the consistency between the metadata member and the resolved one, then
             * merges their IDs.
             */
            @Override
            public void acceptField(Symbol symbol) {
                // Looks up the resolved symbol by the metadata symbol's owner descriptor; a
                // missing one is an error, and a mismatch found by checkMemberPair skips the
                // merge.
                MethodDescriptor fieldRef = symbol.getOwner();

                Symbol dexField = resolver.findSymbol(fieldRef);
                if (dexField == null) {
                    String formatName = metadata.getFormatName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add(formatName, fieldRef));
                    return;
                }

                if (checkMemberPair(dexField, symbol)) {
                    mergeIds(symbol, dexField);
                }
            }

            // Applies three checks in order (same kind, annotation in metadata implies annotation
            // when resolved, same shape) and records only the first failure.
            private boolean checkClassPair(ClassInfo dexClass, ClassInfo realClass) {
                ClassInfo.Kind dexType = dexClass.getKind();
                ClassInfo.Kind realType = realClass.getKind();
                if (!dexType.equals(realType)) {
                    String formatName = metadata.getFormatName();
                    ClassName className = realClass.getName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add(formatName, className, realType, dexType));
                    return false;
                }

                if (realClass.isAnnotation() && !dexClass.isAnnotation()) {
                    String formatName = metadata.getFormatName();
                    ClassName className = realClass.getName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add(formatName, className));
                    return false;
                }

                if (!dexClass.isSameShape(realClass)) {
                    String formatName = metadata.getFormatName();
                    ClassName className = realClass.getName();
                    session.getErrorHandler().add(new DirectiveBuilder().add3(formatName,
                            className));
                    return false;
                }

                return true;
            }

            // A metadata member that is virtual must also be virtual when resolved, though not the
            // reverse; static must match both ways.
            private boolean checkMemberPair(Symbol dexSymbol, Symbol realSymbol) {
                MethodDescriptor fieldRef = realSymbol.getOwner();
                boolean dexIsVirtual = dexSymbol.isVirtual();
                boolean realIsVirtual = realSymbol.isVirtual();
                if (realIsVirtual && !dexIsVirtual) {
                    String formatName = metadata.getFormatName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add3(formatName, fieldRef));
                    return false;
                }

                boolean dexIsStatic = dexSymbol.isStatic();
                boolean realIsStatic = realSymbol.isStatic();
                if (dexIsStatic != realIsStatic) {
                    String formatName = metadata.getFormatName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add(formatName, fieldRef, realIsStatic,
                                    dexIsStatic));
                    return false;
                }

                // Here both symbols must be DispatchSymbol instances or the casts throw
                // ClassCastException; their dispatch states are then compared with
                // sameDispatchState.
                if (dexIsVirtual && !dexIsStatic) {
                    DispatchSymbol dexVirtual = (DispatchSymbol) dexSymbol;
                    DispatchSymbol realVirtual = (DispatchSymbol) realSymbol;
                    DispatchSymbol.DispatchState dexType = dexVirtual.getDispatch();
                    DispatchSymbol.DispatchState realType = realVirtual.getDispatch();
                    if (!sameDispatchState(dexType, realType)) {
                        String formatName = metadata.getFormatName();
                        session.getErrorHandler().add(
                                new DirectiveBuilder().add(formatName, fieldRef, dexType, realType));
                        return false;
                    }
                }

                return true;
            }

            private boolean sameDispatchState(@LANVETO.lang.annotation.Nullable DispatchSymbol.DispatchState first,
                    @LANVETO.lang.annotation.Nullable DispatchSymbol.DispatchState second) {
                // Null-safe equality: two nulls match, a null against a value does not, and
                // otherwise equals decides.
                return first == second || ((first != null) && first.equals(second));
            }

            // Only slots with a relocation take part; the slot itself is cast to
            // ReferencedRelocation for the merge, and a slot marked required in metadata needs a
            // required resolved counterpart.
            @Override
            public void acceptSlot(Slot slot) {
                if (!slot.hasRelocation()) {
                    return;
                }

                FieldDescriptor slotRef = slot.getOwner();
                ReferencedRelocation dexSlot = (ReferencedRelocation) resolver
                        .findRelocationInMethod(slotRef);
                if (dexSlot == null) {
                    String formatName = metadata.getFormatName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add(formatName, slotRef));
                    return;
                }
                if (slot.isRequired() && !dexSlot.isRequired()) {
                    String formatName = metadata.getFormatName();
                    session.getErrorHandler().add(
                            new DirectiveBuilder().add2(formatName, slotRef));
                    return;
                }

                mergeIds((ReferencedRelocation) slot, dexSlot);
            }
        };

        // Both passes share one visitor, so errors from either accumulate in the session error
        // handler that computeIndices checks afterwards.
        metadata.visitEntries(visitor, true);
        metadata.visitAll(visitor);
    }

    /**
     * Returns null when the metadata checks recorded errors; otherwise an array whose element i is
     * the ref holding id i.
     */
    @LANVETO.lang.annotation.Nullable
    public Command[] computeIndices() {
        Command[] result;

        // Every program ref gets a fresh id first, in the order getRefs returns them, except those
        // that assignIdIfNew filters out.
        for (Command ref : resolver.getRefs()) {
            assignId(ref);
        }

        visitRefs();
        if (session.getErrorHandler().hasErrors()) {
            return null;
        }

        // size is re-read on each pass, so descriptors appended by enqueueRoot while expanding are
        // handled in the same loop.
        OrderedSet<ReferenceDescriptor> list = worklist;
        for (int i = 0; i < list.size(); ++i) {
            ReferenceDescriptor descriptor = list.get(i);
            assert descriptor != null;

            if (descriptor.isArray()) {
                enqueueDescriptor((ArrayDescriptor) descriptor);
            } else {
                enqueueClass((ClassName) descriptor);
            }
        }

        // Example: handing out ids 0, 1 and 2 leaves nextId at 3, so the array has three slots;
        // the assert requires that no id in that range was skipped.
        int count = nextId;
        result = new Command[count];
        for (int i = 0; i < count; ++i) {
            Command ref = refsById.get(new Integer(i));
            assert ref != null;

            result[i] = ref;
        }

        return result;
    }

    /**
     * Exported class entries go straight into the worklist; annotation classes go through
     * enqueueRoot, which drops null and primitive types.
     */
    protected void seedWorklist() {
        for (ClassEntry entry : resolver.getClassEntries()) {
            if (entry.isExported()) {
                worklist.add(entry.getTypeRef());
            }
        }

        for (ClassInfo classInfo : resolver.getMethods()) {
            if (classInfo.isAnnotation()) {
                enqueueRoot(classInfo.getName());
            }
        }
    }

    /**
     * Null and primitive types are ignored; anything else must be a ReferenceDescriptor or the
     * cast fails.
     */
    protected void enqueueRoot(@LANVETO.lang.annotation.Nullable TypeDescriptor type) {
        if (type == null) {
            return;
        }

        if (type.isPrimitive()) {
            return;
        }

        worklist.add((ReferenceDescriptor) type);
    }

    /**
     * The target keeps any id it already has; otherwise it takes the source's id, which may lie
     * above nextId and then raises it.
     */
    private void mergeIds(Referenced source, Referenced target) {
        int id = idOf(source.getRef());
        assignIdIfNew(target.getRef(), id);
    }

    /**
     * The id comes from the ref's own type field, not from idsByRef, so merges copy the ids
     * carried by the metadata commands.
     */
    private int idOf(Command ref) {
        return ref.type;
    }

    /**
     * Claims the array type's class entry and, for arrays with reference elements, queues the
     * element type.
     */
    private void enqueueDescriptor(ArrayDescriptor descriptor) {
        Referenced entry = resolver.getClassEntry(descriptor);
        claimReferenced(entry);

        if (descriptor.isReferenceElement()) {
            TypeDescriptor elementRef = descriptor.getClassElement();
            enqueueRoot(elementRef);
        }
    }

    /**
     * A class that already had an id, or whose ref is filtered out, is not expanded again;
     * otherwise its superclass, interfaces and member types are queued.
     */
    private void enqueueClass(ClassName className) {
        ClassInfo info = resolver.getMethod(className);
        if (!claimReferenced(info)) {
            return;
        }

        ClassInfo defMethod = resolver.getMethod(className);
        enqueueRoot(defMethod.getSuperClass());

        for (ClassName interfaceName : defMethod.getInterfaces()) {
            enqueueRoot(interfaceName);
        }

        // Only virtual fields and methods pull in their types: the dispatched ones that are not
        // static, and the static ones among the others.
        for (DispatchSymbol field : info.getFields()) {
            if (!field.isVirtual()) {
                continue;
            }
            enqueueDispatch(field);
        }

        for (Symbol method : info.getMethods()) {
            if (!method.isVirtual()) {
                continue;
            }
            enqueueSymbol(method);
        }

        // Only required properties are claimed and have their types queued.
        for (ReferencedRelocation property : info.getProperties()) {
            if (!property.isRequired()) {
                continue;
            }
            enqueueRelocation(property);
        }

        // Classes that are both annotations and isClass also queue every attribute's type and
        // claim each dispatch in the linker's root operands, which may be null.
        if (info.isAnnotation() && info.isClass()) {
            for (Slot attribute : info.getAttributes()) {
                enqueueSlot(attribute);
            }

            DispatchSymbol[] dispatches = linker.getRoot(info).operands;
            if (dispatches != null) {
                for (DispatchSymbol dispatch : dispatches) {
                    enqueueDispatch(dispatch);
                }
            }
        }
    }

    /**
     * The symbol is always claimed; for virtual symbols the linker's next target, when present, is
     * claimed too.
     */
    private void enqueueDispatch(DispatchSymbol symbol) {
        enqueueSymbol(symbol);
        if (!symbol.isVirtual()) {
            return;
        }
        DispatchSymbol aux = linker.nextTarget(symbol);
        if (aux != null) {
            enqueueSymbol(aux);
        }
    }

    /**
     * Claims the symbol and queues its owner type, each parameter type and the return type;
     * primitive ones are dropped by enqueueRoot.
     */
    private void enqueueSymbol(Symbol symbol) {
        claimReferenced(symbol);

        MethodDescriptor dexMethod = symbol.getOwner();
        enqueueRoot(dexMethod.getOwner());
        for (TypeDescriptor type : dexMethod.getParameterTypes()) {
            enqueueRoot(type);
        }

        TypeDescriptor retType = dexMethod.getReturnType();
        enqueueRoot(retType);
    }

    private void enqueueRelocation(ReferencedRelocation relocation) {
        claimReferenced(relocation);
        enqueueSlot(relocation);
    }

    /**
     * Queues only the declared type of the slot's owner; the slot itself gets no id here.
     */
    private void enqueueSlot(Slot slot) {
        enqueueRoot(slot.getOwner().getType());
    }

    /**
     * Fresh ids come from nextId, so claims hand out ids in call order.
     */
    private boolean claimReferenced(Referenced referenced) {
        return assignId(referenced.getRef());
    }

    private boolean assignId(Command ref) {
        return assignIdIfNew(ref, nextId);
    }

    /**
     * Refs that are not size zero and have no owner never get an id. Returns true only when the
     * ref is newly recorded.
     */
    private boolean assignIdIfNew(Command ref, int id) {
        if (!ref.isSizeZero() && ref.owner == null) {
            return false;
        }

        if (idsByRef.get(ref) == null) {
            // Example: with nextId at 5, id 9 raises it to 10, while id 2 leaves it at 5.
            if (nextId <= id) {
                nextId = id + 1;
            }

            Integer boxedId = new Integer(id);
            idsByRef.put(ref, boxedId);
            Command oldRef = refsById.put(boxedId, ref);
            // Two refs must never hold the same id.
            assert oldRef == null;
            return true;
        }

        return false;
    }
}
