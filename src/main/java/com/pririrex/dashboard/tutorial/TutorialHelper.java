/*
 * Builds and shows the nine-page sliding tutorial. show creates a ThemesTutorialFragment from
 * freshly built TutorialOptions and puts it into the activity's container. The options bundle the
 * page count, a background color per page, an indicator style, the skip listener and a provider
 * that builds each page fragment on demand. PAGE_COUNT ties the options, the provider's switch and
 * the color array together, so all three must change in step.
 */
package com.pririrex.dashboard.tutorial;

import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cleveroad.slidingtutorial.Direction;
import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.TransformItem;
import com.cleveroad.slidingtutorial.TutorialFragment;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.pririrex.dashboard.R;

public class TutorialHelper {

    /**
     * Positions 0 to 8 in the provider and indexes 0 to 8 in newPageColors depend on this value.
     */
    private static final int PAGE_COUNT = 9;

    /**
     * The skip listener is passed straight into the options; TutorialActivity passes one that
     * finishes the activity.
     */
    public static void show(AppCompatActivity context, View.OnClickListener onSkipClickListener) {
        TutorialFragment tutorialFragment = ThemesTutorialFragment.newInstance(newTutorialOptions(context, onSkipClickListener));
        // replace drops whatever fragment already sits in R.id.container, so calling show again
        // leaves a single tutorial; the framework FragmentManager matches the android.app.Fragment
        // pages.
        context.getFragmentManager().beginTransaction().replace(R.id.container, tutorialFragment).commit();
    }

    private static TutorialOptions newTutorialOptions(AppCompatActivity context, View.OnClickListener onSkipClickListener) {
        // The indicator colors are ARGB values with an FF alpha byte, so both the plain and the
        // selected dots are fully opaque.
        return TutorialFragment.newTutorialOptionsBuilder(context)
                .setPagesCount(PAGE_COUNT)
                .setPagesColors(newPageColors(context))
                .setTutorialPageProvider(newTutorialPageProvider())
                .setIndicatorOptions(IndicatorOptions.newBuilder(context)
                        .setElementSizeRes(R.dimen.tutorial_indicator_size)
                        .setElementSpacingRes(R.dimen.tutorial_indicator_spacing)
                        .setElementColor(0xFFBBBBBB)
                        .setSelectedElementColor(0xFFFFFFFF).build())

                .setOnSkipClickListener(onSkipClickListener)
                .build();
    }

    private static TutorialPageProvider newTutorialPageProvider() {
        // Each call builds a new fragment for the position asked; nothing is cached here.
        return new TutorialPageProvider<Fragment>() {
            @Override
            public Fragment providePage(int position) {
                // Every page gives ivFirstImage a left-to-right transform with coefficient 0.2 and
                // ivSecondImage a right-to-left one with 0.07, so each page layout must contain
                // both ids.
                switch (position) {
                    case 0: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_first, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 1: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_second, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)}
                        );
                    }
                    // Only this page uses ThirdPageTutorialFragment, which also sets HTML text on
                    // the page.
                    case 2: {
                        return ThirdPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_third, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 3: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_fourth, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 4: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_fifth, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 5: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_sixth, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 6: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_seventh, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    case 7: {
                        return DefaultPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_eighth, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    // The last page comes from NinthPageTutorialFragment's factory with the same
                    // kind of arguments as the others.
                    case 8: {
                        return NinthPageTutorialFragment.newFragment(R.layout.fragment_tutorial_page_ninth, new TransformItem[]{
                                TransformItem.create(R.id.ivFirstImage, Direction.LEFT_TO_RIGHT, 0.2f),
                                TransformItem.create(R.id.ivSecondImage, Direction.RIGHT_TO_LEFT, 0.07f)
                        });
                    }
                    // Reached for any position outside 0 to 8, for example 9 if PAGE_COUNT grows
                    // without a new case here.
                    default: {
                        throw new IllegalArgumentException("Unknown position: " + position);
                    }
                }
            }
        };
    }

    private static int[] newPageColors(Context context) {

        // Each index up to PAGE_COUNT - 1 needs a color; an index left unset stays 0.
        int[] pageColors = new int[PAGE_COUNT];
        pageColors[0] = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
        pageColors[1] = ContextCompat.getColor(context, android.R.color.holo_green_dark);
        pageColors[2] = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
        pageColors[3] = ContextCompat.getColor(context, android.R.color.holo_red_dark);
        pageColors[4] = ContextCompat.getColor(context, android.R.color.holo_purple);
        pageColors[5] = ContextCompat.getColor(context, android.R.color.darker_gray);
        // Pages 6 to 8 reuse the colors of pages 0 to 2.
        pageColors[6] = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
        pageColors[7] = ContextCompat.getColor(context, android.R.color.holo_green_dark);
        pageColors[8] = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
        return pageColors;
    }
}
