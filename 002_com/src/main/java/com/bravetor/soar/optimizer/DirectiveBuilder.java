/*
 * Builds one report in the SOAR-O category. Each builder method stores a kind constant from
 * OperationKind and the matching string arguments in the inherited kind and arguments fields, then
 * returns this so calls can chain. Every builder replaces the kind and arguments of any earlier
 * call, so only the last one counts. The enabled, debug and priority flags persist across calls
 * and change only in the few builders that set them; isError reports enabled and isWarning reports
 * debug. Descriptor arguments are stored as their type strings, and templates come from
 * ErrorMessages.MESSAGES.
 */
package com.bravetor.soar.optimizer;

import LANVETO.lang.annotation.Nullable;

import com.fenreren.product.error.ReportableError;
import com.bravetor.soar.descriptor.Latin1Buffer;
import com.bravetor.soar.optimizer.model.ClassInfo.Kind;
import com.bravetor.soar.optimizer.model.DispatchSymbol.DispatchState;
import com.bravetor.soar.optimizer.descriptor.ArrayDescriptor;
import com.bravetor.soar.optimizer.descriptor.ClassName;
import com.bravetor.soar.optimizer.descriptor.FieldDescriptor;
import com.bravetor.soar.optimizer.descriptor.MethodDescriptor;
import com.bravetor.soar.optimizer.descriptor.ReferenceDescriptor;

/**
 * SOAR-O error report. Each builder method sets the message kind and its
 * arguments.
 */
public class DirectiveBuilder extends ReportableError implements OperationKind {

    /**
     * Priority of the error.
     */
    public static enum Priority {
        /**
         * Set only by setHighPriority; every builder starts at LOW.
         */
        HIGH,

        LOW
    }

    /**
     * Returned by isError; true after construction, cleared only by setHighPriority and set again
     * by add(String, String).
     */
    public boolean enabled;
    public Priority priority = Priority.LOW;
    /**
     * Returned by isWarning; false after construction, set to true by setHighPriority and to the
     * passed flag by add(String, boolean).
     */
    public boolean debug;
    /**
     * Start and end positions for getStart and getEnd; the no-argument constructor leaves both at
     * -1.
     */
    public int lowerBound;
    public int upperBound;

    public DirectiveBuilder() {
        this(-1, -1);
    }

    public DirectiveBuilder(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.enabled = true;
        this.debug = false;
    }

    @Override
    public int getStart() {
        return this.lowerBound;
    }

    @Override
    public int getEnd() {
        return this.upperBound;
    }

    @Override
    public boolean isError() {
        return this.enabled;
    }

    @Override
    public boolean isWarning() {
        return this.debug;
    }

    @Override
    public String[] messageTemplates() {
        return ErrorMessages.MESSAGES;
    }

    @Override
    protected String getCategory() {
        return "SOAR-O";
    }

    /**
     * Overloads with the same parameters differ only in the kind they pick, so the method name
     * chooses the message; e.g. add4(key) gives ONE_STRING while add2(key) gives STRING_VALUE.
     */
    public DirectiveBuilder add4(String key) {
        this.kind = ONE_STRING;
        this.arguments = new String[]{key};
        return this;
    }

    public DirectiveBuilder add2(String key) {
        this.kind = STRING_VALUE;
        this.arguments = new String[]{key};
        return this;
    }

    /**
     * Also stores the flag in debug, so isWarning returns it for this report.
     */
    public DirectiveBuilder add(String key, boolean isError) {
        this.debug = isError;
        this.kind = STRING_FLAG;
        this.arguments = new String[]{key};
        return this;
    }

    public DirectiveBuilder add6(String key, String value) {
        this.kind = STRING_PAIR;
        this.arguments = new String[]{key, value};
        return this;
    }

    /**
     * Unlike add6, which takes the same two strings, this also sets enabled back to true, so a
     * report earlier switched off by setHighPriority counts as an error again.
     */
    public DirectiveBuilder add(String key, String value) {
        this.kind = STRING_PAIR_ENABLED;
        this.arguments = new String[]{key, value};
        this.enabled = true;
        return this;
    }

    public DirectiveBuilder add3(String symbolName) {
        this.kind = SYMBOL;
        this.arguments = new String[]{symbolName};
        return this;
    }

    public DirectiveBuilder add5(String topKey, String bottomKey) {
        this.kind = SYMBOL_PAIR;
        this.arguments = new String[]{topKey, bottomKey};
        return this;
    }

    public DirectiveBuilder add2(String oldKey, String newKey) {
        this.kind = NAMED_PAIR;
        this.arguments = new String[]{oldKey, newKey};
        return this;
    }

    /**
     * Each boolean becomes a byte-order word through SoarOptions.endiannessName; e.g. (name, true,
     * false) gives {name, "big", "little"}.
     */
    public DirectiveBuilder add(String name, boolean status, boolean priority) {
        this.kind = FLAGGED_PAIR;
        this.arguments = new String[]{name, SoarOptions.endiannessName(status), SoarOptions.endiannessName(priority)};
        return this;
    }

