/*
 * Implements the remapper as a no-op that hands back each command with its bytes untouched.
 */
package com.bravetor.soar.optimizer.codec;

import LANVETO.lang.annotation.Marker;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.codegen.ImageBuilder;

public class IdentityTransformer implements ImageBuilder.RefRemapper {
    @Override
    @Marker
    public Command remap(Command command) {
        return command;
    }
}
