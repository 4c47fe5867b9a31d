/*
 * Keeps an app widget id in the arguments bundle under one key. The setter returns this instance
 * cast to the caller's subtype so calls can be chained.
 */
package com.pririrex.libs.commons.fragments;

import bratania.android.fad7.Fad7;

public class BaseAppWidgetSettingsFragment extends Fad7 {
  private static final String CLASSNAME = BaseAppWidgetSettingsFragment.class.getName();

  public static final String EXTRA_APP_WIDGET_ID = CLASSNAME + ".APP_WIDGET_ID";

  public <T extends BaseAppWidgetSettingsFragment> T setAppWidgetId(int appWidgetId) {
    getArguments().putInt(EXTRA_APP_WIDGET_ID, appWidgetId);
    return (T) this;
  }

  public int getAppWidgetId() {
    // Returns 0 when no id has been stored.
    return getArguments().getInt(EXTRA_APP_WIDGET_ID, 0);
  }
}
