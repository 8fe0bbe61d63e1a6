package com.bravetor.soar.optimizer.layout2;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import com.bravetor.soar.optimizer.codegen.ImageBuilder;

/**
 * A map of layout items keyed by their offset.
 */
public class LayoutMap implements Iterable<LayoutItem> {

	/**
	 * Sorted by offset so iteration and lowerKey/higherKey lookups walk items in layout order.
	 */
	private final TreeMap<Integer, LayoutItem> items;
	/**
	 * An alignment of 1 disables alignment padding; only gaps between items are padded.
	 */
	private final int alignment;

	public LayoutMap() {
		this(1);
	}

	public LayoutMap(int alignment) {
		this.items = new TreeMap<Integer, LayoutItem>();
		this.alignment = alignment;
	}

	public void add(LayoutItem item) {
		Integer offset = item.getOffset();
		// The overlap check only runs when assertions are enabled, and put replaces any item
		// already stored at the same offset.
		assert canPlace(item, offset);
		this.items.put(offset, item);
	}

	/**
	 * Checks if the specified {@code item} can be placed at the specified {@code offset} without overlapping any
	 * existing items.
	 *
	 * @param item
	 *     The item to place.
	 * @param offset
	 *     The offset where the item would be placed.
	 * @return Whether the item would fit at the given offset.
	 */
	private boolean canPlace(LayoutItem item, Integer offset) {
		// Find the data placed before the specified offset
		Integer previousOffset = this.items.lowerKey(offset);
		if (previousOffset != null) {
			// If some data was placed before then ensure that it does not overlap the current data
			LayoutItem previous = this.items.get(previousOffset);
			// Ranges are half-open, so an item ending exactly where the new one starts does not
			// overlap.
			if ((previous.getOffset() + previous.getLength()) > item.getOffset()) {
				return false;
			}
		}
		// Find the data placed after the specified offset
		Integer nextOffset = this.items.higherKey(offset);
		if (nextOffset != null) {
			// If some data was placed after then ensure that it does not overlap the current data
			LayoutItem next = this.items.get(nextOffset);
			if ((item.getOffset() + item.getLength()) > next.getOffset()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an iterator that iterates through all layout items stored in ascending order of offset. The iterator will
	 * automatically insert padding items into gaps before and between items and for alignment.
	 *
	 * @return A new iterator.
	 */
	@Override
	public Iterator<LayoutItem> iterator() {
		return new LayoutIterator();
	}

	/**
	 * Returns the total bytes emitted, including padding items inserted by the iterator.
	 */
	public int emit(ImageBuilder imageBuilder) {
		int offset = 0;
		for (LayoutItem item : this) {
			offset += item.emit(imageBuilder);
		}
		return offset;
	}

	public Map.Entry<Integer, LayoutItem> lastEntry() {
		return this.items.lastEntry();
	}

	/**
	 * Gets the size of the layout, i.e. the offset after the last item in the layout.
	 *
	 * @return The size of the layout.
	 */
	public int getSize() {
		// Derived from stored offsets only, so alignment padding added by the iterator is not
		// counted.
		return this.items.size() == 0
			? 0
			: this.items.lastEntry()
			.getValue()
			.getOffset() + this.items.lastEntry()
			.getValue()
			.getLength();
	}

	/**
	 * An iterator that iterates through the layout map in ascending order of offset and automatically inserts padding
	 * items into gaps and for alignment. The {@code remove} operation is supported for layout items, but will result
	 * in the same behaviour as for {@link TreeMap#remove(Object)}.
	 */
	private final class LayoutIterator implements Iterator<LayoutItem> {

		/**
		 * The next item to be returned.
		 */
		@LANVETO.lang.annotation.Nullable
		private LayoutItem current;
		/**
		 * The offset of the last layout item taken from the map.
		 */
		private int lastKey;
		/**
		 * Extra bytes inserted so far for alignment, added to stored offsets to get emitted
		 * positions.
		 */
		private int gapEnd;
		/**
		 * The item most recently returned by {@code next}.
		 */
		private LayoutItem returned;

		public LayoutIterator() {
			Map.Entry<Integer, LayoutItem> firstEntry = LayoutMap.this.items.firstEntry();
			// When the first key is above zero, lastKey stays 0 so the strictly-higher lookup in
			// nextItem finds that first entry after the leading padding.
			if (firstEntry == null) {
				// The layout is empty
				this.current = null;
			} else if (firstEntry.getKey() > 0) {
				// If the first item is not placed at offset zero then a padding item is needed to fill the gap
				this.current = new PaddingItem(0, firstEntry.getKey());
			} else {
				// Otherwise the first item can be returned immediately
				this.current = firstEntry.getValue();
				this.lastKey = firstEntry.getKey();
			}
		}

		@Override
		public boolean hasNext() {
			return this.current != null;
		}

		@Override
		public LayoutItem next() {
			// Returns the item prepared earlier and prepares the following one, so hasNext needs
			// no lookahead.
			LayoutItem previous = this.current;
			if (previous == null) {
				throw new NoSuchElementException();
			}
			LayoutItem next = nextItem();
			if (next == null) {
				// This was the last item
				this.current = null;
			} else {
				// Example with alignment 4: previous at 0 with length 3 and next at 5 gives
				// gapStart 3, itemStart 5 and padding 3, so a 5-byte padding item is returned and
				// next lands at 8.
				int gapStart = this.gapEnd + previous.getOffset() + previous.getLength();
				int itemStart = this.gapEnd + next.getOffset();
				int padding = paddingFor(itemStart);
				// lastKey is left unchanged when padding is chosen, so the following call finds
				// the same next item again.
				if (gapStart < itemStart + padding) {
					// If any padding should be inserted then create a PaddingItem and increase the end of the gap
					this.current = new PaddingItem(gapStart, itemStart + padding - gapStart);
					this.gapEnd += padding;
				} else {
					// If no padding should be inserted then simply update current
					this.current = next;
					this.lastKey = next.getOffset();
				}
			}
			this.returned = previous;
			return previous;
		}

		private LayoutItem nextItem() {
			// Strictly higher, so the item at lastKey is never returned twice.
			Map.Entry<Integer, LayoutItem> nextEntry = LayoutMap.this.items.higherEntry(this.lastKey);
			return nextEntry == null
				? null
				: nextEntry.getValue();
		}

		private int paddingFor(int length) {
			if (LayoutMap.this.alignment == 1) {
				return 0;
			}
			// Rounds up to a multiple of alignment: with alignment 4, 5 gives 3 and 8 gives 0, the
			// outer modulo mapping a zero remainder to 0.
			int rem = length % LayoutMap.this.alignment;
			return (LayoutMap.this.alignment - rem) % LayoutMap.this.alignment;
		}

		@Override
		public void remove() {
			LayoutMap.this.items.remove(this.returned.getOffset(), this.returned);
		}

	}

}
