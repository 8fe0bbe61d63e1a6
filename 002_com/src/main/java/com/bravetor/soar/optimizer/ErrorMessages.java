/*
 * Builds one static table of message texts, filled once when the class loads: every slot first
 * gets a default text, then the static block overwrites the slots of the known kinds. Several
 * kinds share the same wording, so their messages read alike.
 */
package com.bravetor.soar.optimizer;

/**
 * Message templates of {@link DirectiveBuilder}, indexed by its {@link OperationKind} kind; \0, \1, ...
 * stand for the arguments the builder method sets, in order.
 */
public class ErrorMessages implements OperationKind {

	/**
	 * Sized LAST_KIND + 1 so that every kind from 0 up to LAST_KIND is a valid index.
	 */
	public static final String[] MESSAGES = new String[LAST_KIND + 1];

	static {
		// This fill has to come before the assignments below, so that a kind given no text of its
		// own still gets a message rather than null; done after them, it would overwrite every
		// text.
		java.util.Arrays.fill(MESSAGES, "Unknown error.");
		MESSAGES[NO_OPERANDS] = "Value out of range.";
		// The Java literal is a backslash, a zero and a dot, so the message is just the first
		// argument followed by a period.
		MESSAGES[ONE_STRING] = "\\0.";
		MESSAGES[STRING_VALUE] = "No value set for '\\0'.";
		MESSAGES[STRING_FLAG] = "'\\0' is not valid here.";
		MESSAGES[STRING_PAIR] = "Invalid value '\\1' for '\\0'.";
		MESSAGES[SYMBOL] = "Cannot write '\\0'.";
		// Shares its wording with STRING_PAIR.
		MESSAGES[STRING_PAIR_ENABLED] = "Invalid value '\\1' for '\\0'.";
		MESSAGES[HIGH_PRIORITY] = "Build stopped.";
		MESSAGES[SYMBOL_PAIR] = "Section '\\0' not found in '\\1'.";
		MESSAGES[NAMED_PAIR] = "Section '\\0' of '\\1' has an unexpected type.";
		// The second and third arguments complete the words before "-endian": the arguments "a.o",
		// "big" and "little" give "a.o: built for big-endian targets, expected little-endian."
		MESSAGES[FLAGGED_PAIR] = "\\0: built for \\1-endian targets, expected \\2-endian.";
		MESSAGES[INDEXED_RANGE] = "\\0: unknown format version \\1 (expected \\2).";
		MESSAGES[FLAGGED_PAIR_ALT] = "\\0: built for \\1-endian targets, expected \\2-endian.";
		MESSAGES[INDEXED_RANGE_ALT] = "\\0: value \\1 is out of range (limit \\2).";
		MESSAGES[CLASS_REF] = "Method '\\0' not found.";
		MESSAGES[CLASS_REF_SINGLE] = "Method '\\0' is not supported here.";
		MESSAGES[MEMBER_REF] = "Field '\\0' not found.";
		MESSAGES[MEMBER_REF_SINGLE] = "Field '\\0' is not supported here.";
		MESSAGES[MEMBER_REF_ALT] = "Field '\\0' has an invalid type.";
		MESSAGES[DESCRIPTOR_REF] = "Type '\\0' not found.";
		MESSAGES[TRIPLE_STRING] = "Field '\\0' is read as '\\1' but declared '\\2'.";
		MESSAGES[STRING_PAIR_SECOND] = "Field '\\0' not found in type '\\1'.";
		MESSAGES[NAMED] = "Cannot read file '\\0'.";
		MESSAGES[NAMED_PAIR_ALT] = "'\\0' conflicts with '\\1'.";
		// Same wording as DESCRIPTOR_REF, and as STRING_CONSTANT on the next line.
		MESSAGES[METHOD_REF] = "Type '\\0' not found.";
		MESSAGES[STRING_CONSTANT] = "Type '\\0' not found.";
		MESSAGES[BYTE_ARRAY] = "Unknown symbol '\\0'.";
		MESSAGES[INDEXED_NAME] = "Type '\\0': too many types, its type index does not fit.";
		MESSAGES[INDEXED_NAME_2] = "Type '\\0': too many fields.";
		MESSAGES[INDEXED_NAME_3] = "Type '\\0': table too large, an index does not fit.";
		MESSAGES[INDEXED_NAME_4] = "Type '\\0': too many methods.";
		MESSAGES[INDEXED_NAME_5] = "Type '\\0': too many interfaces.";
		MESSAGES[INDEXED_NAME_6] = "Type '\\0': too many virtual methods.";
		MESSAGES[INDEXED_NAME_7] = "Type '\\0': too many interface methods.";
		MESSAGES[INDEXED_NAME_8] = "Type '\\0': too many static fields.";
		MESSAGES[INDEXED_NAME_9] = "Type '\\0': frame flags do not fit.";
		MESSAGES[INDEXED_NAME_10] = "Type '\\0': instance size does not fit.";
		// The first argument is the line number, the second the text reported for that line.
		MESSAGES[INDEX_NAME_PAIR] = "Line \\0: \\1.";
		MESSAGES[TRIPLE_CLASS] = "\\0: \\1 parameter(s), \\2.";
		MESSAGES[CLASS_DESCRIPTOR] = "\\0: type '\\1' not found in the kernel.";
		MESSAGES[CLASS_NAMED] = "\\0: method '\\1' not found in the kernel.";
		MESSAGES[MEMBER_NAMED] = "\\0: field '\\1' of type '\\2' not found in the kernel.";
		MESSAGES[DESCRIPTOR_NAMED] = "\\0: type '\\1' must be an annotation in the kernel too.";
		MESSAGES[CLASS_NAMED_ALT] = "\\0: method '\\1' is virtual but not in the kernel.";
		MESSAGES[MEMBER_DESCRIPTOR] = "\\0: field '\\1' is required but optional in the kernel.";
		MESSAGES[CLASS_MEMBER] = "\\0: method '\\1' is not used.";
		// Takes four arguments, \0 to \3, the most of any template here.
		MESSAGES[CLASS_FLAGS] = "\\0: method '\\1' is \\2 in the kernel but \\3 here.";
		MESSAGES[DESCRIPTOR_NAMED_ALT] = "\\0: type '\\1' has another super type or interfaces than in the kernel.";
		MESSAGES[MEMBER_FLAGS] = "\\0: field '\\1' of type '\\2' is not used.";
		MESSAGES[METHOD_FLAGS] = "\\0: type '\\1' is \\2 here but \\3 in the kernel.";
		MESSAGES[CLASS_BOOL_FLAGS] = "\\0: method '\\1' is \\2 here but \\3 in the kernel.";
		MESSAGES[RANGE_REVERSED] = "\\0: \\1 is above the limit \\2.";
		// Differs from RANGE_REVERSED only in its wording.
		MESSAGES[RANGE] = "\\0: \\1 is outside the range ending at \\2.";
	}
}
