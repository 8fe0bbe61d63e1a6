package com.bravetor.symbol;

import com.fenreren.util.ByteArrays;
import com.fenreren.util.CharArrays;

import LANVETO.lang.annotation.Nullable;

/**
 * Symbol table referencing symbols as byte arrays.
 *
 */
public class ByteSymbolTable implements ByteSymbolConverter {

	/** indexes to the symbols. */
	private final SortedIntTable index;

	/** symbols. */
	private Object /* byte[] or byte[][] */ symbols[]; 

	/** index of the next byte[] in symbols. */
	private int nextId;

	/**
	 * @see #ByteSymbolTable(int)
	 */
	public ByteSymbolTable() {
		this(0);
	}

	/**
	 * Creates an empty symbol table.
	 *
	 * @param capacity
	 *            initial capacity of the structure (number of symbols it can
	 *            contain before having to grow)
	 */
	public ByteSymbolTable(int capacity) {
		// index maps a symbol's hash to a slot of symbols. A slot holds one byte[] or, once
		// different symbols share a hash, a byte[][] of all of them. Slot 0 is never used because
		// SortedIntTable.get answers 0 for a missing hash.
		this.index = new SortedIntTable(capacity);
		this.symbols = new Object[1 + capacity];
		// Slot 0 is reserved, so ids start at 1.
		nextId = 1;
	}

	/**
	 * Add the symbol specified by the given byte array.
	 *
	 * @param buffer
	 *            is the byte array to add.
	 *
	 * @return the added symbol as a byte array.
	 */
	@Override
	public /* @NonNull */ byte[] addSymbol(byte[] buffer) {
		final /* @NonNull */ byte[] bytes = findSymbol(buffer, 0, buffer.length, true);
		assert bytes != null;
		return bytes;
	}

	/**
	 * Find and return the symbol specified by the given byte array.
	 *
	 * @param buffer
	 *            is the byte array to search.
	 * @param add
	 *            indicates whether (true) the symbol should be added when it is
	 *            missing from the table.
	 *
	 * If the symbol does not exists and add it false, this method returns
	 * <code>null</code>. If the symbol does not exist and add it true, this method
	 * returns the symbol equivalent to the given byte array.
	 *
	 * @return the symbol corresponding to the given byte array is in the table if
	 *         add is true; else <code>null</code> if the table does not contain the
	 *         corresponding symbol.
	 */
	@Override
	@Nullable
	public byte[] findSymbol(byte[] buffer, boolean add) {
		return findSymbol(buffer, 0, buffer.length, add);
	}

	/**
	 * Add the symbol specified by the given byte array.
	 *
	 * @param buffer
	 *            is the byte array to add.
	 * @param start
	 *            is the start of the byte array.
	 * @param end
	 *            is the end of the byte array.
	 *
	 * @return the added symbol as a byte array. It is guaranteed not to be
	 *         <code>null</code>.
	 */
	@Override
	public /* @NonNull */ byte[] addSymbol(byte[] buffer, int start, int end) {
		final /* @NonNull */ byte[] bytes = findSymbol(buffer, start, end, true);
		assert bytes != null;
		return bytes;
	}

