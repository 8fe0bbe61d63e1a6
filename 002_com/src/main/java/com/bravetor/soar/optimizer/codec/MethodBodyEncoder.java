/*
 * Rewrites a command's bytes according to the kind of reference it holds: the kernel parses the
 * reference and the image builder encodes it. remap stores the result on the command itself, and
 * encode can also be called directly.
 */
package com.bravetor.soar.optimizer.codec;

import LANVETO.lang.annotation.Marker;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.AbstractElfGenerator;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;

public class MethodBodyEncoder implements ImageBuilder.RefRemapper {
    private final AbstractElfGenerator kernel;
    private final ImageBuilder transformer;

    public MethodBodyEncoder(AbstractElfGenerator kernel_arg, ImageBuilder transformer_arg) {
        kernel=kernel_arg;
        transformer=transformer_arg;
    }

    @Override
    @Marker
    public Command remap(Command command) {
        command.bytes=encode(command,kernel,transformer);
        return command;
    }

    /**
     * Tests run in a fixed order and the first match wins: type, method, static, interface, then
     * virtual. Static refs encode as a field, interface refs as a field offset and virtual refs as
     * a method offset. Any other command keeps its current bytes.
     */
    public static byte[] encode(Command command, AbstractElfGenerator kernel_arg, ImageBuilder transformer_arg) {
        if (AbstractElfGenerator.isTypeRef(command)) {
            return transformer_arg.encodeType(kernel_arg.parseDescriptor(command));
        } else {
            if (AbstractElfGenerator.isMethodRef(command)) {
                return transformer_arg.encodeMethod(kernel_arg.parseMethodRef(command));
            } else {
                if (AbstractElfGenerator.isStaticRef(command)) {
                    return transformer_arg.encodeField(kernel_arg.parseFieldRef(command));
                } else {
                    if (AbstractElfGenerator.isInterfaceRef(command)) {
                        return transformer_arg.encodeFieldOffset(kernel_arg.parseFieldRef(command));
                    } else {
                        if (AbstractElfGenerator.isVirtualRef(command)) {
                            return transformer_arg.encodeMethodOffset(kernel_arg.parseMethodRef(command));
                        } else {
                            return command.bytes;
                        }
                    }
                }
            }
        }
    }
}
