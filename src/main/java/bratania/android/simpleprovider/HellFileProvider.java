/*
 * Serves local files named by absolute path inside content URIs. onCreate builds one UriMatcher
 * for the class's authority, and getType, query, openFile and openAssetFile each check it before
 * turning the URI path into a File. attachInfo rejects unsuitable manifests, and UriBuilder
 * produces matching URIs with an optional MIME type parameter.
 */
package bratania.android.simpleprovider;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * This provider is used to serve files to clients. Those files must be
 * specified with full path to URI. For example: {@code
 * content://<authority>/</sdcard/.../file.ext}, otherwise, it returns
 * {@code null}.
 * <p>
 * The best way to use this provider is <b>{@link UriBuilder}</b>.</p>
 * 
 */
public class HellFileProvider extends ReadOnlyProvider
{

	/**
	 * Query parameter key under which UriBuilder stores an explicit MIME type; getType prefers it
	 * over guessing from the extension.
	 */
	public static final String PARAM_MIME_TYPE = "8f0c7dd3-8671-464d-982e-fa8d93658938.MIME_TYPE";

	private static final int URI_FILE = 0;

	private static final String[] DEFAULT_OPENABLE_COLUMNS = new String[] {
			OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

	/**
	 * Registers "*" under the authority of the given class, so only URIs with exactly one path
	 * segment match; UriBuilder encodes the whole absolute path into that one segment.
	 */
	protected static UriMatcher buildUriMatcher(Context context,
			Class<? extends HellFileProvider> cls)
	{
		UriMatcher result = new UriMatcher(UriMatcher.NO_MATCH);
		result.addURI(getAuthorities(context, cls), "*", URI_FILE);
		return result;
	}//buildUriMatcher()

	protected static File getFile(UriMatcher uriMatcher, Uri uri)
	{
		File result = null;
		switch (uriMatcher.match(uri))
		{
		case URI_FILE:
			result = new File(uri.getPath());
			break;

		default:
			result = null;
		}//switch
		return result;
	}//getFile()

	public static File getFile(Context context,
			Class<? extends HellFileProvider> cls, Uri uri)
	{
		return getFile(buildUriMatcher(context, cls), uri);
	}//getFile()

	/**
	 * Resolves against HellFileProvider's own authority and builds a fresh matcher on every call,
	 * so URIs of subclasses with other authorities yield null.
	 */
	public static File getFile(Context context, Uri uri)
	{
		return getFile(context, HellFileProvider.class, uri);
	}//getFile()

	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate()
	{
		// Uses the runtime class so a subclass registered under its own authority matches its own
		// URIs; every instance method below depends on this field being set here.
		uriMatcher = buildUriMatcher(getContext(), getClass());
		return true;
	}//onCreate()

	@Override
	public void attachInfo(Context context, ProviderInfo info)
			throws SecurityException
	{
		super.attachInfo(context, info);
		// Both checks run after the superclass attach, so a manifest that exports the provider or
		// lacks grantUriPermissions fails when the provider is attached.
		if (info.exported)
			throw new SecurityException(
					"HellFileProvider should NOT be exported");
		if (!info.grantUriPermissions)
			throw new SecurityException("HellFileProvider should be allowed "
					+ "to grant its URIs permissions");
	}//attachInfo()

	@Override
	public String getType(Uri uri)
	{
		String result = null;
		if (uriMatcher.match(uri) != URI_FILE)
			result = null;
		else
		{
			// Falls back in order: explicit query parameter, then extension lookup, then the
			// contract item type; e.g. a path ending in photo.png with no parameter gives
			// extension png and so image/png.
			result = uri.getQueryParameter(PARAM_MIME_TYPE);
			if (TextUtils.isEmpty(result))
			{
				String ext = MimeTypeMap.getFileExtensionFromUrl(uri
						.toString());
				result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						ext);
			}//if

			if (TextUtils.isEmpty(result))
			{
				result = SimpleContract.getContentItemType(getAuthorities(
						getContext(), getClass()));
			}//if
		}//if

		return result;
	}//getType()

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		Cursor result = null;
		if (uriMatcher.match(uri) != URI_FILE)
			result = null;
		else
		{
			File file = getFile(uri);
			// A null projection means display name and size; unknown column names get null, and a
			// matching URI yields a cursor with exactly one row.
			if (projection == null)
				projection = DEFAULT_OPENABLE_COLUMNS;
			result = new MatrixCursor(projection);
			MatrixCursor.RowBuilder row = ((MatrixCursor) result).newRow();

			for (String col : projection)
			{
				if (OpenableColumns.DISPLAY_NAME.equals(col))
					row.add(file != null ? file.getName() : null);
				else if (OpenableColumns.SIZE.equals(col))
				{
					if (file != null)
						row.add(file.length());
					else
						row.add(null);
				} else
					row.add(null);
			}//for col
		}//if

		return result;
	}//query()

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException
	{
		ParcelFileDescriptor result = null;
		if (uriMatcher.match(uri) != URI_FILE)
			result = null;
		else
		{
			if (TextUtils.isEmpty(mode))
				result = null;
			else
			{
				mode = mode.toLowerCase();

				boolean read = mode.contains("r");
				boolean write = mode.contains("w");
				boolean truncate = mode.contains("t");
				// Mode letters are matched case-insensitively: rwt gives read-write plus truncate,
				// rw read-write, wt write-only plus truncate, r read-only, w write-only; a mode
				// without r or w returns null.
				int flags = 0;

				if (read & write & truncate)
					flags = ParcelFileDescriptor.MODE_READ_WRITE
							| ParcelFileDescriptor.MODE_TRUNCATE;
				else if (read & write)
					flags = ParcelFileDescriptor.MODE_READ_WRITE;
				else if (write & truncate)
					flags = ParcelFileDescriptor.MODE_WRITE_ONLY
							| ParcelFileDescriptor.MODE_TRUNCATE;
				else if (read)
					flags = ParcelFileDescriptor.MODE_READ_ONLY;
				else if (write)
					flags = ParcelFileDescriptor.MODE_WRITE_ONLY;
				else
					/*
					 * Not qualified to continue.
					 */
					return null;

				/*
				 * At this point, a valid flags has been created.
				 */
				File file = getFile(uri);
				// Whatever the mode, only an existing regular file that is readable is opened;
				// otherwise null comes back rather than FileNotFoundException, though
				// ParcelFileDescriptor.open may still throw it.
				if (file == null || !file.isFile() || !file.canRead())
					result = null;
				else
					result = ParcelFileDescriptor.open(file, flags);
			}//if
		}//if

		return result;
	}//openFile()

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException
	{
		AssetFileDescriptor result = null;
		if (uriMatcher.match(uri) != URI_FILE)
			result = null;
		else
		{
			File file = getFile(uri);
			ParcelFileDescriptor pfd;
			// The assignment to pfd runs only after the file checks pass, because ||
			// short-circuits; length -1 is AssetFileDescriptor.UNKNOWN_LENGTH, covering the whole
			// file from offset 0.
			if (file == null || !file.canRead() || (pfd = openFile(uri, mode)) == null)
				result = null;
			else
				result = new AssetFileDescriptor(pfd, 0, -1);
		}//if

		return result;
	}//openAssetFile()

	protected File getFile(Uri uri)
	{
		return getFile(uriMatcher, uri);
	}//getFile()

	/**
	 * URI builder for {@link HellFileProvider}.
	 * 
	 */
	public static class UriBuilder
	{
		private final Context context;
		private File file;
		private final Uri.Builder uriBuilder = new Uri.Builder().scheme("content");
		private String mimeType;
		private boolean hasAuthority = false;

		public UriBuilder(Context context)
		{
			this(context, null);
		}//UriBuilder()

		public UriBuilder(Context context, File file)
		{
			this.context = context;
			this.file = file;
		}//UriBuilder()

		/**
		 * The unchecked cast lets subclasses of UriBuilder chain setters without losing their own
		 * type.
		 */
		@SuppressWarnings("unchecked")
		public <T extends UriBuilder> T setFile(File file)
		{
			this.file = file;
			return (T) this;
		}//setFile()

		@SuppressWarnings("unchecked")
		public <T extends UriBuilder> T setType(String mimeType)
		{
			this.mimeType = mimeType;
			return (T) this;
		}//setType()

		@SuppressWarnings("unchecked")
		public <T extends UriBuilder> T setClass(
				Class<? extends HellFileProvider> cls)
		{
			uriBuilder.authority(SimpleProvider.getAuthorities(context, cls));
			hasAuthority = true;
			return (T) this;
		}//setClass()

		public Uri build() throws IllegalArgumentException
		{
			if (file == null)
				throw new IllegalArgumentException(
						"File to be shared is null");

			// Without a setClass call the URI uses HellFileProvider's authority, so subclasses
			// registered under another authority must call setClass first.
			if (!hasAuthority)
				setClass(HellFileProvider.class);

			if (!TextUtils.isEmpty(mimeType))
				uriBuilder.appendQueryParameter(PARAM_MIME_TYPE, mimeType);

			return uriBuilder.appendPath(file.getAbsolutePath()).build();
		}//build()
	}//UriBuilder
}//HellFileProvider