	/**
	 * Find and return the symbol specified by the given byte array.
	 *
	 * @param buffer
	 *            is the byte array to search.
	 * @param start
	 *            is the start of the byte array.
	 * @param end
	 *            is the end of the byte array.
	 * @param add
	 *            indicates whether (true) the symbol should be added
	 *
	 * If the symbol does not exists and add it false, this method returns
	 * <code>null</code>. If the symbol does not exist and add it true, this method
	 * returns the symbol equivalent to the given byte array.
	 *
	 * @return the symbol corresponding to the given byte array.
	 */
	@Override
	@Nullable
	public byte[] findSymbol(byte[] buffer, int start, int end, boolean add) {
		// Once a symbol is added, the same content always gets back the same stored array, whether
		// it sits alone in its slot or among collisions.
		final int hash = hashRange(buffer, start, end);
		final SortedIntTable index = this.index;
		final int id = index.get(hash);
		final Object[] symbols = this.symbols;

		if (id == 0) {
			if (add) {
				// string is not stored in the table. Store the given range (the buffer
				// itself when the range covers it entirely).
				final byte[] copy = copyBytes(buffer, start, end);
				final int len = symbols.length;
				// symbols is full when nextId reaches its length. It grows to leave capacity spare
				// slots after the new one.
				if (nextId == len) {
					final Object[] tmp = symbols;
					this.symbols = new Object[nextId + 1 + index.capacity];
					System.arraycopy(tmp, 0, this.symbols, 0, nextId);
				}
				// A stored caller buffer is not copied again. Changing it later alters the symbol
				// while it stays filed under its old hash.
				this.symbols[nextId] = copy;
				index.put(hash, nextId);
				nextId++;
				return copy;
			} else {
				return null;
			}
		} else {
			// symbols.length < id is not possible except if SortedIntTable is wrong

			final Object o = symbols[id];

			// A single byte[] means only one symbol has this hash so far.
			if (o instanceof byte[]) {
				@SuppressWarnings("null") final byte[] array = (/* @NonNull */ byte[]) o; // check done before cast.
				if (rangeEquals(buffer, start, end, array, 0, array.length)) {
					// The symbol is already in the table
					return array;
				} else if (add) {
					// there is a collision, the symbol is not in the table
					final byte[] bytes = copyBytes(buffer, start, end);
					// Convert the symbol in an array of symbols
					symbols[id] = new byte[][] { array, bytes };
					// The slot becomes a byte[][] holding both symbols. The id and its index entry
					// stay unchanged.
					return bytes;
				} else {
					return null;
				}
			} else {
				// symbols is an array of symbols
				@SuppressWarnings("null") /* @NonNull */ final byte[][] table = (/* @NonNull */ byte[][]) o;
				for (int len = table.length, i = 0; i < len; i++) {
					@SuppressWarnings("null") /* @NonNull */
					final byte bytes[] = table[i];
					if (rangeEquals(buffer, start, end, bytes, 0, bytes.length)) {
						// The symbol is in the table
						return bytes;
					}
				}
				// The array is fully parsed and no symbol found
				if (add) {
					// add a new symbol into the array of symbols
					final byte[] bytes = copyBytes(buffer, start, end);
					// Each further collision copies the list into one longer by one, so a lookup
					// in a slot is linear in the number of symbols sharing that hash.
					final int len = table.length;
					final byte[][] copy = new byte[len + 1][];
					System.arraycopy(table, 0, copy, 0, len);
					copy[len] = bytes;
					symbols[id] = copy;
					return bytes;
				} else {
					return null;
				}
			}
		}

	}

