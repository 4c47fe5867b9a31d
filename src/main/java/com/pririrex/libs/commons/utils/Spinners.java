package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pririrex.libs.commons.R;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Builds spinner adapters that use this library's item and drop-down layouts.
 */
public class Spinners
{
	private Spinners()
	{
	}

	/**
	 * Creates new {@link ArrayAdapter} for a Spinner, using the library's
	 * simple spinner item and drop-down layouts.
	 * 
	 * @param context
	 *            the context.
	 * @param objects
	 *            the list.
	 * @return the adapter.
	 */
	public static <T> ArrayAdapter<T> newSimpleArrayAdapter(final Context context, final T[] objects)
	{
		final ArrayAdapter<T> result = new ArrayAdapter<>(context,
				R.layout.nw_commons__simple_spinner_item, objects);
		result.setDropDownViewResource(R.layout.nw_commons__simple_spinner_dropdown_item);
		return result;
	}

	/**
	 * Creates new {@link ArrayAdapter} for a Spinner, using the library's
	 * simple spinner item and drop-down layouts.
	 * 
	 * @param context
	 *            the context.
	 * @param collection
	 *            the collection.
	 * @param clazz
	 *            the class of objects.
	 * @return the adapter.
	 */
	public static <T> ArrayAdapter<T> newSimpleArrayAdapter(final Context context, final Collection<T> collection,
	                                                        final Class<T> clazz)
	{
		// The array is sized to the collection, so toArray fills it in place. A clazz that does
		// not match the elements throws ArrayStoreException.
		@SuppressWarnings("unchecked") final T[] ts = collection.toArray((T[]) Array.newInstance(clazz, collection
				.size()));
		return newSimpleArrayAdapter(context, ts);
	}
}
