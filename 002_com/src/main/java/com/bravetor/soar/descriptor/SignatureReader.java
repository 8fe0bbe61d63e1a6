/*
 * Walks a JVM type descriptor, either one field type or a parenthesised method signature, and
 * reports each type it meets to visit callbacks that subclasses implement. Class names inside
 * L...; are registered in the symbol converter and passed to the callbacks as its symbol type S. A
 * method signature yields visitStart, visitParameterStart, one callback per parameter,
 * visitReturnStart, one for the return type, then visitEnd. The byte and char readers run in
 * parallel and must change together. An unknown type character throws AssertionError, and an
 * unterminated name runs past the array.
 */
package com.bravetor.soar.descriptor;

import static com.bravetor.soar.descriptor.ValueTypes.*;

import com.bravetor.symbol.SymbolConverter;

public abstract class SignatureReader<S> implements SignatureChars {
    private final SymbolConverter<S> nameTable;

    /**
     * Construct a reader for an arbitrary descriptor
     * @param nameTable the table in which class names of the signature are registered
     */
    public SignatureReader(SymbolConverter<S> nameTable) {
        super();
        this.nameTable = nameTable;
    }

    /**
     * An empty descriptor is ignored without any callback. Otherwise a leading '(' selects the
     * method reader, and anything else selects the single field type reader.
     */
    public void readDescriptor(byte[] bytes) {
        final byte typeCode;
        try {
            typeCode = bytes[0];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return;
        }
        if (typeCode == PARAMS_START_CHAR) {
            readMethodSignature(bytes);
        } else {
            readFieldType(bytes);
        }
    }

    public void readDescriptor(char[] chars) {
        final char typeCode;
        try {
            typeCode = chars[0];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return;
        }
        if (typeCode == PARAMS_START_CHAR) {
            readMethodSignature(chars);
        } else {
            readFieldType(chars);
        }
    }

    /**
     * The assertion checks that the type uses the whole array, so trailing characters are caught
     * only when assertions are enabled.
     */
    public void readFieldType(byte[] bytes) {
        visitStart();
        final int iEnd = readType(bytes, 0);
        visitEnd();
        assert(iEnd == bytes.length);
    }

    public void readFieldType(char[] chars) {
        visitStart();
        final int iEnd = readType(chars, 0);
        visitEnd();
        assert (iEnd == chars.length);
    }

    public void readMethodSignature(byte[] bytes) {
        visitStart();
        /*
         * First extract the parameters until the closing parenthesis.
         */
        assert(bytes[0] == PARAMS_START_CHAR);
        // Index 1 is the first parameter character, just past '('.
        int iPos = 1;
        visitParameterStart();
        // Each readType call consumes one whole parameter and returns the next index, until ')'
        // stops the loop. For (I[JLjava/lang/String;)V the calls return 2, 4 and 22, and ')' sits
        // at 22.
        for (;;) {
            final byte lastChar = bytes[iPos];
            if (lastChar == PARAMS_END_CHAR) {
                break;
            } else {
                iPos = readType(bytes, iPos);
            }
        }
        visitReturnStart();
        // The return type starts just after ')'. In the example, 'V' at 23 returns 24, which
        // equals the length.
        iPos = readType(bytes, iPos + 1);
        visitEnd();
        assert(iPos == bytes.length);
    }

    public void readMethodSignature(char[] chars) {
        visitStart();
        /*
         * First extract the parameters until the closing parenthesis.
         */
        assert(chars[0] == PARAMS_START_CHAR);
        int iPos = 1;
        visitParameterStart();
        for (;;) {
            final char lastChar = chars[iPos];
            if (lastChar == PARAMS_END_CHAR) {
                break;
            } else {
                iPos = readType(chars, iPos);
            }
        }
        visitReturnStart();
        iPos = readType(chars, iPos + 1);
        visitEnd();
        assert(iPos == chars.length);
    }

    /*
     * Reads one type starting at iPos and returns the index just after it.
     */
    private int readType(byte[] bytes, int iPos) {
        // Dispatches on the first character: '[' means an array, 'L' a class type, and anything
        // else a base type.
        final byte typeCode = bytes[iPos];
        if (typeCode == ARRAY_CHAR) {
            int dims = 0;
            int iMax = iPos;
            do {
                ++dims;
                ++iMax;
            } while (bytes[iMax] == ARRAY_CHAR);
            final byte elemCode = bytes[iMax];
            if (elemCode == OBJECT_CHAR) {
                final int iName = iMax + 1;
                // The scan starts on the 'L' itself, which is not ';', and stops on the closing
                // ';'.
                while (bytes[iMax] != END_CLASS_CHAR) {
                    ++iMax;
                }
                final S className;
                // The name range runs from just after 'L' to the ';' index, so it excludes the
                // brackets, 'L' and ';'. For [Ljava/lang/String; that is iName 2 and iMax 18.
                className = nameTable.addSymbol(bytes, iName, iMax);
                assert(className != null);
                visitArrayClass(dims, className);
            } else {
                final byte baseCode = typeCodeOf(elemCode);
                visitArrayPrimitive(dims, baseCode);
            }
            iPos = iMax;
        } else if (typeCode == OBJECT_CHAR) {
            int iMax = iPos + 1;
            while (bytes[iMax] != END_CLASS_CHAR) {
                ++iMax;
            }
            final S className;
            className = nameTable.addSymbol(bytes, iPos + 1, iMax);
            visitClassType(className);
            iPos = iMax;
        } else {
            final byte baseCode;
            baseCode = typeCodeOf(typeCode);
            visitBaseType(baseCode);
        }
        return iPos + 1;
    }