	private static boolean rangeEquals(byte[] buffer, int start, int end, byte[] buffer2, int start2, int end2) {
		// Ranges of different length never match, and an empty range equals only an empty one.
		// Bytes are then compared from the end backwards.
		if ((end - start) != (end2 - start2)) {
			return false;
		}

		for (int _end = end, _end2 = end2; --_end >= start;) {
			if (buffer[_end] != buffer2[--_end2]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Add the symbol specified by the given char array.
	 *
	 * @param buffer
	 *            is the char array to add.
	 *
	 * @return the added symbol as a byte array. The symbol is guaranteed not be
	 *         <code>null</code>.
	 */
	@Override
	public /* @NonNull */ byte[] addSymbol(char[] buffer) {
		// A char symbol is turned into bytes first, so it finds the same entry as its byte form.
		final byte[] bytes = CharArrays.getBytes(buffer);
		return addSymbol(bytes);
	}

	/**
	 * Find and return the symbol specified by the given char array.
	 *
	 * @param buffer
	 *            is the char array to search.
	 * @param add
	 *            indicates whether (true) the symbol should be added when it is
	 *            missing from the table.
	 *
	 * If the symbol does not exists and add it false, this method returns
	 * <code>null</code>. If the symbol does not exist and add it true, this method
	 * returns the symbol equivalent to the given byte array.
	 *
	 * @return the symbol corresponding to the given byte array is in the table if
	 *         add is true; else <code>null</code> if the table does not contain the
	 *         symbol.
	 */
	@Override
	@Nullable
	public byte[] findSymbol(char[] buffer, boolean add) {
		final byte[] bytes = CharArrays.getBytes(buffer);
		return findSymbol(bytes, add);
	}

	/**
	 * Add the symbol specified by the given char array.
	 *
	 * @param buffer
	 *            is the char array to add.
	 * @param start
	 *            is the start of the char array.
	 * @param end
	 *            is the end of the char array.
	 *
	 * @return the added symbol as a byte array. It is guaranteed not to be
	 *         <code>null</code>.
	 */
	@Override
	public /* @NonNull */ byte[] addSymbol(char[] buffer, int start, int end) {
		final byte[] bytes = CharArrays.getBytes(buffer, start, end);
		return addSymbol(bytes);
	}

	/**
	 * Find and return the symbol specified by the given char array.
	 *
	 * @param buffer
	 *            is the char array to search.
	 * @param start
	 *            is the start of the char array.
	 * @param end
	 *            is the end of the char array.
	 * @param add
	 *            indicates whether (true) the symbol should be added when it is
	 *            missing from the table.
	 *
	 * If the symbol does not exists and add it false, this method returns
	 * <code>null</code>. If the symbol does not exist and add it true, this method
	 * returns the symbol equivalent to the given byte array.
	 *
	 * @return the symbol corresponding to the given byte array is in the table if
	 *         add is true; else <code>null</code> if the table does not contain the
	 *         symbol.
	 */
	@Override
	@Nullable
	public byte[] findSymbol(char[] buffer, int start, int end, boolean add) {
		// Only the converted range reaches the byte lookup, which then searches the whole
		// converted array.
		final byte[] bytes = CharArrays.getBytes(buffer, start, end);
		return findSymbol(bytes, add);
	}

	/**
	 * @param buffer
	 *            non-null byte array
	 * @param start
	 * @param end
	 * @return the given buffer if the range covers it entirely, else a newly
	 *         allocated copy of the given portion of the given buffer
	 */
	public static /* @NonNull */ byte[] copyBytes(
			/* @NonNull */ byte[] buffer,
			int start,
			int end) {
		if ((start == 0) && (end == buffer.length)) {
			return buffer;
		}
		// A range with end below start gives a negative array size and throws.
		final int len = end - start;
		byte[] newBuffer = new byte[len];
		System.arraycopy(buffer, start, newBuffer, 0, len);
		return newBuffer;
	}

	/**
	 * @param bytes
	 *            non-null byte array
	 * @return the hash of the given buffer
	 */
	public static int hash(/* @NonNull */ byte[] bytes) {
		return hashRange(bytes, 0, bytes.length);
	}

	public static int hashRange(/* @NonNull */ byte[] bytes, int start, int end) {
		int result = 0;
		for (int i = start; i < end; i++) {
			// Bytes count as unsigned 0..255, and the result wraps on overflow. For example, {1,
			// 2} gives 31*1 + 2 = 33, and an empty range gives 0.
			result = 31 * result + (bytes[i] & 255);
		}
		return result;
	}

	/**
	 * @param chars
	 *            non-null char array
	 * @return the hash of the given buffer
	 */
	public static int hashChars(/* @NonNull */ char[] chars, int start, int end) {
		int result = 0;
		for (int i = start; i < end; i++) {
			// Each char must fit in one byte (high byte zero). Its low byte is hashed as hashRange
			// does, so a char range and the equal byte range hash alike, e.g. 'a' and byte 97 both
			// give 97.
			assert (chars[i] & 65280) == 0;
			result = 31 * result + (chars[i] & 255);
		}
		return result;
	}

	/**
	 * @see SymbolConverter#toBytes(Object)
	 * 
	 */
	@Override
	public /* @NonNull */ byte[] toBytes(byte[] symbol) {
		// We already have the byte array
		return symbol;
	}

	/**
	 * @param bytes
	 *            the byte array symbol
	 * @return the char array equivalent of the given symbol
	 */
	public /* @NonNull */ char[] bytesToChars(/* @NonNull */ byte[] bytes) {
		final /* @NonNull */ char[] result = ByteArrays.toCharArray(bytes);
		return result;
	}

	/**
	 * @see SymbolConverter#toChars(Object)
	 * 
	 */
	@Override
	public /* @NonNull */ char[] toChars(
			/* @NonNull */ byte[] symbol) {
		final /* @NonNull */ char[] result = bytesToChars(symbol);
		return result;
	}
}
