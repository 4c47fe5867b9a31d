package com.pririrex.libs.commons.utils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import bratania.android.simpleprovider.SimpleProvider;

/**
 * Utilities to get resources.
 */
public class ResUtils
{

	private static final String CLASSNAME = ResUtils.class.getName();

	private ResUtils()
	{
	}

	/**
	 * Gets the <b>application</b> icon as bitmap.
	 * 
	 * @param context
	 *            the context for getting the package manager.
	 * @return the icon as bitmap.
	 */
	public static Bitmap getAppIconBitmap(final Context context)
	{
		final Drawable icon = getAppIconDrawable(context);
		// Icons with no intrinsic size report -1, and createBitmap throws for sizes that are not
		// positive.
		final Bitmap result = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		// The bounds are set to the bitmap size so the drawable fills the whole canvas.
		icon.setBounds(0, 0, result.getWidth(), result.getHeight());
		icon.draw(canvas);
		return result;
	}

	/**
	 * Gets the <b>application</b> icon.
	 * 
	 * @param context
	 *            the context for getting the package manager.
	 * @return the icon.
	 */
	public static Drawable getAppIconDrawable(final Context context)
	{
		try
		{
			final ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			return info.loadIcon(context.getPackageManager());
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			// The app's own package should always be found, so a failure here is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks if a component is enabled. If its enabled setting is the default one, the value declared for the
	 * component in the package is used.
	 * 
	 * @param context
	 *            the context.
	 * @param component
	 *            the component.
	 * @return <i>true</i> if the component is actually enabled.
	 */
	public static boolean isComponentEnabled(final Context context, final ComponentName component)
	{
		final int componentEnabledSetting = context.getPackageManager().getComponentEnabledSetting(component);
		switch (componentEnabledSetting)
		{
			// DEFAULT falls through to the manifest value below. DISABLED, DISABLED_USER and other
			// states return false.
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				break;
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				return true;
			default:
				return false;
		}

		final Class<?> clazz;
		try
		{
			// The class must be loadable in this process, so components of other packages usually
			// give false.
			clazz = Class.forName(component.getClassName());
		}
		catch (final ClassNotFoundException e)
		{
			Log.w(CLASSNAME, String.format("Get component class failed for: %s", component.getClassName()), e);
			return false;
		}

		final ComponentInfo componentInfo;
		try
		{
			// The order of checks picks the info type. A class that matches none of them gives
			// null, and the method returns false.
			if (Activity.class.isAssignableFrom(clazz))
			{
				componentInfo = context.getPackageManager().getActivityInfo(component, 0);
			}
			else if (BroadcastReceiver.class.isAssignableFrom(clazz))
			{
				componentInfo = context.getPackageManager().getReceiverInfo(component, 0);
			}
			else if (ContentProvider.class.isAssignableFrom(clazz))
			{
				// Providers are looked up through SimpleProvider using the class, not the
				// ComponentName.
				componentInfo = SimpleProvider.getProviderInfo(context, clazz, 0);
			}
			else if (Service.class.isAssignableFrom(clazz))
			{
				componentInfo = context.getPackageManager().getServiceInfo(component, 0);
			}
			else
			{
				componentInfo = null;
			}
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Log.w(CLASSNAME, String.format("Get component info failed for: %s", component.getClassName()), e);
			return false;
		}

		return componentInfo != null && componentInfo.enabled;
	}
}
