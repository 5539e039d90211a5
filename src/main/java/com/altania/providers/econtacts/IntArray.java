/*
 * A growable list of primitive ints that avoids boxing. add enlarges the backing array when it is
 * full, and get, size and toArray read only the first mSize slots.
 */
package com.altania.providers.econtacts;

import java.util.Arrays;

public class IntArray
{

	private final static int MIN_INCREMENT_CAPACITY = 12;

	public final static int[] emptyIntArray = new int[0];

	transient int[] mArraies;

	int mSize;

	public IntArray(int aCapacity)
	{
		if (aCapacity < 0)
		{
			throw new IllegalArgumentException();
		}
		// Capacity 0 shares the static empty array. The first add always replaces it, because its
		// length equals the size, so the shared instance is never written.
		mArraies = (aCapacity == 0 ? emptyIntArray : new int[aCapacity]);
	}

	public IntArray()
	{
		mArraies = emptyIntArray;
	}

	public boolean add(int aInt)
	{
		int s = mSize, a[] = mArraies;
		if (s == a.length)
		{
			// Below 6 elements the array grows by 12, otherwise by half the size. For example,
			// capacity goes 0 → 12 → 18 → 27.
			int incVal = (s < (MIN_INCREMENT_CAPACITY / 2) ? MIN_INCREMENT_CAPACITY : s >> 1);
			int[] newArray = new int[s + incVal];
			System.arraycopy(a, 0, newArray, 0, s);
			a = newArray;
			mArraies = a;
		}
		a[s] = aInt;
		mSize = s + 1;
		return true;
	}

	public int get(int location)
	{
		int s = mSize;
		// Only the upper bound is checked here. A negative location reaches the array access and
		// throws ArrayIndexOutOfBoundsException instead.
		if (location >= s)
		{
			throwIndexOutOfBoundsException(location, s);
		}
		return mArraies[location];
	}

	public void clear()
	{
		int currSize = mSize;
		if (currSize != 0)
		{
			// Only the used slots are zeroed, and the capacity is kept for reuse.
			Arrays.fill(mArraies, 0, currSize, 0);
			mSize = 0;
		}
	}

	/**
	 * The declared return type lets callers write "throw throwIndexOutOfBoundsException(...)", but
	 * the method always throws itself.
	 */
	static IndexOutOfBoundsException throwIndexOutOfBoundsException(int location, int size)
	{
		throw new IndexOutOfBoundsException("Invalid index " + location + ", size is " + size);
	}

	public int size()
	{
		return mSize;
	}

	public int[] toArray()
	{
		int s = mSize;
		int[] result = new int[s];
		System.arraycopy(mArraies, 0, result, 0, s);
		return result;
	}
}
