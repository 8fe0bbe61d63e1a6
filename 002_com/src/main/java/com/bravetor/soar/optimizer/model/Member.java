/*
 * Base for model members: a member descriptor plus raw access-flag bits tested against the
 * AccessFlags masks. For example, modifiers 0x0009 make isPublic and isStatic true. With none of
 * PUBLIC, PRIVATE or PROTECTED set, isPackagePrivate is true.
 */
package com.bravetor.soar.optimizer.model;

import com.bravetor.soar.optimizer.descriptor.MemberDescriptor;

public class Member {

    protected final MemberDescriptor owner;
    protected final int modifiers;

    public Member(MemberDescriptor owner, int modifiers) {
        this.owner = owner;
        this.modifiers = modifiers;
    }

    public boolean isStatic() {
        return (this.modifiers & AccessFlags.STATIC) != 0;
    }

    public boolean isAnnotation() {
        return (this.modifiers & AccessFlags.ANNOTATION) != 0;
    }

    public boolean isPrivate() {
        return (this.modifiers & AccessFlags.PRIVATE) != 0;
    }

    public boolean isProtected() {
        return (this.modifiers & AccessFlags.PROTECTED) != 0;
    }

    public boolean isPublic() {
        return (this.modifiers & AccessFlags.PUBLIC) != 0;
    }

    public boolean isPackagePrivate() {
        return !this.isPublic() && !this.isPrivate() && !this.isProtected();
    }

    public int getModifiers() {
        return this.modifiers;
    }

    public MemberDescriptor getOwner() {
        return this.owner;
    }
}
