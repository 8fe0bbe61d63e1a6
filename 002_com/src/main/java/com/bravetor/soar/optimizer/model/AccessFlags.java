/*
 * Bit masks for class and member modifiers as in the JVM class-file format; SYNCHRONIZED and SUPER
 * share 0x0020, so which applies depends on whether the flags belong to a method or a class.
 */
package com.bravetor.soar.optimizer.model;

public interface AccessFlags {

    int PUBLIC = 0x0001;
    int PRIVATE = 0x0002;
    int PROTECTED = 0x0004;
    int STATIC = 0x0008;
    int FINAL = 0x0010;
    int SYNCHRONIZED = 0x0020;
    int SUPER = 0x0020;
    int BRIDGE = 0x0040;
    int VARARGS = 0x0080;
    int NATIVE = 0x0100;
    int INTERFACE = 0x0200;
    int ABSTRACT = 0x0400;
    int STRICT = 0x0800;
    int ANNOTATION = 0x2000;
    int ENUM = 0x4000;
    int MODULE = 0x8000;
}
