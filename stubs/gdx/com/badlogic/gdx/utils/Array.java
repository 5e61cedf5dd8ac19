// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable array with public items and size. Made with a component Class, items (and begin() of SnapshotArray) are
 * arrays of that type; otherwise they are Object[] and must not be assigned to a typed array.
 */
@SuppressWarnings("unchecked")
public class Array<T> implements Iterable<T> {
	public T[] items;
	public int size;
	public boolean ordered;

	public Array() {
		this(true, 16);
	}

	public Array(int capacity) {
		this(true, capacity);
	}

	public Array(boolean ordered, int capacity) {
		this.ordered = ordered;
		items = (T[]) new Object[Math.max(capacity, 1)];
	}

	public Array(Class<?> component_type) {
		this(true, 16, component_type);
	}

	public Array(boolean ordered, int capacity, Class<?> component_type) {
		this.ordered = ordered;
		items = (T[]) java.lang.reflect.Array.newInstance(component_type, Math.max(capacity, 1));
	}

	public Array(Array<? extends T> array) {
		this(array.ordered, array.size, array.items.getClass().getComponentType());
		addAll(array);
	}

	private void ensure(int capacity) {
		if (capacity > items.length) {
			T[] grown = (T[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(),
					Math.max(capacity, items.length * 2));
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
	}

	public void add(T value) {
		ensure(size + 1);
		items[size++] = value;
	}

	public void addAll(Array<? extends T> array) {
		ensure(size + array.size);
		System.arraycopy(array.items, 0, items, size, array.size);
		size += array.size;
	}

	public T get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(index + " >= " + size);
		return items[index];
	}

	public void set(int index, T value) {
		if (index >= size) throw new IndexOutOfBoundsException(index + " >= " + size);
		items[index] = value;
	}

	public void insert(int index, T value) {
		if (index > size) throw new IndexOutOfBoundsException(index + " > " + size);
		ensure(size + 1);
		if (ordered) System.arraycopy(items, index, items, index + 1, size - index);
		else items[size] = items[index];
		size++;
		items[index] = value;
	}

	public void swap(int first, int second) {
		// No check against size; libGDX throws IndexOutOfBoundsException when either index is at
		// or past size.
		T value = items[first];
		items[first] = items[second];
		items[second] = value;
	}

	/** Identity compares with ==, otherwise equals. */
	public int indexOf(T value, boolean identity) {
		for (int i = 0; i < size; i++) {
			if (identity ? items[i] == value : (value == null ? items[i] == null : value.equals(items[i]))) return i;
		}
		return -1;
	}

	public boolean contains(T value, boolean identity) {
		return indexOf(value, identity) != -1;
	}

	public boolean removeValue(T value, boolean identity) {
		int index = indexOf(value, identity);
		if (index == -1) return false;
		removeIndex(index);
		return true;
	}

	public T removeIndex(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(index + " >= " + size);
		T value = items[index];
		size--;
		if (ordered) System.arraycopy(items, index + 1, items, index, size - index);
		else items[index] = items[size];
		items[size] = null;
		return value;
	}

	public T pop() {
		T value = items[--size];
		items[size] = null;
		return value;
	}

	public T peek() {
		return items[size - 1];
	}

	public T first() {
		if (size == 0) throw new IllegalStateException("Array is empty.");
		return items[0];
	}

	public void clear() {
		for (int i = 0; i < size; i++)
			items[i] = null;
		size = 0;
	}

	public T[] toArray() {
		T[] result = (T[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(), size);
		System.arraycopy(items, 0, result, 0, size);
		return result;
	}

	public Iterator<T> iterator() {
		// A new iterator on each call, so loops can nest; libGDX hands back one reused iterator.
		return new Iterator<T>() {
			int index;

			public boolean hasNext() {
				return index < size;
			}

			public T next() {
				if (index >= size) throw new NoSuchElementException();
				return items[index++];
			}

			public void remove() {
				removeIndex(--index);
			}
		};
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) sb.append(", ");
			sb.append(items[i]);
		}
		return sb.append(']').toString();
	}
}
