/*
 * A symbol that also carries the class names it may dispatch to and an optional DispatchState.
 * DispatchState has three ordered kinds: 0 holds no target, 1 holds exactly one target class, and
 * 2 is a conflict with no target. merge only ever moves a state upward and reports whether it
 * changed, so repeated merging settles once nothing changes.
 */
package com.bravetor.soar.optimizer.model;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;

public class DispatchSymbol extends Symbol {

    public static class DispatchState {

        /**
         * Shared conflict state: kind 2 with no target.
         */
        public static DispatchState CONFLICT = new DispatchState(2, null);
        private int kind;
        @Nullable
        private ClassName target;

        public DispatchState(int kind, @Nullable ClassName target) {
            this.kind = kind;
            this.target = target;
        }

        public int getKind() {
            return kind;
        }

        @Nullable public ClassName getTarget() {
            return target;
        }

        /**
         * Joins other into this state and returns true only when this state changed. Kind 2
         * absorbs everything and a kind-0 other adds nothing; a kind-1 other either fills a kind-0
         * state or, when its target differs, turns this state into kind 2. Example: this kind 1
         * target A merged with kind 1 target B becomes kind 2 with null target and returns true,
         * while A with A returns false.
         */
        public boolean merge(DispatchState other) {
            int thisKind = this.kind;
            int otherKind = other.kind;

            if ((thisKind == 2) || (otherKind == 0)) {
                return false;
            }

            if (otherKind == 2) {
                this.kind = 2;
                this.target = null;
                return true;
            }

            assert (otherKind == 1);
            ClassName otherTarget = other.target;
            assert otherTarget != null;
            if (thisKind == 0) {
                this.kind = 1;
                this.target = otherTarget;
                return true;
            }

            assert (thisKind == 1);
            if (!otherTarget.equals(this.target)) {
                this.kind = 2;
                this.target = null;
                return true;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Combines the target hash and then the kind with multiplier 31, with a null target
            // counting as 0; CONFLICT hashes to 31*31 + 2 = 963. Because merge changes both
            // fields, a state's hash changes after a successful merge.
            int prime = 31;
            int result = 1;
            ClassName _target = this.target;
            result = (prime * result) + ((_target == null) ? 0 : _target.hashCode());
            result = (prime * result) + this.kind;
            return result;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof DispatchState))
                return false;
            DispatchState other = (DispatchState) obj;
            ClassName _target = this.target;
            ClassName otherTarget = other.target;
            if (_target == null) {
                if (otherTarget != null)
                    return false;
            } else if (otherTarget == null)
                return false;
            else if (!_target.equals(otherTarget))
                return false;
            if (this.kind != other.kind)
                return false;
            return true;
        }
    }

    /**
     * Class names this symbol may dispatch to, returned as stored without copying.
     */
    private final ClassName[] targets;
    @Nullable private final DispatchState dispatch;

    public DispatchSymbol(MemberDescriptor owner, int modifiers, Command ref, ClassName[] targets, Kind kind, @Nullable DispatchState dispatch) {
        super(owner, modifiers, ref, kind);
        this.targets = targets;
        this.dispatch = dispatch;
    }

    public ClassName[] getTargets() {
        return this.targets;
    }

    @Nullable
    public DispatchState getDispatch() {
        return this.dispatch;
    }

    public boolean hasDispatch() {
        return (this.dispatch != null);
    }

    /**
     * Here every non-static member counts as virtual, whereas the base Symbol returns isStatic.
     */
    @Override
    public boolean isVirtual() {
        return !isStatic();
    }

    @Override
    public boolean isUnresolved() {
        return false;
    }
}