    /**
     * Numbers are stored as decimal strings in lower, upper order; add3 with the same parameters
     * uses INDEXED_RANGE_ALT instead.
     */
    public DirectiveBuilder add4(String name, int lower, int upper) {
        this.kind = INDEXED_RANGE;
        this.arguments = new String[]{name, String.valueOf(lower), String.valueOf(upper)};
        return this;
    }

    public DirectiveBuilder add2(String name, boolean status, boolean priority) {
        this.kind = FLAGGED_PAIR_ALT;
        this.arguments = new String[]{name, SoarOptions.endiannessName(status), SoarOptions.endiannessName(priority)};
        return this;
    }

    public DirectiveBuilder add3(String name, int lower, int upper) {
        this.kind = INDEXED_RANGE_ALT;
        this.arguments = new String[]{name, String.valueOf(lower), String.valueOf(upper)};
        return this;
    }

    public DirectiveBuilder add3(String oldKey, String newKey) {
        this.kind = NAMED_PAIR_ALT;
        this.arguments = new String[]{oldKey, newKey};
        return this;
    }

    public DirectiveBuilder addNamed(String name) {
        this.kind = NAMED;
        this.arguments = new String[]{name};
        return this;
    }

    public DirectiveBuilder add(ArrayDescriptor name) {
        this.kind = STRING_CONSTANT;
        this.arguments = new String[]{name.toTypeString()};
        return this;
    }

    public DirectiveBuilder add(MethodDescriptor methodRef) {
        this.kind = CLASS_REF;
        this.arguments = new String[]{new String(methodRef.toTypeString())};
        return this;
    }

    public DirectiveBuilder add(ReferenceDescriptor paramDescriptor) {
        this.kind = DESCRIPTOR_REF;
        this.arguments = new String[]{new String(paramDescriptor.toTypeString())};
        return this;
    }

    public DirectiveBuilder add(FieldDescriptor name) {
        this.kind = MEMBER_REF;
        this.arguments = new String[]{new String(name.toTypeString())};
        return this;
    }

    public DirectiveBuilder add(byte[] letters) {
        this.kind = BYTE_ARRAY;
        this.arguments = new String[]{Latin1Buffer.toLatin1String(letters)};
        return this;
    }

    public DirectiveBuilder add(ClassName name) {
        this.kind = METHOD_REF;
        this.arguments = new String[]{name.toTypeString()};
        return this;
    }

    /**
     * The index itself becomes the kind and is expected to lie from INDEXED_NAME to INDEXED_NAME +
     * 9, that is 40 to 49; the check is an assert, so it only runs with assertions enabled.
     */
    public DirectiveBuilder addIndexed(int index, String name) {
        assert index >= INDEXED_NAME && index < INDEXED_NAME + 10;
        this.kind = index;
        this.arguments = new String[]{name};
        return this;
    }

    /**
     * The kind is fixed to INDEX_NAME_PAIR and the passed number travels as the first argument in
     * decimal; e.g. (42, "x") gives {"42", "x"}.
     */
    public DirectiveBuilder addIndexedPair(int kind, String name) {
        this.kind = INDEX_NAME_PAIR;
        this.arguments = new String[]{Integer.toString(kind), name};
        return this;
    }

    public DirectiveBuilder add2(MethodDescriptor methodRef) {
        this.kind = CLASS_REF_SINGLE;
        this.arguments = new String[]{new String(methodRef.toTypeString())};
        return this;
    }

    public DirectiveBuilder add2(FieldDescriptor name) {
        this.kind = MEMBER_REF_SINGLE;
        this.arguments = new String[]{new String(name.toTypeString())};
        return this;
    }

    public DirectiveBuilder add3(FieldDescriptor name) {
        this.kind = MEMBER_REF_ALT;
        this.arguments = new String[]{new String(name.toTypeString())};
        return this;
    }

    /**
     * Leaves a message with no arguments; flags and bounds stay as they were.
     */
    public DirectiveBuilder clear() {
        this.kind = NO_OPERANDS;
        this.arguments = new String[]{};
        return this;
    }

    public DirectiveBuilder add2(String methodRef, String numParameters, String staticParameters) {
        this.kind = TRIPLE_CLASS;
        this.arguments = new String[]{methodRef, numParameters, staticParameters};
        return this;
    }

    public DirectiveBuilder add2(String oldKey, ReferenceDescriptor newKey) {
        this.kind = CLASS_DESCRIPTOR;
        this.arguments = new String[]{oldKey, newKey.toTypeString()};
        return this;
    }

    public DirectiveBuilder add(String symbolName, MethodDescriptor name) {
        this.kind = CLASS_NAMED;
        this.arguments = new String[]{symbolName, name.toTypeString()};
        return this;
    }

    /**
     * Three arguments: the given string, the field's type string and the type string of the
     * field's own type from getType; add3 with these parameters does the same under MEMBER_FLAGS.
     */
    public DirectiveBuilder add(String objectRef, FieldDescriptor methodRef) {
        this.kind = MEMBER_NAMED;
        this.arguments = new String[]{objectRef, methodRef.toTypeString(), methodRef.getType().toTypeString()};
        return this;
    }