    /**
     * Mirrors the byte version step for step, so a change to either must be made in both.
     */
    private int readType(char[] chars, int iPos) {
        final char typeCode = chars[iPos];
        if (typeCode == ARRAY_CHAR) {
            int dims = 0;
            int iMax = iPos;
            do {
                ++dims;
                ++iMax;
            } while (chars[iMax] == ARRAY_CHAR);
            final char elemCode = chars[iMax];
            if (elemCode == OBJECT_CHAR) {
                final int iName = iMax + 1;
                while (chars[iMax] != END_CLASS_CHAR) {
                    ++iMax;
                }
                final S className;
                className = nameTable.addSymbol(chars, iName, iMax);
                assert(className != null);
                visitArrayClass(dims, className);
            } else {
                final byte baseCode = typeCodeOf(elemCode);
                visitArrayPrimitive(dims, baseCode);
            }
            iPos = iMax;
        } else if (typeCode == OBJECT_CHAR) {
            int iMax = iPos + 1;
            while (chars[iMax] != END_CLASS_CHAR) {
                ++iMax;
            }
            final S className;
            className = nameTable.addSymbol(chars, iPos + 1, iMax);
            visitClassType(className);
            iPos = iMax;
        } else {
            final byte baseCode;
            baseCode = typeCodeOf(typeCode);
            visitBaseType(baseCode);
        }
        return iPos + 1;
    }

    /**
     * Both array overloads read only the first element, so an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte typeCodeOf(byte[] typeChars) {
        return typeCodeOf(typeChars[0]);
    }

    public static byte typeCodeOf(char[] typeChars) {
        return typeCodeOf(typeChars[0]);
    }

    /**
     * Maps a descriptor character to its ValueTypes code, with 'L' and '[' both giving
     * OBJECT_TYPE. Any other character, ')' included, throws AssertionError explicitly, so this
     * happens even with assertions disabled.
     */
    public static byte typeCodeOf(byte typeChar) {
        final byte type;
        switch (typeChar) {
            case BOOLEAN_CHAR:
                type = BOOLEAN_TYPE;
                break;
            case BYTE_CHAR:
                type = BYTE_TYPE;
                break;
            case SHORT_CHAR:
                type = SHORT_TYPE;
                break;
            case CHAR_CHAR:
                type = CHAR_TYPE;
                break;
            case INT_CHAR:
                type = INT_TYPE;
                break;
            case FLOAT_CHAR:
                type = FLOAT_TYPE;
                break;
            case LONG_CHAR:
                type = LONG_TYPE;
                break;
            case DOUBLE_CHAR:
                type = DOUBLE_TYPE;
                break;
            case VOID_CHAR:
                type = VOID_TYPE;
                break;
            case OBJECT_CHAR:
            case ARRAY_CHAR:
                type = OBJECT_TYPE;
                break;
            default:
                throw new AssertionError();
        }
        return type;
    }

    public static byte typeCodeOf(char typeChar) {
        final byte type;
        switch (typeChar) {
            case BOOLEAN_CHAR:
                type = BOOLEAN_TYPE;
                break;
            case BYTE_CHAR:
                type = BYTE_TYPE;
                break;
            case SHORT_CHAR:
                type = SHORT_TYPE;
                break;
            case CHAR_CHAR:
                type = CHAR_TYPE;
                break;
            case INT_CHAR:
                type = INT_TYPE;
                break;
            case FLOAT_CHAR:
                type = FLOAT_TYPE;
                break;
            case LONG_CHAR:
                type = LONG_TYPE;
                break;
            case DOUBLE_CHAR:
                type = DOUBLE_TYPE;
                break;
            case VOID_CHAR:
                type = VOID_TYPE;
                break;
            case OBJECT_CHAR:
            case ARRAY_CHAR:
                type = OBJECT_TYPE;
                break;
            default:
                throw new AssertionError();
        }
        return type;
    }
    /**
     * Called in descriptor order. visitBaseType receives the type's ValueTypes code, and
     * visitArrayPrimitive receives the element's code along with the dimension count.
     */
    protected abstract void visitParameterStart();
    protected abstract void visitReturnStart();
    protected abstract void visitBaseType(int typeCode);
    protected abstract void visitClassType(S type);

    protected abstract void visitArrayPrimitive(int dimCount, int elemTypeCode);

    protected abstract void visitArrayClass(int dimCount, S elemType);

    /**
     * Optional hooks that each reader calls first and last; by default they do nothing.
     */
    protected void visitStart() {
        /* Do nothing */
    }

    protected void visitEnd() {
        /* Do nothing */
    }
}
