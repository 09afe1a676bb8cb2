/*
 * A horizontally scrolling tab strip bound to a ViewPager draws an underline, a sliding indicator
 * bar and optional dividers beneath icon tabs. setViewPager installs a relay listener and builds
 * one tab per adapter page that has an entry in tabIcons. As the pager scrolls, the relay stores
 * the page position and fraction that onDraw uses to place the indicator, and scrolls the strip so
 * the current tab stays in view. On selection, each tab swaps between its selected and unselected
 * icon. Tab clicks move the pager, and a click on the already-current tab is first reported as a
 * reselect.
 */
package com.qualetor.callblocker.view.Ltabindicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.qualetor.callblocker.R;

import theme.ThemeUtils;

public class LTabIndicator extends HorizontalScrollView {
    /**
     * Receives each page-change callback after the strip has handled it; null means nobody outside
     * listens.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private int dividerWidth;
    /**
     * Icon resources for tab positions 0 and 1 only, resolved in the constructor; other positions
     * have no icon pair.
     */
    private int firstIcon;
    private int firstSelectedIcon;
    private final Paint indicatorPaint;
    private final Paint underlinePaint;
    private int indicatorColor;
    private int underlineColor;

    public int unselectedColor;
    public int tabColor;
    private boolean expandEnabled;
    private boolean dividerEnabled;
    private boolean indicatorOnTop;
    private boolean viewPagerScrollWithAnimation;

    private float underlineHeight;
    private final Paint dividerPaint;
    private OnTabReselectedListener tabReselectedListener;
    /**
     * Last page index reported by onPageScrolled; onDraw starts the indicator at this tab.
     */
    private int position;
    /**
     * Fraction of the way from tab position towards the next tab, as given by the pager; zero
     * means the indicator sits exactly on one tab.
     */
    private float positionOffset;
    /**
     * Pixel distance kept between the strip's left edge and the tab being scrolled to; converted
     * from dp in the constructor.
     */
    private int scrollOffset;
    private int secondIcon;
    private int secondSelectedIcon;
    private LinearLayout tabContainer;
    /**
     * After populateTabs this is the number of tab views actually created, not the adapter's page
     * count.
     */
    private int tabCount;
    private int[] tabIcons;
    /**
     * Used as content descriptions, indexed by tab position.
     */
    private String[] tabTitles;
    private ViewPager viewPager;
    public int textColor;
    private float indicatorHeight;

    public int tabPadding;
    public int dividerColor ;
    public int dividerPadding;
    /**
     * Last x passed to scrollTo, so repeated scroll callbacks with the same target do no work.
     */
    private int lastScrollX = 0;

