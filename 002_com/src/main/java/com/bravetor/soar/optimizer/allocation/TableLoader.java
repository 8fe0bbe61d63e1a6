/*
 * Runs the common linking first, then takes each "Class.member" name from ExtendedClassNameList
 * and patches the emitted reference of that member with the member's slot offset in its class's
 * root layout.
 */
package com.bravetor.soar.optimizer.allocation;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.classnames.ExtendedClassNameList;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.codegen.CodeEmitter;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.model.Slot;
import com.bravetor.soar.optimizer.descriptor.ClassName;

/**
 * Linker that, after the common linking, stores the slot offset of each
 * listed "Class.member" name into the reference emitted for that member.
 */
public class TableLoader extends Linker {
    public TableLoader(AbstractElfGenerator env, ProgramModel program, CodeEmitter output) {
        super(env, program, output);
    }

    @Override
    public void link() {
        super.link();

        // resolve each listed "Class.member" name to its slot
        ExtendedClassNameList extensions = new ExtendedClassNameList();
        for (String name : extensions.getLibraryNames()) {
            Slot property = null;
            ClassInfo clazz;
            try {
                int i = name.indexOf('.');
                String cname = name.substring(0, i);
                ClassName className = this.context.splitPackageName(cname.getBytes(), 0, cname.length());
                clazz = getProgram().getMethod(className);

                String pname = name.substring(i + 1, name.length());
                byte[] rawName = this.context.toBytes(pname);

                // The slot whose owner name matches the member part is taken as the property.
                for (Slot slot : clazz.getAttributes()) {
                    byte[] sname = slot.getOwner().getName();
                    if (sname == rawName) {
                        property = slot;
                        break;
                    }
                }

                assert property != null;
            } catch (IndexOutOfBoundsException failed) {
                throw new AssertionError();
            }

            FrameLayout root = getRoot(clazz);
            Command command = output.findRefFor(property.getOwner());
            // The reference's type is set to the slot offset and the reference is marked unlinked,
            // which makes it carry the offset.
            command.type = root.slotOf(property);
            command.markUnlinked();

        }
    }
}