    public DirectiveBuilder add(String variable, ReferenceDescriptor name) {
        this.kind = DESCRIPTOR_NAMED;
        this.arguments = new String[]{variable, name.toTypeString()};
        return this;
    }

    public DirectiveBuilder add3(String symbolName, MethodDescriptor name) {
        this.kind = CLASS_NAMED_ALT;
        this.arguments = new String[]{symbolName, name.toTypeString()};
        return this;
    }

    public DirectiveBuilder add2(String classRef, FieldDescriptor instructionRef) {
        this.kind = MEMBER_DESCRIPTOR;
        this.arguments = new String[]{classRef, instructionRef.toTypeString()};
        return this;
    }

    public DirectiveBuilder add2(String memberRef, MethodDescriptor methodRef) {
        this.kind = CLASS_MEMBER;
        this.arguments = new String[]{memberRef, methodRef.toTypeString()};
        return this;
    }

    public DirectiveBuilder add3(String classRef, FieldDescriptor instructionRef) {
        this.kind = MEMBER_FLAGS;
        this.arguments = new String[]{classRef, instructionRef.toTypeString(), instructionRef.getType().toTypeString()};
        return this;
    }

    /**
     * Both dispatch states go through virtualityName, so either may be null and then reads "not
     * virtual".
     */
    public DirectiveBuilder add(String memberKind, MethodDescriptor methodRef,
            @Nullable DispatchState methodSymbolKind, @Nullable DispatchState implementationRef) {
        this.kind = CLASS_FLAGS;
        this.arguments = new String[]{memberKind, methodRef.toTypeString(), virtualityName(methodSymbolKind),
                virtualityName(implementationRef)};
        return this;
    }

    public DirectiveBuilder add3(String classRef, ReferenceDescriptor instructionRef) {
        this.kind = DESCRIPTOR_NAMED_ALT;
        this.arguments = new String[]{classRef, instructionRef.toTypeString()};
        return this;
    }

    public DirectiveBuilder add(String classRef, ClassName instructionRef, Kind barrier0, Kind barrier1) {
        this.kind = METHOD_FLAGS;
        this.arguments = new String[]{classRef, instructionRef.toTypeString(), barrier0.toString(), barrier1.toString()};
        return this;
    }

    /**
     * The booleans go through modeName: true gives "static", false gives "instance".
     */
    public DirectiveBuilder add(String methodRef, MethodDescriptor parametersRef, boolean stackBase, boolean parametersResultRef) {
        this.kind = CLASS_BOOL_FLAGS;
        this.arguments = new String[]{methodRef, parametersRef.toTypeString(), modeName(stackBase), modeName(parametersResultRef)};
        return this;
    }

    /**
     * Puts upperBound before lowerBound, unlike add with the same parameters; e.g. ("r", 1, 9)
     * gives {"r", "9", "1"}.
     */
    public DirectiveBuilder add2(String rangeName, int lowerBound, int upperBound) {
        this.kind = RANGE_REVERSED;
        this.arguments = new String[]{rangeName, String.valueOf(upperBound), String.valueOf(lowerBound)};
        return this;
    }

    public DirectiveBuilder add(String rangeName, int lowerBound, int upperBound) {
        this.kind = RANGE;
        this.arguments = new String[]{rangeName, String.valueOf(lowerBound), String.valueOf(upperBound)};
        return this;
    }

    public DirectiveBuilder add(String topName, String bottomKey, String rangeName) {
        this.kind = TRIPLE_STRING;
        this.arguments = new String[]{topName, bottomKey, rangeName};
        return this;
    }

    public DirectiveBuilder add4(String topName, String bottomKey) {
        this.kind = STRING_PAIR_SECOND;
        this.arguments = new String[]{topName, bottomKey};
        return this;
    }

    /**
     * Makes the report warning-only with no arguments: isError becomes false and isWarning true.
     * Priority moves to HIGH and stays there, since no other method sets it.
     */
    public DirectiveBuilder setHighPriority() {
        this.kind = HIGH_PRIORITY;
        this.enabled = false;
        this.debug = true;
        this.priority = Priority.HIGH;
        this.arguments = new String[]{};
        return this;
    }

    private static String modeName(boolean isStatic) {
        return isStatic ? "static" : "instance";
    }

    /**
     * Turns a dispatch state into text by its getKind value.
     */
    private static String virtualityName(@Nullable DispatchState current) {
        if (current == null) {
            return "not virtual";
        }
        // kinds: 0 = no implementation, 1 = devirtualized, 2 = virtual
        if (current.getKind() == 0) {
            return "no implementation";
        }
        if (current.getKind() == 2) {
            return "virtual";
        } else {
            // Any kind other than 0 or 2 takes this branch; the asserts expect kind 1 and a
            // non-null target, whose type string is quoted in the text.
            assert current.getKind() == 1;
            ClassName target = current.getTarget();
            assert target != null;
            return "devirtualized to '" + target.toTypeString() + "'";
        }
    }

}
