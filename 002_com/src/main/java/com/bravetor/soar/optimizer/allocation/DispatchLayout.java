package com.bravetor.soar.optimizer.allocation;

import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.classfile.LocalVariable;
import com.bravetor.soar.optimizer.descriptor.ClassName;

public class DispatchLayout {
    private final Linker layout;

    private final FrameLayout table;

    public DispatchLayout(Linker owner, ClassInfo object) {
        this.layout = owner;
        this.table = owner.getRoot(object);
    }

    public int getTotalSize() {
        return table.getTotalSize();
    }

    public int getBase() {
        return table.getBase();
    }

    public int getEndOffset() {
        return table.getEndOffset();
    }

    public int getLastTempOffset() {
        return table.getLastTempOffset();
    }

    /**
     * Offset of a local relative to the last temp offset of the table:
     * locals tagged 3 count downwards from it, all others upwards.
     */
    public int slotOf(LocalVariable local) {
        int v = baseSlot(local);

        // shift register index by (+/-) adjustment
        return local.getValue().getModifiers() == 3
                ? table.getLastTempOffset() - v
                : v + table.getLastTempOffset();
    }

    /**
     * Looks up the root layout of the local's type, so that type must be a ClassName.
     */
    private int baseSlot(LocalVariable local) {
        Linker layout = this.layout;
        FrameLayout root = layout.rootOfRef((ClassName) local.getType());
        return root.slotOf(local.getValue());
    }
}
