/*
 * Holds three public, mutable ints that the constructor sets and any holder can reassign
 * afterwards.
 */
package ist.microjvm.opcodes;

/**
 * Triple integer.
 */
public class TripleInt {
    public int first, second, third;

    public TripleInt(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
