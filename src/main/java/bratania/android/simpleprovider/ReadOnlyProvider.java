package bratania.android.simpleprovider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A data source is easier to be read only.
 * 
 */
public abstract class ReadOnlyProvider extends SimpleProvider
{

	/**
	 * The superclass result is ignored, so creation always reports success.
	 */
	@Override
	public boolean onCreate()
	{
		super.onCreate();
		return true;
	}//onCreate()

	/*
	 * Disabled modifier methods.
	 */

	@Override
	public final Uri insert(Uri uri, ContentValues values)
	{
		// All modifier methods are final, so subclasses cannot turn writes back on. By default
		// they do nothing and return null or 0. They throw only when
		// shouldThrowExceptionForModifierMethods is overridden to return true.
		if (shouldThrowExceptionForModifierMethods())
			throw new UnsupportedOperationException();
		return null;
	}//insert()

	@Override
	public final int bulkInsert(Uri uri, ContentValues[] values)
	{
		if (shouldThrowExceptionForModifierMethods())
			throw new UnsupportedOperationException();
		return 0;
	}//bulkInsert()

	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs)
	{
		if (shouldThrowExceptionForModifierMethods())
			throw new UnsupportedOperationException();
		return 0;
	}//delete()

	@Override
	public final int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		if (shouldThrowExceptionForModifierMethods())
			throw new UnsupportedOperationException();
		return 0;
	}//update()

	@Override
	public final ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException
	{
		if (shouldThrowExceptionForModifierMethods())
			throw new UnsupportedOperationException();
		return null;
	}//applyBatch()

	/**
	 * If this method returns {@code true}, this provider throws
	 * {@link UnsupportedOperationException} for all modifier methods (
	 * {@link #insert(Uri, ContentValues)},
	 * {@link #bulkInsert(Uri, ContentValues[])}, {@link #delete(Uri, String, String[])},
	 * {@link #update(Uri, ContentValues, String, String[])}, and
	 * {@link #applyBatch(ArrayList)}. By default, it returns {@code false}.
	 * You can subclass this provider and override this method.
	 * 
	 * @return {@code true} to throw exceptions from modifier methods
	 */
	protected boolean shouldThrowExceptionForModifierMethods()
	{
		return false;
	}//shouldThrowExceptionForModifierMethods()

}//ReadOnlyProvider
