/*
 * Shows a color picker view inside the dialog built by the superclass and reports the chosen color
 * through getIntValue under ID_COLOR. The setters store an initial color and an optional material
 * color style resource in the arguments bundle, and onCreateDialog reads both when it inflates the
 * layout. The setters therefore take effect only when called before the dialog is created.
 */
package com.pririrex.libs.commons.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pririrex.libs.commons.R;
import com.rarepebble.colorpicker.ColorPickerView;

import bratania.android.fad7.Fad7;

/**
 * A {@link Fad7} that works as a color picker.
 *
 */
public class ColorPickerDialog extends Fad7 {
	private static final String CLASSNAME = ColorPickerDialog.class.getName();
	public static final String EXTRA_INITIAL_COLOR = CLASSNAME + ".INITIAL_COLOR";
	public static final String EXTRA_MATERIAL_COLOR_STYLE_RES = CLASSNAME + ".MATERIAL_COLOR_STYLE_RES";

	public static final int ID_COLOR = 0;

	/**
	 * Sets the initial color you want the color picker show first.
	 */
	public <T extends ColorPickerDialog> T setInitialColor(int color) {
		getArguments().putInt(EXTRA_INITIAL_COLOR, color);
		// The unchecked cast lets a subclass chain setters and keep its own type.
		return (T) this;
	}

	/**
	 * Sets the resource Id of the style of Material Colors.
	 */
	public <T extends ColorPickerDialog> T setMaterialColorStyleRes(int styleRes) {
		getArguments().putInt(EXTRA_MATERIAL_COLOR_STYLE_RES, styleRes);
		return (T) this;
	}

	/**
	 * The color picker view.
	 */
	private ColorPickerView mColorPickerView;

	public ColorPickerDialog() {
		super();
	}

	@NonNull
	@Override
	public AlertDialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		final AlertDialog dlg = super.onCreateDialog(savedInstanceState);
		final View contentView = dlg.getLayoutInflater().inflate(R.layout.nw_commons__fragment__color_picker, null);
		mColorPickerView = contentView.findViewById(R.id.nw_commons__color_picker);
		// Falls back to black when no initial color was stored.
		mColorPickerView.setColor(getArguments().getInt(EXTRA_INITIAL_COLOR, Color.BLACK));
		// The style is applied only when one was stored, so the picker otherwise keeps its own
		// default.
		if (getArguments().containsKey(EXTRA_MATERIAL_COLOR_STYLE_RES)) {
			mColorPickerView.setMaterialColorStyleRes(getArguments().getInt(EXTRA_MATERIAL_COLOR_STYLE_RES));
		}
		dlg.setView(contentView);
		return dlg;
	}

	@Override
	public int getIntValue(int id) {
		switch (id) {
			case ID_COLOR:
				// Before onCreateDialog has run the view is null, so black is returned, matching
				// the initial-color default.
				return mColorPickerView != null ? mColorPickerView.getColor() : Color.BLACK;

			default:
				return super.getIntValue(id);
		}
	}
}
