/*
 * Adapts a ClassResolver to ProgramModel, so that a class not yet in the model is fetched from the
 * resolver instead. lookupMethod returns a registered class when hasMethod finds it; otherwise it
 * calls requireClass, which asks the resolver with the filter flag set and throws when nothing
 * comes back.
 */
package com.bravetor.soar.optimizer.layout;

import com.bravetor.soar.optimizer.DirectiveBuilder;
import com.bravetor.soar.optimizer.model.ClassInfo;
import com.bravetor.soar.optimizer.model.ProgramModel;
import com.bravetor.soar.optimizer.descriptor.ClassName;

public class ResolverAdapter extends ProgramModel {

    private final ClassResolver resolver;

    public ResolverAdapter(ClassResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public ClassInfo lookupMethod(ClassName className) {
        if (hasMethod(className)) {
            return getMethod(className);
        } else {
            return requireClass(className);
        }
    }

    public ClassInfo requireClass(ClassName owner) {
        ClassInfo clazz = resolver.resolveClass(owner, true);
        if (clazz == null) {
            throw new DirectiveBuilder().add(owner);
        }
        return clazz;
    }

    public ClassResolver getResolver() {
        return resolver;
    }

}
