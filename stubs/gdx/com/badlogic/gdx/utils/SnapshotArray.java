// Stands in for the customised libGDX fork (about 0.9.8) the game was written against.
package com.badlogic.gdx.utils;

/**
 * An Array that can be changed while it is being walked: begin() returns the items as they are, and changes made before
 * the matching end() go to a copy, so the returned array stays as it was.
 */
@SuppressWarnings("unchecked")
public class SnapshotArray<T> extends Array<T> {
	private T[] snapshot;
	private int snapshots;

	public SnapshotArray() {
		super();
	}

	public SnapshotArray(boolean ordered, int capacity) {
		super(ordered, capacity);
	}

	public SnapshotArray(Class<?> component_type) {
		super(component_type);
	}

	public SnapshotArray(boolean ordered, int capacity, Class<?> component_type) {
		super(ordered, capacity, component_type);
	}

	public T[] begin() {
		snapshot = items;
		snapshots++;
		return items;
	}

	public void end() {
		snapshots = Math.max(0, snapshots - 1);
		// The snapshot holds until the last end(); libGDX's end() drops it on every call, even a
		// nested one.
		if (snapshots == 0) snapshot = null;
	}

	private void modified() {
		if (snapshot == null || snapshot != items) return;
		T[] copy = (T[]) java.lang.reflect.Array.newInstance(items.getClass().getComponentType(), items.length);
		System.arraycopy(items, 0, copy, 0, size);
		items = copy;
	}

	public void add(T value) {
		modified();
		super.add(value);
	}

	public void addAll(Array<? extends T> array) {
		modified();
		super.addAll(array);
	}

	public void set(int index, T value) {
		modified();
		super.set(index, value);
	}

	public void insert(int index, T value) {
		modified();
		super.insert(index, value);
	}

	public void swap(int first, int second) {
		modified();
		super.swap(first, second);
	}

	public boolean removeValue(T value, boolean identity) {
		modified();
		return super.removeValue(value, identity);
	}

	public T removeIndex(int index) {
		modified();
		return super.removeIndex(index);
	}

	public T pop() {
		modified();
		return super.pop();
	}

	public void clear() {
		modified();
		super.clear();
	}
}
