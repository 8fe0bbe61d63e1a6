package com.bravetor.symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import LANVETO.lang.annotation.Nullable;

/**
 * The class OrderedMap provides an association between an ordered set of key objects, and an ordered set of value objects. Each (key, value) pair in the map is called a map entry.
 * 
 * Contrary to the Map objects, the OrderedMap object guarantees that the order of insertion is a property of the map. For example, if a list of (k_i,v_i) is placed into the map by successive calls to put (k_1,v_1), put(k_2,v_2), put(k_1,_v3), then getKeys() will return the list (k_1,k_2) and getValues() will return the list (v_1,v_2)
 */
public class OrderedMap<K, V> {

	/**
	 * keys and values run in step, entry i of one belonging to entry i of the other. index gives
	 * lookup by key.
	 */
	private final ArrayList<K> keys = new ArrayList<>();
	private final ArrayList<V> values = new ArrayList<>();
	private final HashMap<K, V> index = new HashMap<K, V>();

	/**
	 * Add the {@code value} associated with the {@code key} in the map. If the key already has a non-null value, the pair is not added, and the method returns {@code false}.
	 * @param key the key to insert the value in
	 * @param value the value to insert
	 * @return {@code true} if the value is correctly inserted, {@code false} otherwise (the key has already been inserted into this OrderedMap)
	 * 
	 */
	public boolean put(K key, V value) {
		// getting value
		@Nullable
		final V currentValue = index.get(key);
		// A key already mapped keeps its first value, and the new one is dropped. A key mapped to
		// null counts as absent, so putting it again appends a second entry to keys and values.
		if (currentValue == null) {
			keys.add(key);
			values.add(value);
			index.put(key, value);
			return true;
		}
		return false;
	}

	/**
	 * Return the value inserted with the {@code key} in the map. If this key has never been added, the method returns {@code null}.
	 * @param key the key to use for search
	 * @return The first inserted value.
	 * 
	 */
	public @Nullable V get(K key) {
		return index.get(key);
	}

	/**
	 * Return the list of values, in the order of insertion of the key.
	 * @return A List of the values inserted in the map.
	 * 
	 */
	public List<V> getValues() {
		// This is the internal list, not a copy. Changes made through it are not seen by index.
		return values;
	}

	public int size() {
		assert values.size() == keys.size();
		return keys.size();
	}

	/**
	 * Return the list of keys inserted in the map, in order of insertion.
	 */
	public List<K> getKeys() {
		// This is also the live list. Adding or removing keys here leaves values and index out of
		// step.
		return keys;
	}

	/**
	 * Copy the keys of the map into an array
	 * @param toArray the array to fill, if it is big enough
	 * @return array containing all the keys in the map
	 * 
	 */
	@SuppressWarnings("null")
	public /* @NonNull */ K[] keysToArray(K[] toArray) {
		final K[] result = keys.toArray(toArray);
		assert result != null;
		return result;
	}

	/**
	 * Copy the values of the map into an array
	 * @param toArray the array to fill, if it is big enough
	 * @return array containing all the values in the map
	 * 
	 */
	@SuppressWarnings("null")
	public /* @NonNull */ V[] valuesToArray(V[] toArray) {
		final V[] result = values.toArray(toArray);
		assert result != null;
		return result;
	}
}