    /**
     * Creates a tab showing res and inserts it at index position. In expand mode each tab gets
     * width 0 and weight 1, so all tabs share the width equally. Otherwise tabs wrap their content
     * and get tabPadding on both sides.
     */
    private void addTab(final int position, int res) {
        TabView tab = new TabView(getContext());

        tab.getIcon().setImageResource(res);
        if (tabTitles != null && tabTitles.length > 0)
            tab.getIcon().setContentDescription(tabTitles[position]);
        tab.setFocusable(true);

        tab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reselect test reads the current item before setCurrentItem changes it;
                // swapping these two steps would never report a reselect.
                if (viewPager.getCurrentItem() == position
                        && tabReselectedListener != null)
                    LTabIndicator.this.tabReselectedListener
                            .onTabReselected(position);
                viewPager.setCurrentItem(position,
                        viewPagerScrollWithAnimation);
            }
        });

        if (!expandEnabled)
            tab.setPadding(tabPadding, 0, tabPadding, 0);

        this.tabContainer.addView(
                tab,
                position,
                (expandEnabled) ? new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                        : new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Scrolls so the point offset pixels into tab tabIndex lands scrollOffset pixels from the left
     * edge. Example: left 300, offset 40, scrollOffset 104 gives x 236. Tab 0 with offset 0 skips
     * the subtraction, so the strip rests at its start.
     */
    private void scrollToTab(int tabIndex, int offset) {
        // Without tabs getChildAt would return no view to measure.
        if (tabCount == 0)
            return;
        int i = tabContainer.getChildAt(tabIndex).getLeft() + offset;
        if ((tabIndex > 0) || (offset > 0))
            i -= scrollOffset;
        if (i != lastScrollX) {
            lastScrollX = i;
            scrollTo(i, 0);
        }

    }

    /**
     * Returns 0 for any position past 1, which callers treat as no icon to set.
     */
    private int getSelectedIconRes(int position) {
        switch (position) {
            case 0:
                return firstSelectedIcon;
            case 1:
                return secondSelectedIcon;
        }
        return 0;
    }

    private int getUnselectedIconRes(int position) {
        switch (position) {
            case 0:
                return firstIcon;
            case 1:
                return secondIcon;
        }
        return 0;
    }

    /**
     * Marks only the child at selectedPosition as selected and swaps icons accordingly. The casts
     * assume every child of tabContainer is a TabView, as addTab guarantees.
     */
    private void updateTabStates(int selectedPosition) {
        for (int i = 0, childCount = tabContainer.getChildCount(); i < childCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == selectedPosition);
            child.setSelected(isSelected);
            if (isSelected) {
                int iconResSelected = getSelectedIconRes(i);
                if (iconResSelected != 0) {
                    ((TabView) child).getIcon().setImageResource(
                            iconResSelected);
                }
            } else {
                int iconRes = getUnselectedIconRes(i);
                if (iconRes != 0)
                    ((TabView) child).getIcon().setImageResource(
                            iconRes);
            }
        }
    }

    /**
     * The background loop and updateTabStates both rely on tabCount matching the container's
     * children.
     */
    private void refreshTabs() {
        for (int i = 0; i < tabCount; i++) {
            View tab = this.tabContainer.getChildAt(i);
            // A transparent colour clears each tab's background before the selection state is
            // applied.
            tab.setBackgroundColor(Color.TRANSPARENT);
        }
        updateTabStates(this.viewPager.getCurrentItem());
    }

    /**
     * Needs a ViewPager with an adapter already set. Example: an adapter with 3 pages and tabIcons
     * of length 2 produces two tabs, and tabCount becomes 2.
     */
    public void populateTabs() {
        this.tabContainer.removeAllViews();
        this.tabCount = this.viewPager.getAdapter().getCount();
        for (int i = 0; i < this.tabCount; i++) {
            if ((this.tabIcons != null) && (i < this.tabIcons.length))
                addTab(i, this.tabIcons[i]);
        }
        // The tabs drawn and refreshed are the ones created.
        this.tabCount = this.tabContainer.getChildCount();
        refreshTabs();
    }

    /**
     * Draw order is underline, then indicator, then dividers, so the indicator paints over the
     * underline.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no tabs there is no child at position to measure, so nothing beyond the superclass
        // drawing happens.
        if (isInEditMode() || tabCount == 0)
            return;

        int height = getHeight();

        // draw underline
        if (indicatorOnTop)
            canvas.drawRect(0, 0, tabContainer.getWidth(), underlineHeight,
                    underlinePaint);
        else {
            canvas.drawRect(0, height - underlineHeight,
                    tabContainer.getWidth(), height, underlinePaint);

        }

        // draw Indicator
        View tab = this.tabContainer.getChildAt(this.position);
        // The indicator spans the tab at position unless the pager is part-way to the next tab.
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last tab has no right neighbour to interpolate towards.
        if ((this.positionOffset > 0.0F) && (this.position < this.tabCount - 1)) {
            tab = this.tabContainer.getChildAt(this.position + 1);
            // Linear blend of the two tabs' edges. Example: tab 0 spans 0–200 and tab 1 spans
            // 200–400. At offset 0.25, left becomes 50 and right becomes 250.
            left = left * (1.0F - this.positionOffset)
                    + tab.getLeft() * this.positionOffset;
            right = right * (1.0F - this.positionOffset)
                    + tab.getRight() * this.positionOffset;
        }
        if (indicatorOnTop)
            canvas.drawRect(left, 0, right, indicatorHeight, this.indicatorPaint);
        else
            canvas.drawRect(left, height - indicatorHeight, right, height,
                    this.indicatorPaint);

        // draw divider
        if (this.dividerEnabled) {
            // The colour is read at every draw, so changes to the public dividerColor field show
            // on the next redraw.
            this.dividerPaint.setColor(this.dividerColor);
            // One divider fewer than the number of tabs, each drawn at a tab's right edge and
            // inset dividerPadding from the top and bottom.
            for (int i = 0; i < this.tabCount - 1; i++) {
                tab = this.tabContainer.getChildAt(i);
                canvas.drawLine(tab.getRight(), this.dividerPadding,
                        tab.getRight(), height - this.dividerPadding,
                        this.dividerPaint);
            }
        }

    }

    /**
     * Replaces any listener already set on the pager with the relay; outside code should listen
     * through this class's setOnPageChangeListener instead.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        if (pager.getAdapter() == null)
            throw new IllegalStateException(
                    "ViewPager does not have adapter instance.");
        pager.setOnPageChangeListener(new PageChangeRelay());
        populateTabs();
    }

    /**
     * @see #LTabIndicator(android.content.Context, android.util.AttributeSet)
     */
    public LTabIndicator(Context context) {
        this(context, null);
    }

    public LTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize views, attribute and default values.
     */
    public LTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        // The sizes below are in dp and are turned into pixels further down; converting a field
        // twice would scale it twice.
        super(context, attrs, defStyle);

        // present style
        expandEnabled = true;
        dividerEnabled = false;
        indicatorOnTop = false;
        viewPagerScrollWithAnimation = true;
        // text
        textColor = Color.WHITE;
        // view
        dividerPadding = 12;
        tabPadding = 24;
        scrollOffset = 52;
        indicatorHeight = 0;
        underlineHeight = 1;
        dividerWidth = 1;

        // tab color
        unselectedColor = 0x66ffffff;
        tabColor = 0x19000000;
        dividerColor = 0x1a000000;
        indicatorColor = Color.WHITE;
        underlineColor = 0xffffff;


        // Fill-viewport lets weighted tabs stretch across the whole strip, and clearing
        // will-not-draw makes the view run onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        // USE THEME
        firstSelectedIcon = ThemeUtils.getThemeResource(getContext(),
                R.attr.tab_calllog_selected, R.drawable.tab_calllog_on);
        secondSelectedIcon = ThemeUtils.getThemeResource(getContext(),
                R.attr.tab_block_selected, R.drawable.tab_block_on);

        firstIcon = ThemeUtils.getThemeResource(getContext(),
                R.attr.tab_calllog_normal, R.drawable.tab_calllog_off);
        secondIcon = ThemeUtils.getThemeResource(getContext(),
                R.attr.tab_block_normal, R.drawable.tab_block_off);

        Resources res = this.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();

        this.tabContainer = new LinearLayout(context);
        this.tabContainer
                .setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The container height is fixed at 50 dp, overriding MATCH_PARENT.
        params.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, dm);
        this.tabContainer.setLayoutParams(params);

        addView(this.tabContainer);

        scrollOffset = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm));
        dividerPadding = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm));
        tabPadding = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm));
        dividerWidth = ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm));
        indicatorHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);

        indicatorPaint = new Paint();
        this.indicatorPaint.setAntiAlias(true);
        this.indicatorPaint.setStyle(Paint.Style.FILL);
        this.indicatorPaint.setColor(indicatorColor);

        this.underlinePaint = new Paint();
        this.underlinePaint.setAntiAlias(true);
        this.underlinePaint.setStyle(Paint.Style.FILL);
        this.underlinePaint.setColor(underlineColor);

        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth(this.dividerWidth);

        // The initial icons are the selected variants; refreshTabs then sets each tab's icon for
        // its real state.
        tabIcons = new int[]{firstSelectedIcon, secondSelectedIcon};
        tabTitles = new String[]{context.getString(R.string.tab_call_log),
                context.getString(R.string.tab_block),
                context.getString(R.string.tab_more)};
    }

    public boolean getViewPagerScrollWithAnimation() {
        return viewPagerScrollWithAnimation;
    }

    /**
     * Requires setViewPager to have been called first.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item, viewPagerScrollWithAnimation);
    }

    /**
     * Read only in onDraw, so it takes effect on the next redraw.
     */
    public void setEnableDivider(boolean dividerEnabled) {
        this.dividerEnabled = dividerEnabled;
    }

    /**
     * Read only by addTab, so it affects tabs built by a later populateTabs.
     */
    public void setEnableExpand(boolean expandEnabled) {
        this.expandEnabled = expandEnabled;
    }

    /**
     * Sets the paint directly, so the change appears on the next draw.
     */
    public void setIndicatorColor(int color) {
        this.indicatorPaint.setColor(color);
    }

    public void setIndicatorOnTop(boolean indicatorOnTop) {
        this.indicatorOnTop = indicatorOnTop;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setOnTabReselectedListener(
            OnTabReselectedListener tabReselectedListener) {
        this.tabReselectedListener = tabReselectedListener;
    }

    public void setUnderlineColor(int color) {
        this.underlinePaint.setColor(color);
    }

    public void setViewPagerScrollWithAnimation(boolean viewPagerScrollWithAnimation) {
        this.viewPagerScrollWithAnimation = viewPagerScrollWithAnimation;
    }

    /**
     * Forwards each pager callback to pageChangeListener after updating the strip itself.
     */
    private class PageChangeRelay implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Once paging settles, the strip snaps to the current item with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE)
                scrollToTab(LTabIndicator.this.viewPager.getCurrentItem(), 0);
            if (LTabIndicator.this.pageChangeListener != null)
                LTabIndicator.this.pageChangeListener
                        .onPageScrollStateChanged(state);
        }

        /**
         * Stores the position and offset for onDraw, then scrolls by the same fraction of the
         * current tab's width. Example: offset 0.5 on a 200 px tab scrolls 100 px into it.
         * invalidate redraws the moving indicator.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            LTabIndicator.this.position = position;
            LTabIndicator.this.positionOffset = positionOffset;
            scrollToTab(position,
                    (int) (positionOffset * tabContainer
                            .getChildAt(position).getWidth()));
            invalidate();
            if (pageChangeListener != null)
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
        }

        /**
         * Only icons and selection flags change here; scrolling is left to onPageScrolled and the
         * idle snap.
         */
        @Override
        public void onPageSelected(int position) {
            updateTabStates(position);
            if (pageChangeListener != null)
                pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Called when a tab is clicked while its page is already current, before the pager is asked to
     * show it again.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * A single tab holding the icon from the inflated item_tab layout. tabColor is read when the
     * tab is built, so a later change affects only tabs created afterwards.
     */
    private class TabView extends LFrameLayout {
        private ImageView icon;

        public TabView(Context context) {
            this(context, null);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
            setDelayClick(false);
            setColor(tabColor);
        }

        private void initView() {

            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_tab, null);
            icon = view.findViewById(R.id.tab_navigation_icon);
            addView(view);
        }

        public ImageView getIcon() {
            return this.icon;
        }
    }
}
