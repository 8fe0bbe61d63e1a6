/*
 * Output sink for raw bytes, ints, single bytes and class descriptors.
 */
package com.fenreren.d.visitor;

import com.fenreren.d.model.ClassDescriptor;

public interface ValueWriter {
	
	void writeBytes(byte []b);
	
	void writeInt(int i);

	void writeByte(byte b);

	void writeMethod(ClassDescriptor clazz);

}
