/*
 * Class loader read from a debug file. It holds a name, a system flag and a parent index that
 * resolves to another loader. Classes are added into an array that grows by doubling.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.debug.api.DataSource;
import com.fenreren.debug.api.DebugException;

import java.io.IOException;
import java.util.Arrays;

public class LoaderEntry implements InterfaceHolder {

	private static final int INITIAL_CAPACITY = 8;

	@Nullable
	public char nameChars[];

	/**
	 * -1 means no parent; any other value is resolved through ClassFile.getLoader.
	 */
	public int parentIndex;

	@Nullable
	public LoaderEntry parent;

	public boolean isSystem;

	private ClassModel methods[] = new ClassModel[INITIAL_CAPACITY];

	/**
	 * Index of the last stored class, so -1 means none and the count is methodCount + 1.
	 */
	private int methodCount = -1;

	/**
	 * Stream order: name chars, system byte (1 means system), then the parent index.
	 */
	public void read(DataSource d) throws IOException {
		nameChars = d.readChars();
		isSystem = d.readByte() == 1;
		parentIndex = d.readInt();
	}

	/**
	 * Needs the file's indexed loaders to be set, or getLoader fails.
	 */
	public void resolveParent(ClassFile cf) throws DebugException {
		if (parentIndex != -1) {
			this.parent = cf.getLoader(parentIndex);
		}
	}

	public void addMethod(ClassModel m) {
		try {
			// When the array is full, the increment overshoots. For example, with capacity 8,
			// methodCount goes to 8, the store throws, and the array doubles to 16 before slot 8
			// is filled.
			this.methods[++methodCount] = m;
		} catch (ArrayIndexOutOfBoundsException e) {
			ClassModel[] tmp = this.methods;

			this.methods = new ClassModel[methodCount * 2];

			System.arraycopy(tmp, 0, this.methods, 0, methodCount);

			this.methods[methodCount] = m;
		}
	}

	@Override
	public String toString() {
		return new String(this.nameChars);
	}

	@Override
	public ClassDescriptor[] getInterfaces() {
		// Copies only the filled part; with no classes, the result is empty.
		return Arrays.copyOf(methods, methodCount + 1);
	}

}
