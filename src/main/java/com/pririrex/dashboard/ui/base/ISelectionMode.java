package com.pririrex.dashboard.ui.base;

/**
 * Base interface for any activity that needs to be shown as a "picker" type dialog
 */
public interface ISelectionMode {
    /**
     * Intent actions under which the activity acts as an icon resource picker.
     */
    String[] EXTRAS_PICKER_RESOURCE_MODE = new String[]{"org.adw.launcher.icons.ACTION_PICK_ICON_RESOURCE"};
    boolean inSelectionMode();
    boolean allowResourceResult();
}
