/*
 * Checks that HardFpAccessor keeps its position across calls, handing out source offsets in
 * sequence.
 */
package ist.microjvm.opcodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HardFpAccessorTest {

	@Test
	void sourcesFollowEachOtherAWordOrTwoApart() {
		HardFpAccessor accessor = new HardFpAccessor();
		assertEquals(0, accessor.getFirstSource().getOffset());
		assertEquals(4, accessor.getSecondSource().getOffset());
		// The second first-source call continues from where the last call stopped instead of going
		// back to 0.
		assertEquals(12, accessor.getFirstSource().getOffset());
	}
}
