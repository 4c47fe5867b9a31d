package com.pririrex.libs.commons.services;

import android.content.Context;
import android.widget.RemoteViewsService;

/**
 * Base class for app widget remote views services.
 */
abstract public class BaseAppWidgetRemoteViewsService extends RemoteViewsService {
    /**
     * Exposes the service itself as the context for subclasses.
     */
    protected Context getContext() {
        return this;
    }
}
