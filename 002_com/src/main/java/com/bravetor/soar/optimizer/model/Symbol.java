/*
 * A method symbol: Member modifiers plus the Command it refers to, a Kind classifying it, and
 * Bounds attached once through setInfo. Kind subclasses each report one KindType. NoneKind and
 * EmptyKind are shared singletons, while DirectSubcallKind carries an index and a target
 * MethodDescriptor. getOwner casts the stored descriptor to MethodDescriptor, so a symbol built
 * with another descriptor type fails there with ClassCastException.
 */
package com.bravetor.soar.optimizer.model;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;

public class Symbol extends Member implements Referenced {

    /**
     * Start, end and size values attached to a symbol through setInfo; they cannot change after
     * construction.
     */
    public static class Bounds {

        private final int start;
        private final int end;
        private final int size;

        public Bounds(final int start, final int end, final int size) {
            this.start = start;
            this.end = end;
            this.size = size;
        }

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }

        public int getSize() {
            return this.size;
        }
    }

    private final Command ref;
    private final Kind kind;
    @Nullable
    private Bounds info;

    public Symbol(MemberDescriptor owner, int modifiers, Command ref, Kind kind) {
        super(owner, modifiers);
        this.ref = ref;
        this.kind = kind;
    }

    @Override
    public MethodDescriptor getOwner() {
        return (MethodDescriptor) super.getOwner();
    }

    /**
     * These tests read the modifier bits with the same AccessFlags masks that Member uses.
     */
    public boolean isNative() {
        return (this.modifiers & AccessFlags.NATIVE) != 0;
    }

    public boolean isAbstract() {
        return (this.modifiers & AccessFlags.ABSTRACT) != 0;
    }

    public boolean isFinal() {
        return (this.modifiers & AccessFlags.FINAL) != 0;
    }

    public boolean isSynchronized() {
        return (this.modifiers & AccessFlags.SYNCHRONIZED) != 0;
    }

    /**
     * A member read without dispatch targets is called directly; a static one is kept in the
     * kernel's symbol list like the dispatched ones (AbstractMethodError's thrower fills the table
     * slots of abstract methods). Any other virtual member is a DispatchSymbol.
     */
    public boolean isVirtual() {
        return isStatic();
    }

    /**
     * A symbol read without dispatch targets cannot be used as a method; DispatchSymbol is resolved.
     */
    public boolean isUnresolved() {
        return true;
    }

    @Override
    public Command getRef() {
        return this.ref;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * Bounds may be set only once; a second call trips the assertion when assertions are enabled.
     */
    public void setInfo(Bounds info) {
        assert this.info == null;
        this.info = info;
    }

    /**
     * setInfo must run first; the assertion guards against reading bounds that were never set.
     */
    public Bounds getInfo() {
        Bounds info = this.info;
        assert info != null;
        return info;
    }

    /**
     * Each concrete subclass reports exactly one KindType value.
     */
    public static abstract class Kind {

        public abstract KindType getType();

        public enum KindType {
            NONE, DIRECT_SUBCALL_NO_ARGS, EMPTY
        }
    }

    public static class NoneKind extends Kind {

        @Override
        public KindType getType() {
            return KindType.NONE;
        }

        /**
         * Shared stateless instance, so NoneKind needs no further allocation.
         */
        public static final NoneKind INSTANCE = new NoneKind();
    }

    public static class EmptyKind extends Kind {
        @Override
        public KindType getType() {
            return KindType.EMPTY;
        }

        public static final EmptyKind INSTANCE = new EmptyKind();
    }

    /**
     * Kind reporting DIRECT_SUBCALL_NO_ARGS, holding an index and the MethodDescriptor of its
     * target.
     */
    public static class DirectSubcallKind extends Kind {

        private final int index;
        private final MethodDescriptor target;

        public DirectSubcallKind(int index, MethodDescriptor target) {
            this.index = index;
            this.target = target;
        }

        public MethodDescriptor getTarget() {
            return target;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public KindType getType() {
            return KindType.DIRECT_SUBCALL_NO_ARGS;
        }
    }
}
