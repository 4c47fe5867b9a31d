/*
 * Resolves color schemes and a numeric theme ID from the library's theme attributes, and defines
 * the shared monospace typeface. Both static lookups read the Nw_Commons__Theme styleable from a
 * theme resource and recycle the TypedArray in a finally block. The ColorScheme lookup returns one
 * of four preset instances, or builds a scheme from the theme's own color and title attributes.
 * ColorScheme values are immutable and can cross process boundaries as a Parcelable.
 */
package com.pririrex.libs.commons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class Themes
{

    //==============================================================================================
    // STATIC VARIABLES
    //==============================================================================================

    public static final Typeface TYPEFACE_MONOSPACE = Typeface.create("monospace", Typeface.NORMAL);

    //==============================================================================================
    // CONSTRUCTORS
    //==============================================================================================

    private Themes()
    {
    }

    //==============================================================================================
    // METHODS
    //==============================================================================================

    /** Gets the theme's ID. */
    public static int getThemeId(Context context, int themeResId)
    {
        // Reads just the attributes of the Nw_Commons__Theme styleable from the given theme
        // resource, not from the context's current theme.
        TypedArray styledAttributes = context.obtainStyledAttributes(themeResId,
                                                                     R.styleable.Nw_Commons__Theme);
        try {
            // Yields -1 when the theme does not set the ID attribute.
            return styledAttributes.getInteger(R.styleable.Nw_Commons__Theme_nw_commons__id, -1);
        } finally {
            // Runs after the value is read, including when reading throws, so the TypedArray is
            // always released.
            styledAttributes.recycle();
        }
    }

    //==============================================================================================
    // INNER CLASSES
    //==============================================================================================

    public static class ColorScheme implements Parcelable
    {

        /**
         * Each preset has alpha 255, so it is fully opaque, and carries a string resource for its
         * display name.
         */
        public static final ColorScheme BLUE            = new ColorScheme(255, 3, 231, 255,
                                                                          R.string.nw_commons__blue);
        public static final ColorScheme AMBER           = new ColorScheme(255, 255, 206, 83,
                                                                          R.string.nw_commons__amber);
        public static final ColorScheme GREEN_FO3       = new ColorScheme(255, 26, 255, 126,
                                                                          R.string.nw_commons__text__green_fo3);
        public static final ColorScheme GREEN_FO4       = new ColorScheme(255, 22, 255, 66,
                                                                          R.string.nw_commons__text__green_fo4);

        /**
         * Parcelable factory that rebuilds schemes through the private Parcel constructor.
         */
        public static final Creator<ColorScheme> CREATOR = new Creator<ColorScheme>()
        {
            @Override
            public ColorScheme createFromParcel(Parcel in)
            { return new ColorScheme(in); }

            @Override
            public ColorScheme[] newArray(int size)
            { return new ColorScheme[size]; }
        };

        public final         int        alpha;
        public final         int        red;
        public final         int        green;
        public final         int        blue;
        /**
         * Packed ARGB int computed once from the four components, so callers need not rebuild it.
         */
        public final         int        color;
        public final         int        resTitle;

        protected ColorScheme(int alpha, int red, int green, int blue, int resTitle)
        {
            this.alpha = alpha;
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.color = Color.argb(alpha, red, green, blue);
            this.resTitle = resTitle;
        }

        /**
         * Returns the scheme's RGB with a different alpha and leaves the scheme unchanged; for
         * example, BLUE.alpha(128) gives 0x8003E7FF.
         */
        public final int alpha(int alpha)
        { return Color.argb(alpha, red, green, blue); }

        public CharSequence getTitle(Context context)
        { return context.getText(resTitle); }

        @Override
        public int describeContents()
        { return 0; }

        /**
         * Writes alpha, red, green, blue and resTitle in that order. The packed color is not
         * written because the reading constructor derives it again, so both sides must keep the
         * same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(alpha);
            dest.writeInt(red);
            dest.writeInt(green);
            dest.writeInt(blue);
            dest.writeInt(resTitle);
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, then recomputes color
         * from the components.
         */
        private ColorScheme(Parcel in)
        {
            this.alpha = in.readInt();
            this.red = in.readInt();
            this.green = in.readInt();
            this.blue = in.readInt();
            this.color = Color.argb(alpha, red, green, blue);
            this.resTitle = in.readInt();
        }

        //==========================================================================================
        // Static Methods
        //==========================================================================================

        /** Gets the color scheme from theme. */
        public static ColorScheme getColorScheme(Context context, int resThemeId)
        {
            // Uses the same styleable as getThemeId, so both can read the same theme resource.
            TypedArray array = context.obtainStyledAttributes(resThemeId,
                                                              R.styleable.Nw_Commons__Theme);
            try {
                // Yields 0 when the attribute is unset; 0 matches none of the preset IDs, so
                // control falls through to the custom color.
                int resId = array.getResourceId(R.styleable.Nw_Commons__Theme_nw_commons__color_scheme,
                                                0);

                // A preset ID returns the shared constant instead of a new object; the custom
                // color and title attributes are then ignored.
                if (resId == R.id.nw_commons__color_scheme__amber)
                    return AMBER;
                else if (resId == R.id.nw_commons__color_scheme__blue)
                    return BLUE;
                else if (resId == R.id.nw_commons__color_scheme__green_fo3)
                    return GREEN_FO3;
                else if (resId == R.id.nw_commons__color_scheme__green_fo4)
                    return GREEN_FO4;

                // With no custom color set, the default is 0, which splits into alpha, red, green
                // and blue all 0. A set value such as 0xFF112233 gives alpha 255, red 17, green
                // 34, blue 51.
                int customColor = array.getColor(R.styleable.Nw_Commons__Theme_nw_commons__color, 0);

                return new ColorScheme(Color.alpha(customColor),
                                       Color.red(customColor),
                                       Color.green(customColor),
                                       Color.blue(customColor),
                                       array.getResourceId(R.styleable.Nw_Commons__Theme_nw_commons__title,
                                                           0));
            } finally {
                // Released in finally, so it is freed whether a preset is returned, a new scheme
                // is built or an exception occurs.
                array.recycle();
            }
        }

    }//ColorScheme

}
