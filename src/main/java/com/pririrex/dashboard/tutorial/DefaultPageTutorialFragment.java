/*
 * Builds one tutorial page from a layout resource id and an array of TransformItem, passing both
 * through the fragment's arguments Bundle so they survive the system recreating the fragment.
 * newFragment packs the values, onCreate unpacks them into fields, and the two overridden getters
 * hand them to PageFragment.
 */
package com.pririrex.dashboard.tutorial;

import android.os.Bundle;
import android.os.Parcelable;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.TransformItem;

public class DefaultPageTutorialFragment extends PageFragment {

    /**
     * Protected so ThirdPageTutorialFragment can write its arguments under the same keys that
     * onCreate here reads back.
     */
    protected static final String LAYOUT_RES_ID = "layoutResId";
    protected static final String TRANSFORM_ITEMS = "transformItems";

    private int mLayoutResId;
    private TransformItem[] mTransformItems;

    public static DefaultPageTutorialFragment newFragment(int layoutResId, TransformItem[] transformItems) {
        DefaultPageTutorialFragment pageFragment = new DefaultPageTutorialFragment();

        Bundle args = new Bundle();
        args.putInt(LAYOUT_RES_ID, layoutResId);
        args.putParcelableArray(TRANSFORM_ITEMS, transformItems);
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set by newFragment with a non-null array; getArguments and
        // parcelables.length are used without checks.
        mLayoutResId = getArguments().getInt(LAYOUT_RES_ID);
        // The Bundle can give back a plain Parcelable[], which cannot be cast to TransformItem[]
        // as a whole, so each element is cast and copied on its own.
        Parcelable[] parcelables = getArguments().getParcelableArray(TRANSFORM_ITEMS);
        mTransformItems = new TransformItem[parcelables.length];
        for (int i = 0; parcelables.length > i; i++) {
            mTransformItems[i] = (TransformItem) parcelables[i];
        }
    }

    @Override
    protected int getLayoutResId() {
        return mLayoutResId;
    }

    @Override
    protected TransformItem[] getTransformItems() {
        return mTransformItems;
    }
}
