/*
 * Stores Parcelable values, arrays and ArrayLists under string keys in one map; put overloads
 * write and typed getters cast back. A missing key returns null, and a key reused by a later put
 * replaces the earlier value.
 */
package com.pririrex.libs.commons.utils;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a collection of {@link Parcelable} data.
 */
public class ParcelableData
{
	public void put(final String key, final Parcelable value)
	{
		mData.put(key, value);
	}

	public void put(final String key, final Parcelable[] values)
	{
		mData.put(key, values);
	}

	public void put(final String key, final ArrayList<? extends Parcelable> values)
	{
		mData.put(key, values);
	}

	@SuppressWarnings("unchecked")
	public <T extends Parcelable> T getParcelable(final String key)
	{
		// The cast is unchecked, so a wrong type shows up as ClassCastException at the caller's
		// use.
		return (T) mData.get(key);
	}

	public Parcelable[] getParcelableArray(final String key)
	{
		// A value stored under another type fails here with ClassCastException.
		return (Parcelable[]) mData.get(key);
	}

	@SuppressWarnings("unchecked")
	public <T extends Parcelable> ArrayList<T> getParcelableArrayList(final String key)
	{
		return (ArrayList<T>) mData.get(key);
	}

	/**
	 * Stored values, by key.
	 */
	private final Map<String, Object> mData = new HashMap<>();
}
