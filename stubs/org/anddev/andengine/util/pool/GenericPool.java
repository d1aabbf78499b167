/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a pool of reusable items (the last recycled is the next
 * obtained).
 */
package org.anddev.andengine.util.pool;

import java.util.ArrayDeque;

public abstract class GenericPool<T> {

	private final ArrayDeque<T> mAvailableItems = new ArrayDeque<T>();

	protected abstract T onAllocatePoolItem();

	protected void onHandleObtainItem(final T pItem) {
	}

	protected void onHandleRecycleItem(final T pItem) {
	}

	public synchronized void batchAllocatePoolItems(final int pCount) {
		for (int i = 0; i < pCount; i++) {
			this.mAvailableItems.push(this.onAllocatePoolItem());
		}
	}

	public synchronized T obtainPoolItem() {
		final T item = this.mAvailableItems.isEmpty() ? this.onAllocatePoolItem() : this.mAvailableItems.pop();
		this.onHandleObtainItem(item);
		return item;
	}

	public synchronized void recyclePoolItem(final T pItem) {
		if (pItem == null) {
			throw new IllegalArgumentException("Cannot recycle null item!");
		}
		this.onHandleRecycleItem(pItem);
		this.mAvailableItems.push(pItem);
	}
}
