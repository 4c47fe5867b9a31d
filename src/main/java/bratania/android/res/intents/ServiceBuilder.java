/*
 * Builds intents aimed at a service. The constructors pass a context and base intent up to
 * IntentBuilder, and the short-named methods forward to the inherited buildServicePendingIntent,
 * startService and startForegroundService.
 */
package bratania.android.res.intents;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Service Intent Builder API.
 * 
 */
public class ServiceBuilder extends IntentBuilder
{
	public ServiceBuilder(Context context, Class<? extends Service> targetClass)
	{
		// Creates an explicit intent naming the target service class, then reuses the intent-based
		// constructor.
		this(context, new Intent(context, targetClass));
	}//ServiceBuilder()

	public ServiceBuilder(Context context, Intent baseIntent)
	{
		super(context, baseIntent);
	}//ServiceBuilder()

	public PendingIntent buildPendingIntent(int requestCode, int flags)
	{
		return buildServicePendingIntent(requestCode, flags);
	}//buildPendingIntent()

	public ComponentName start()
	{
		return startService();
	}//start()

	public ComponentName startForeground()
	{
		return startForegroundService();
	}//startForeground()

}//ServiceBuilder
