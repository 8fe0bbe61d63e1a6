/*
 * Tests the interning symbol tables and two small collections. ByteSymbolTable returns one shared
 * array for equal content, whether given whole bytes, a byte range or chars, and still does so
 * after ten more symbols are added to a table created with 2. Utf8SymbolTable matches whole
 * strings only. OrderedMap keeps insertion order and the first value for a repeated key, and
 * IntKeyMap looks up and removes entries after several puts.
 */
package com.bravetor.symbol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.fenreren.util.Utf8SymbolTable;

class SymbolsAndCollectionsTest {

	@Test
	void internsEqualBytesAndCharsAsOneArray() {
		ByteSymbolTable t = new ByteSymbolTable(2);
		byte[] a = t.addSymbol("java/lang/Object".getBytes(StandardCharsets.UTF_8));
		// The range 1 to 17 covers 16 bytes, exactly "java/lang/Object", so the last argument acts
		// as an end index, not a length.
		byte[] b = t.addSymbol("xjava/lang/Objectx".getBytes(StandardCharsets.UTF_8), 1, 17);
		assertSame(a, b);
		assertSame(a, t.addSymbol("java/lang/Object".toCharArray()));
		for (int i = 0; i < 10; i++)
			t.addSymbol(("s" + i).getBytes(StandardCharsets.UTF_8));
		assertSame(a, t.findSymbol("java/lang/Object".getBytes(StandardCharsets.UTF_8), false));
		assertNull(t.findSymbol("java/lang/String".getBytes(StandardCharsets.UTF_8), false));
		assertArrayEquals("s3".toCharArray(), t.toChars(t.addSymbol("s3".getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	void charTableFindsOnlyWholeInternedStrings() {
		Utf8SymbolTable t = new Utf8SymbolTable();
		char[] a = t.addSymbol("java/lang/Object".toCharArray());
		assertSame(a, t.findSymbol("java/lang/Object".toCharArray(), false));
		assertNull(t.findSymbol("java/lang".toCharArray(), false));
	}

	@Test
	void orderedAndIntKeyedCollections() {
		OrderedMap<String, Integer> m = new OrderedMap<>();
		m.put("b", 1);
		m.put("a", 2);
		// A put on an existing key returns false and keeps the old value 1, as the get below
		// shows.
		assertFalse(m.put("b", 3));
		assertEquals(List.of("b", "a"), m.getKeys());
		assertEquals(1, m.get("b"));

		IntKeyMap<String> k = new IntKeyMap<>(2);
		for (int i = 0; i < 5; i++)
			k.put(100 - i, "v" + i);
		assertEquals("v1", k.remove(99));
		assertEquals("v4", k.get(96));
		assertNull(k.get(99));
		assertEquals(4, k.size());
	}
}
