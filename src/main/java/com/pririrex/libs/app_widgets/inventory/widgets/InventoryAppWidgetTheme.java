/*
 * Loads the widget's themes from resource arrays and styles into immutable value objects that can
 * travel through a Parcel. getThemes reads an array of theme style ids once, turns each into a
 * theme with parse, and caches the result in a static array shared by all callers. parse reads a
 * layout, a content view id, a background and a nested array of slot styles, and builds one Slot
 * from each of those styles. writeToParcel and CREATOR must agree on field order: three ints, then
 * the slot array.
 */
package com.pririrex.libs.app_widgets.inventory.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.pririrex.libs.app_widgets.inventory.InventoryAppWidget;
import com.pririrex.libs.app_widgets.inventory.R;

/**
 * Models the Themes that the Widget can use.
 */
public class InventoryAppWidgetTheme implements Parcelable {
    /**
     * Static cache filled by the first getThemes call; it stays null until then.
     */
    private static InventoryAppWidgetTheme[] mThemes;

    public static final String MIMETYPE_SLOT_ICON = InventoryAppWidget.UUID + "." + InventoryAppWidgetTheme.class.getName() + "/slot-icon";

    public final int appWidgetLayoutRes;
    public final int contentViewId;
    public final int backgroundRes;
    public final Slot[] slots;

    /**
     * Synchronized so that concurrent first calls build the cache only once; later calls return
     * the cached array and do not read their Context at all.
     */
    public static synchronized InventoryAppWidgetTheme[] getThemes(Context context) {
        if (mThemes == null) {
            TypedArray themes = context.getResources().obtainTypedArray(R.array.iaw_f26c9f3d__inventory_app_widget__themes);
            // Sized from the resource array, so index i of the result is the theme parsed from its
            // i-th entry.
            mThemes = new InventoryAppWidgetTheme[themes.length()];
            for (int i = 0; i < themes.length(); i++) {
                mThemes[i] = parse(context, themes.getResourceId(i,0));
            }
            // Recycled only after every getResourceId read, because a TypedArray must not be read
            // once it is recycled.
            themes.recycle();
        }
        return mThemes;
    }

    /**
     * Lookup has two levels: the style's slots attribute names an array resource, and each entry
     * of that array is itself a style with slot attributes. Any attribute missing from a style
     * reads as 0.
     */
    public static InventoryAppWidgetTheme parse(Context context, int styleId) {
        final TypedArray a = context.obtainStyledAttributes(styleId, R.styleable.Iaw_f26c9f3d__InventoryViewTheme);
        try {
            final int appWidgetLayoutRes = a.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewTheme_iaw_f26c9f3d__app_widget_layout, 0);
            final int contentViewId = a.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewTheme_iaw_f26c9f3d__content_id, 0);
            final int backgroundRes = a.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewTheme_iaw_f26c9f3d__background, 0);
            TypedArray slotsArray = context.getResources().obtainTypedArray(a.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewTheme_iaw_f26c9f3d__slots, 0));
            Slot[] slots = new Slot[slotsArray.length()];
            try {
                for (int i = 0; i < slotsArray.length(); i++) {
                    TypedArray sa = context.obtainStyledAttributes(slotsArray.getResourceId(i, 0), R.styleable.Iaw_f26c9f3d__InventoryViewSlot);
                    // Arguments follow the constructor's order: slot id, container id, background.
                    slots[i] = new Slot(
                        sa.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewSlot_iaw_f26c9f3d__slot_id, 0),
                        sa.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewSlot_iaw_f26c9f3d__container_id, 0),
                        sa.getResourceId(R.styleable.Iaw_f26c9f3d__InventoryViewSlot_iaw_f26c9f3d__background, 0)
                    );
                    sa.recycle();
                }
            } finally {
                // Runs even if a slot fails to parse, and the outer finally then releases a as
                // well.
                slotsArray.recycle();
            }
            // The values have already been copied out of a, so recycling it in the finally after
            // this return is harmless.
            return new InventoryAppWidgetTheme(appWidgetLayoutRes, contentViewId, backgroundRes, slots);
        } finally {
            a.recycle();
        }
    }

    private InventoryAppWidgetTheme(int appWidgetLayoutRes, int contentViewId, int backgroundRes, Slot[] slots) {
        this.appWidgetLayoutRes = appWidgetLayoutRes;
        this.contentViewId = contentViewId;
        this.backgroundRes = backgroundRes;
        this.slots = slots;
    }

    @Override
    public int describeContents() {
        // Zero because a theme holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appWidgetLayoutRes);
        dest.writeInt(contentViewId);
        dest.writeInt(backgroundRes);
        // Each slot is written through Slot.writeToParcel and must be read back with
        // readParcelableArray, as CREATOR does.
        dest.writeParcelableArray(slots, 0);
    }

    public static final Creator<InventoryAppWidgetTheme> CREATOR = new Creator<InventoryAppWidgetTheme>() {
        @Override
        public InventoryAppWidgetTheme createFromParcel(Parcel source) {
            // These reads must match the write order in writeToParcel, because all three values
            // are ints and a swap would go unnoticed.
            final int appWidgetLayoutRes = source.readInt();
            final int contentViewId = source.readInt();
            final int backgroundRes = source.readInt();
            // Slot's own class loader resolves Slot; the elements come back as Parcelable and are
            // cast one by one.
            final Parcelable[] slotsParcelable = source.readParcelableArray(Slot.class.getClassLoader());
            final Slot[] slots = new Slot[slotsParcelable.length];
            for (int i = 0; i < slotsParcelable.length; i++) {
                // The array's runtime type is Parcelable[], so casting the whole array to Slot[]
                // would fail.
                slots[i] = (Slot) slotsParcelable[i];
            }
            return new InventoryAppWidgetTheme(appWidgetLayoutRes, contentViewId, backgroundRes, slots);
        }

        @Override
        public InventoryAppWidgetTheme[] newArray(int size) {
            return new InventoryAppWidgetTheme[size];
        }
    };

    /**
     * Holds the resource ids for one slot: its own view, its container and its background.
     */
    public static class Slot implements Parcelable {
        public final int slotId;
        public final int containerId;
        public final int backgroundRes;

        private Slot(int slotId, int containerId, int backgroundRes) {
            this.slotId = slotId;
            this.containerId = containerId;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(slotId);
            dest.writeInt(containerId);
            dest.writeInt(backgroundRes);
        }

        public static final Creator<Slot> CREATOR = new Creator<Slot>() {
            @Override
            public Slot createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the three reads fill slotId,
                // containerId and backgroundRes in the order writeToParcel wrote them.
                return new Slot(
                    source.readInt(),
                    source.readInt(),
                    source.readInt()
                );
            }

            @Override
            public Slot[] newArray(int size) {
                return new Slot[size];
            }
        };
    }
}
