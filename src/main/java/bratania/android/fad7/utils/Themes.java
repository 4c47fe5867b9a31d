package bratania.android.fad7.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import bratania.android.fad7.R;

/**
 * Static helpers for inflating a Toolbar and styling it like an ActionBar; this class is never
 * instantiated.
 */
public final class Themes {

    private Themes() {}

    /**
     * Inflates a layout and its toolbar.
     * This method uses {@code styleable#AppCompatTheme} theme.
     *
     * @param context
     * @param layoutResId
     * @param toolbarResId
     * @param applyTheme set to {@code true} to apply the action bar theme of {@code context}
     * @return an array:
     *         <table>
     *         <thead>
     *         <tr><th>Index</th><th>Object</th></tr>
     *         </thead>
     *         <tr><td>0</td><td>inflated layout</td></tr>
     *         <tr><td>1</td><td>{@link Toolbar}</td></tr>
     *         </table>
     */
    public static View[] inflateToolbar(Context context, int layoutResId, int toolbarResId, boolean applyTheme) {
        if (applyTheme) {
            // The action bar theme is read from the context's current AppCompat theme; a value of
            // 0 means it is unset, and the context is then left unchanged.
            TypedArray ta = context.obtainStyledAttributes(null, R.styleable.AppCompatTheme, R.attr.theme, 0);
            try {
                int themeId = ta.getResourceId(R.styleable.AppCompatTheme_actionBarTheme, 0);
                if (themeId != 0) context = new ContextThemeWrapper(context, themeId);
            } finally {
                ta.recycle();
            }
        }

        final View[] ret = new View[2];
        // The layout is inflated with no parent, so the root's layout params are dropped and the
        // caller must attach it.
        ret[0] = LayoutInflater.from(context).inflate(layoutResId, null);
        ret[1] = (Toolbar) ret[0].findViewById(toolbarResId);
        if (ret[1] == null)
            throw new IllegalArgumentException(String.format("Cannot find '%s' from your toolbar layout",
                    context.getResources().getResourceName(toolbarResId)));
        // The wrapped context is passed, so the title styles resolve against the action bar theme.
        if (applyTheme) applyActionBarTheme(context, (Toolbar) ret[1]);
        return ret;
    }

    /**
     * Applies some themes from {@code ActionBar} to the given {@code toolbar}:
     * <ul>
     * <li>{@code ActionBar#background} as {@link Drawable}.</li>
     * <li>{@code ActionBar#titleTextStyle} for title.</li>
     * <li>{@code ActionBar#subtitleTextStyle} for subtitle.</li>
     * <li>{@code ActionBar#popupTheme} as popup theme.</li>
     * </ul>
     *
     * @param context
     * @param toolbar
     * @return the {@code toolbar}
     */
    public static Toolbar applyActionBarTheme(Context context, Toolbar toolbar) {
        // Each attribute is applied only when it is set, so values already on the toolbar stay
        // when the style does not define them.
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.ActionBar, R.attr.actionBarStyle, 0);
        try {
            int resId = ta.getResourceId(R.styleable.ActionBar_background, 0);
            if (resId != 0) {
                toolbar.setBackgroundResource(resId);
            }

            resId = ta.getResourceId(R.styleable.ActionBar_titleTextStyle, 0);
            if (resId != 0) {
                toolbar.setTitleTextAppearance(context, resId);
            }

            resId = ta.getResourceId(R.styleable.ActionBar_subtitleTextStyle, 0);
            if (resId != 0) {
                toolbar.setSubtitleTextAppearance(context, resId);
            }

            resId = ta.getResourceId(R.styleable.ActionBar_popupTheme, 0);
            if (resId != 0) {
                toolbar.setPopupTheme(resId);
            }
        } finally {
            // The TypedArray is recycled in finally, so even a failing setter does not leak it.
            ta.recycle();
        }

        return toolbar;
    }
}
