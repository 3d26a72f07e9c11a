/*
 * Builds a row of text tabs from a ViewPager's adapter and keeps the row and the pager in step
 * both ways: tapping a tab sets the pager's page, and a page change selects the tab. selectTab
 * colours the tabs, stores the selected index in TabStrip and scrolls to that tab. TabStrip then
 * draws the bar and the dividers from the TabColorizer. Without a colorizer, the selected tab is
 * marked only by setSelected, all text stays dark gray, and no bar or dividers are drawn.
 */
package io.soft.videovoicechanger.Video_Voice.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page title. The selected
 * tab has its text and a bar under it in the indicator colour; tapping a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    /**
     * Read only while setViewPager builds the tabs, so it must be set before that call to take
     * effect.
     */
    private boolean distributeEvenly;
    /**
     * Optional; null leaves the strip undrawn and all tab text dark gray.
     */
    private TabColorizer tabColorizer;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches a short strip to the full width, which the even split needs.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set before this is called.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Paddings are given in dp and turned into pixels: 16 dp at density 2.0 is 32 px.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so that each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            if (distributeEvenly) {
                // Width 0 with weight 1 gives every tab an equal share: four tabs on 1080 px get
                // 270 px each.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            } else {
                tabStrip.addView(tab);
            }
        }
        // Swipes reach the tabs through this listener; taps reach the pager through the tab
        // listeners above.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Marks the pager's current page at once, since no page change fires for it.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Only the selected tab takes the indicator colour, and only when a colorizer is set.
            tab.setTextColor(i == position && tabColorizer != null ? tabColorizer.getIndicatorColor(i) : Color.DKGRAY);
        }
        tabStrip.selectedPosition = position;
        tabStrip.invalidate();
        // getChildAt gives null for an index with no tab, such as a pager without pages, and then
        // the scroll is skipped.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the selected tab's left edge sits at the view's left, as far as the
            // strip's width allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    /**
     * Draws the bar under the selected tab and the dividers between tabs.
     */
    private class TabStrip extends LinearLayout {
        int selectedPosition;
        private final Paint paint = new Paint();
        private final float density = getResources().getDisplayMetrics().density;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this, the bar and the dividers would
            // never be painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (tabColorizer == null) {
                return;
            }
            int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i == selectedPosition) {
                    paint.setColor(tabColorizer.getIndicatorColor(i));
                    // The bar is 3 dp high along the bottom edge and as wide as the tab: 6 px at
                    // density 2.0.
                    canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
                }
                if (i > 0) {
                    paint.setColor(tabColorizer.getDividerColor(i - 1));
                    // A 1 dp line at each tab's left edge over the middle half of the height,
                    // coloured for the boundary after tab i - 1; tab 0 gets none.
                    canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + density, height * 3 / 4f, paint);
                }
            }
        }
    }
}
