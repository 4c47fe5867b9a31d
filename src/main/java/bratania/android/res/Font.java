package bratania.android.res;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds information of a font to use in a widget.
 *
 * @param <Data> type of additional data about this font.
 */
public class Font<Data> implements Parcelable {

    public interface DataParser<Data> {
        /** Type of data is unknown. */
        int TYPE_UNKNOWN = 0;
        /** It's {@link Parcelable}. */
        int TYPE_PARCELABLE = 1;
        /** It's {@link Serializable}. */
        int TYPE_SERIALIZABLE = 2;

        /**
         * Parses style into additional data. The returned data should be {@link Parcelable} or {@link Serializable}
         * so that it can be written to a {@link Parcel}.
         *
         * <p>This is called when loading font from style via {@link Font#fromStyle(Context, int, DataParser)}.</p>
         */
        Data parseStyle(Context context, int styleResId);
    }//interface DataParser

    /**
     * Normal style.
     */
    public static final int STYLE_NORMAL = 0;
    /**
     * Bold style.
     */
    public static final int STYLE_BOLD = 1 << 0;
    /**
     * Italic style.
     */
    public static final int STYLE_ITALIC = 1 << 1;

    /**
     * Returns the default {@link Font} by retrieving information from the specified style.
     */
    public static <Data> Font<Data> fromStyle(
            Context context,
            final int styleResId,
            final DataParser<Data> dataParser
                                             ) {
        // The attribute indices used below come from R.styleable.Res_f869b0ab_Font, so every
        // attribute read here must be listed in that array or getString and getFloat fall back to
        // their defaults.
        TypedArray ta = context.obtainStyledAttributes(styleResId, R.styleable.Res_f869b0ab_Font);
        try {
            // All offsets and paddings default to 0 when the style leaves them out, and the style
            // flags default to STYLE_NORMAL; the data parser runs only when one is given,
            // otherwise data is null.
            return new Font<>(
                    Uri.parse(ta.getString(R.styleable.Res_f869b0ab_Font_res_f869b0ab__uri)),
                    ta.getString(R.styleable.Res_f869b0ab_Font_res_f869b0ab__display_name),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__dx, 0f),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__dy, 0f),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__padding_left, 0f),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__padding_top, 0f),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__padding_right, 0f),
                    ta.getFloat(R.styleable.Res_f869b0ab_Font_res_f869b0ab__padding_bottom, 0f),
                    ta.getInteger(R.styleable.Res_f869b0ab_Font_res_f869b0ab__font__style, STYLE_NORMAL),
                    dataParser != null ? dataParser.parseStyle(context, styleResId) : null
            );
        } finally {
            // The TypedArray is recycled in finally so it goes back to the pool even when
            // Uri.parse or the data parser throws; the Font built above never keeps a reference to
            // it.
            ta.recycle();
        }
    }//fromStyle()

    /**
     * Similar to {@link #fromStyle(Context, int, DataParser)} but you won't get the additional data.
     */
    public static <Data> Font<Data> fromStyle(Context context, final int styleResId) {
        return fromStyle(context, styleResId, null);
    }//fromStyle()

    /**
     * Loads an array of styles, each of them is loaded by {@link #fromStyle(Context, int, DataParser)}.
     *
     * @param arrayResId ID of the array of styles.
     * @return the result array.
     */
    public static <Data> Font<Data>[] fromArray(
            Context context,
            final int arrayResId,
            DataParser<Data> dataParser
                                               ) {
        // Each entry of the array resource must be a style resource ID; an entry that is not a
        // reference yields 0 from getResourceId and is still passed on to fromStyle.
        TypedArray ta = context.getResources().obtainTypedArray(arrayResId);
        try {
            @SuppressWarnings("unchecked")
            Font<Data>[] result = new Font[ta.length()];
            for (int i = 0; i < result.length; i++) {
                // Each element is loaded with the same parser, so every Font in the result shares
                // one Data type; an empty array resource gives an empty result.
                result[i] = fromStyle(context, ta.getResourceId(i, 0), dataParser);
            }//for
            return result;
        } finally {
            ta.recycle();
        }
    }//fromArray()

    /**
     * Similar to {@link #fromArray(Context, int, DataParser)} but you won't get the additional data.
     *
     * @param arrayResId ID of the array of styles.
     * @return the result array.
     */
    public static <Data> Font<Data>[] fromArray(Context context, final int arrayResId) {
        return fromArray(context, arrayResId, null);
    }//fromArray()

    /**
     * URI to the font file.
     */
    public final Uri uri;
    /**
     * Font's display name.
     */
    public final String displayName;
    /**
     * The <code>dx</code> offset.
     */
    public final float dx;
    /**
     * The <code>dy</code> offset.
     */
    public final float dy;
    /**
     * The padding left.
     */
    public final float paddingLeft;
    /**
     * The padding top.
     */
    public final float paddingTop;
    /**
     * The padding right.
     */
    public final float paddingRight;
    /**
     * The padding bottom.
     */
    public final float paddingBottom;
    /**
     * The style. It is one of the following constants:
     * <ul>
     * <li/>{@link #STYLE_NORMAL}
     * <li/>{@link #STYLE_BOLD}
     * <li/>{@link #STYLE_ITALIC}
     * <li/>{@link #STYLE_BOLD} | {@link #STYLE_ITALIC}
     * </ul>
     */
    public final int style;
    /**
     * Additional data of this font.
     */
    public final Data data;

    /**
     * The corresponding {@link Typeface}, created lazily.
     */
    private Typeface typeface;

    /**
     * Creates new instance.
     */
    public Font(
            final Uri uri,
            final String displayName,
            final float dx,
            final float dy,
            final float paddingLeft,
            final float paddingTop,
            final float paddingRight,
            final float paddingBottom,
            final int style,
            Data data
    ) {
        this.uri = uri;
        this.displayName = displayName;
        this.dx = dx;
        this.dy = dy;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.style = style;
        this.data = data;
    }//Font()

    /**
     * Returns {@link #displayName}.
     */
    @Override
    public String toString() {
        // Returns null when there is no display name, so callers that concatenate or show this
        // must handle null.
        return displayName;
    }//toString()

    /**
     * Compares by {@link #uri}.
     */
    @Override
    public boolean equals(Object o) {
        // Equality looks only at uri, so two fonts with different paddings or styles are equal
        // when they share a file; a Font with a null uri throws here. hashCode matches it.
        return o instanceof Font && uri.equals(((Font) o).uri);
    }//equals()

    /**
     * Hashes {@link #uri}, as {@link #equals(Object)} compares it.
     */
    @Override
    public int hashCode() {
        return uri.hashCode();
    }//hashCode()

    /**
     * Returns the {@link Typeface} corresponding to the font.
     */
    public Typeface getTypeface(Context context) {
        // The Typeface is built once and cached; the Context of the first call decides the asset
        // manager used, and unsynchronized calls from two threads may each build one.
        if (typeface == null) {
            // A "file" URI is loaded by path from disk; any other URI string, such as
            // "fonts/a.ttf", is treated as a path inside the app's assets.
            if ("file".equals(uri.getScheme())) {
                typeface = Typeface.createFromFile(uri.getPath());
            } else {
                typeface = Typeface.createFromAsset(context.getAssets(), uri.toString());
            }//if... else...
        }//if

        return typeface;
    }//getTypeface()

    /**
     * Converts to typeface style.
     */
    public int toTypefaceStyle() {
        final boolean isBold, isItalic;
        // Each flag is tested on its own, so style 3 (STYLE_BOLD | STYLE_ITALIC) maps to
        // BOLD_ITALIC and bits beyond these two are ignored.
        isBold = (style & STYLE_BOLD) == STYLE_BOLD;
        isItalic = (style & STYLE_ITALIC) == STYLE_ITALIC;

        if (isBold && isItalic) return Typeface.BOLD_ITALIC;
        if (isBold) return Typeface.BOLD;
        if (isItalic) return Typeface.ITALIC;
        return Typeface.NORMAL;
    }//toTypefaceStyle()

    //<editor-fold defaultstate="collapsed" desc="Parcelable Implementation">

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }//describeContents()

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; adding or reordering a field means changing both.
        dest.writeParcelable(uri, flags);
        dest.writeString(displayName);
        dest.writeFloat(dx);
        dest.writeFloat(dy);
        dest.writeFloat(paddingLeft);
        dest.writeFloat(paddingTop);
        dest.writeFloat(paddingRight);
        dest.writeFloat(paddingBottom);
        dest.writeInt(style);
        // A type tag is written before the data so the reader knows which read call to use; data
        // that is neither Parcelable nor Serializable is dropped and comes back as null.
        if (data instanceof Parcelable) {
            dest.writeInt(DataParser.TYPE_PARCELABLE);
            dest.writeParcelable((Parcelable) data, flags);
        } else if (data instanceof Serializable) {
            dest.writeInt(DataParser.TYPE_SERIALIZABLE);
            dest.writeSerializable((Serializable) data);
        } else {
            dest.writeInt(DataParser.TYPE_UNKNOWN);
        }//if... else...
    }//writeToParcel()

    /**
     * Called by {@link #CREATOR}.
     */
    @SuppressWarnings("unchecked")
    protected Font(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        displayName = in.readString();
        dx = in.readFloat();
        dy = in.readFloat();
        paddingLeft = in.readFloat();
        paddingTop = in.readFloat();
        paddingRight = in.readFloat();
        paddingBottom = in.readFloat();
        style = in.readInt();
        switch (in.readInt()) {
            case DataParser.TYPE_PARCELABLE:
                // The app's class loader finds Parcelable data classes of the app itself.
                data = (Data) in.readParcelable(Font.class.getClassLoader());
                break;

            case DataParser.TYPE_SERIALIZABLE:
                data = (Data) in.readSerializable();
                break;

            default:
                data = null;
        }//switch
    }//Font()

    /**
     * The raw Creator lets one CREATOR serve every Data type; the unchecked cast to Data happens
     * in the Parcel constructor.
     */
    @SuppressWarnings("rawtypes")
    public static final Creator<Font> CREATOR = new Creator<Font>() {
        /**
         * {@inheritDoc}
         */
        @Override
        public Font createFromParcel(Parcel source) {
            return new Font(source);
        }//createFromParcel()

        /**
         * {@inheritDoc}
         */
        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }//newArray()
    };

    //</editor-fold>
}//class Font
