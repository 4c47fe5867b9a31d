package bratania.android.simpleprovider;

import android.database.Cursor;
import android.util.Log;

/**
 * Collection of shared constants and utilities for {@link Cursor}.
 * 
 */
public final class Cursors {

	/**
	 * Counts number of items safely. If {@code cursor} is {@code null} or not
	 * open, or counting fails, this methods returns 0.
	 * 
	 * @param cursor
	 *            the cursor to count items.
	 * @return number of items in the {@code cursor}.
	 */
	public static int getCount(Cursor cursor) {
		// Checking closed first avoids calling getCount on a dead cursor.
		if (cursor == null || cursor.isClosed())
			return 0;
		// Every Throwable is caught, so a failed count returns 0, same as an empty cursor.
		try {
			return cursor.getCount();
		} catch (Throwable t) {
			Log.e("SP::EAFFE9CF::31.13.1", t.getMessage(), t); //$NON-NLS-1$
			return 0;
		}
	}

	/** Don't let anyone instantiate this class. */
	private Cursors() {
	}

}
