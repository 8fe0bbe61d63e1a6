package com.fenreren.exec.frame;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Address;

/**
 * View of the structure a frame refers to in its word 0.
 */
public class FrameBase extends Address {

	public FrameBase(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}
}
