/*
 * A tutorial page that, after the inherited layout inflation, fills its text view with
 * HTML-formatted text from a string resource.
 */
package com.pririrex.dashboard.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleveroad.slidingtutorial.TransformItem;
import com.pririrex.dashboard.R;

public class ThirdPageTutorialFragment extends DefaultPageTutorialFragment {

    /**
     * Repeats the parent factory because that one always creates a DefaultPageTutorialFragment;
     * only the class instantiated differs.
     */
    public static DefaultPageTutorialFragment newFragment(int layoutResId, TransformItem[] transformItems) {
        DefaultPageTutorialFragment pageFragment = new ThirdPageTutorialFragment();

        Bundle args = new Bundle();
        args.putInt(LAYOUT_RES_ID, layoutResId);
        args.putParcelableArray(TRANSFORM_ITEMS, transformItems);
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout passed to newFragment must contain tvTutorialText, or this returns null and
        // setText throws.
        TextView tutorialTextTextView = view.findViewById(R.id.tvTutorialText);
        // Html.fromHtml turns the markup inside the string resource into styled text.
        tutorialTextTextView.setText(Html.fromHtml(getString(R.string.tutorial_page_third_text)));
        return view;
    }
}
