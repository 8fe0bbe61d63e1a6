/*
 * Declares the interface an opcode-information source implements: a run of int-returning accessors
 * with no parameters, plus one indexed lookup. No implementation here fixes what any value means,
 * so callers depend only on the signatures. Every member is implicitly public and abstract whether
 * or not those modifiers are written, so adding a member forces every implementing class to supply
 * it.
 */
package ist.microjvm.opcodes;

public interface OpcodeProperties {
	/**
	 * Declared without modifiers, yet still public and abstract because it sits in an interface,
	 * just like the explicitly modified members that follow.
	 */
	int getOperandCount();

	public abstract int getPropertySecond();

	public abstract int getPropertyThird();

	public abstract int getPropertyFourth();

	public abstract int getPropertyFifth();

	public abstract int getPropertySixth();

	public abstract int getPropertySeventh();

	public abstract int getPropertyEighth();

	public abstract int getPropertyNinth();

	public abstract int getPropertyTenth();

	public abstract int getPropertyEleventh();

	public abstract int getPropertyTwelfth();

	public abstract int getPropertyThirteenth();

	public abstract int getPropertyFourteenth();

	public abstract int getPropertyFifteenth();

	public abstract int getPropertySixteenth();

	public abstract int getPropertySeventeenth();

	public abstract int getPropertyEighteenth();

	public abstract int getPropertyNineteenth();

	public abstract int getPropertyTwentieth();

	public abstract int getPropertyTwentyFirst();

	public abstract int getPropertyTwentySecond();

	public abstract int getPropertyTwentyThird();

	public abstract int getPropertyTwentyFourth();

	public abstract int getPropertyTwentyFifth();

	public abstract int getPropertyTwentySixth();

	public abstract int getPropertyTwentySeventh();

	public abstract int getPropertyTwentyEighth();

	public abstract int getPropertyTwentyNinth();

	public abstract int getPropertyThirtieth();

	public abstract int getPropertyThirtyFirst();

	public abstract int getPropertyThirtySecond();

	public abstract int getPropertyThirtyThird();

	public abstract int getPropertyThirtyFourth();

	public abstract int getPropertyThirtyFifth();

	public abstract int getPropertyThirtySixth();

	public abstract int getPropertyThirtySeventh();

	public abstract int getPropertyThirtyEighth();

	public abstract int getPropertyThirtyNinth();

	public abstract int getPropertyFortieth();

	public abstract int getPropertyFortyFirst();

	public abstract int getPropertyFortySecond();

	public abstract int getPropertyFortyThird();

	public abstract int getPropertyFortyFourth();

	public abstract int getPropertyFortyFifth();

	public abstract int getPropertyFortySixth();

	/**
	 * The only member that takes an argument; what index range it accepts and what it returns for
	 * an out-of-range index are left to the implementation.
	 */
	int lookupLength(int index);
}
