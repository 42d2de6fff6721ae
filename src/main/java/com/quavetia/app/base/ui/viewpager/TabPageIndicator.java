/*
 * A horizontally scrolling strip of text tabs bound to a ViewPager, with a colored underline under
 * the current pager position. setViewPager registers the strip as the pager's page listener, and
 * notifyDataSetChanged builds one TabView per adapter page, taking an icon when the adapter
 * implements IconPagerAdapter. onPageScrolled stores the fractional position in mPagerPosition,
 * which both updateTabColor (text color blending) and getUnderLinePosition (underline
 * interpolation in onDraw) read. A tab click changes the pager page, which returns through
 * onPageSelected to setCurrentItem; that call marks the tab selected and posts a scroll that
 * centers it. setViewPager must run before setCurrentItem, notifyDataSetChanged or any tab click,
 * since all three use mViewPager.
 */
package com.quavetia.app.base.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavetia.app.base.R;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * Substituted in notifyDataSetChanged when the adapter returns a null page title.
     */
    public static final CharSequence EMPTY_TITLE = "";
    public ViewPager mViewPager;
    /**
     * Last index passed to setCurrentItem; notifyDataSetChanged lowers it to count - 1 when the
     * page count shrinks.
     */
    public int mSelectedTabIndex;

    public OnTabReselectedListener mTabReselectedListener;
    /**
     * Holds the TabViews; a child's index equals its page index because notifyDataSetChanged adds
     * tabs in order from 0.
     */
    public final IcsLinearLayout mTabLayout;
    /**
     * Pending centering scroll; animateToTab removes any earlier one before posting, so at most
     * one is queued.
     */
    public Runnable mTabSelector;

    /**
     * Pixel gap applied as the start margin of every tab except index 0; changing it affects only
     * tabs added afterwards.
     */
    public int mTabSpace = 60;
    /**
     * Width cap set in onMeasure and read by TabView.onMeasure; -1 means no cap.
     */
    public int mMaxTabWidth;
    public int mTabSelectColor;
    public int mTabColor;
    /**
     * Pixel size, since addTab applies it with COMPLEX_UNIT_PX; it stays 18 px when the attribute
     * is absent.
     */
    public int tabTextSize = 18;
    public int tabPadding = 0;
    /**
     * Underline height in pixels; the default of 0 gives a zero-height rectangle.
     */
    public int mUnderLineStrokeWidth;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Page index plus scroll fraction, e.g. 1.25 when a quarter of the way from page 1 to page 2.
     */
    public float mPagerPosition = 0.0f;

    public static final int[] tabAttrIds = new int[]{
            R.attr.tabSpace, R.attr.selectedColor, R.attr.unselectedColor,
    };

    /**
     * Both colors default to 0 when their attributes are absent, so the select color has alpha 0
     * and onDraw then draws no underline.
     */
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
        mTabSpace = typedArray.getDimensionPixelSize(R.styleable.TabPageIndicator_tabSpace, mTabSpace);
        mTabSelectColor = typedArray.getColor(R.styleable.TabPageIndicator_selectedColor, 0);
        mTabColor = typedArray.getColor(R.styleable.TabPageIndicator_unselectedColor, 0);
        mUnderLineStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.TabPageIndicator_strokeWidth, 0);
        tabTextSize = typedArray.getDimensionPixelOffset(R.styleable.TabPageIndicator_tabTextSize, tabTextSize);
        tabPadding = typedArray.getDimensionPixelOffset(R.styleable.TabPageIndicator_tabPadding, tabPadding);
        // The TypedArray must be recycled once every attribute has been read.
        typedArray.recycle();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mTabSelectColor);
        mTabLayout = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        // Wrap-content width lets the tab row grow wider than the view, which is what makes it
        // scroll.
        addView(mTabLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Recolors the existing tabs and the underline paint at once, then requests a redraw.
     */
    public void setTabSelectColor(int color) {
        mTabSelectColor = color;
        updateTabColor();
        paint.setColor(color);
        postInvalidate();
    }

    public final void updateTabColor() {
        int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = mTabLayout.getChildAt(i);
            if (child instanceof TabView) {
                int drawColor = mTabColor;
                // Example: at position 1.25, tab 1 gets 0.75 (mostly the selected color), tab 2
                // gets 0.25, and tab 0 gets -0.25, so it keeps mTabColor.
                float offsetPercent = 1f - Math.abs(i - mPagerPosition);
                if (offsetPercent > 0) drawColor = ColorUtils.blendARGB(drawColor, mTabSelectColor, offsetPercent);
                ((TabView) child).setTextColor(drawColor);
            }
        }
    }

    /**
     * Only stores the color; tabs pick it up the next time updateTabColor runs, on a page scroll
     * or setTabSelectColor.
     */
    public void setTabColor(int color) {
        this.mTabColor = color;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    public void setTabSpace(int mTabSpace) {
        this.mTabSpace = mTabSpace;
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        // With an exact width the tab row is stretched to fill the viewport when the tabs are
        // narrower than it.
        setFillViewport(lockedExpanded);
        final int childCount = mTabLayout.getChildCount();
        // Example: a 1000 px width caps each tab at 400 px when there are more than two tabs and
        // 500 px when there are exactly two; a single tab or an unspecified width leaves no cap.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                mMaxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            mMaxTabWidth = -1;
        }
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        // When an exactly sized view changes width, the selected tab is centered again for the new
        // width.
        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(mSelectedTabIndex);
        }
    }

    public final void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                // Centers the tab: e.g. tab left 700, tab width 200, view width 600 gives 700 -
                // (600 - 200) / 2 = 500.
                final int scrollTo = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollTo, 0);
                // Clearing the field keeps onAttachedToWindow from reposting a scroll that has
                // already run.
                mTabSelector = null;
            }
        };
        // Posted rather than run directly, so the tab's left and width are read after layout has
        // placed it.
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // Reposts a scroll that was removed on detach before it could run.
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The runnable is kept in the field so a later reattach can post it again.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    public final void addTab(int index, CharSequence text, int iconResId) {
        final TabView tabView = new TabView(getContext());
        // Stored so the click listener can map the tab back to its page.
        tabView.mIndex = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.setText(text);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        tabView.setPadding(tabPadding, 0, tabPadding, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first tab gets no start margin, so the gap appears only between tabs.
        if (index != 0) {
            layoutParams.setMarginStart(mTabSpace);
        }
        mTabLayout.addView(tabView, layoutParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // postInvalidate triggers onDraw, which moves the underline to the new position.
        mPagerPosition = position + positionOffset;
        updateTabColor();
        postInvalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // This also calls the pager's setCurrentItem with the page it has just selected.
        setCurrentItem(position);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager is ignored, so the listener is never registered twice through
        // this path.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // Removing before adding keeps a single registration of this listener on the pager.
        view.removeOnPageChangeListener(this);
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so margins and text size pick up the current fields.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            addTab(i, title, iconResId);
        }
        // Example: selected index 5 with 3 pages becomes 2; with 0 pages it becomes -1 and no tab
        // is marked selected.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        // Requests a new measure pass, which recomputes mMaxTabWidth for the new tab count.
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        final int tabCount = mTabLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            // The selected state lets state-dependent styles on the tabs reflect the current page.
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
    }

    public final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // The pager's page is read before it changes, so a tap on the current tab counts as a
            // reselect.
            final int oldSelected = mViewPager.getCurrentItem();
            final int newSelected = tabView.getIndex();
            // A real page change reaches the strip again through onPageSelected.
            mViewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };


    /**
     * Non-static, so its measuring can read the outer mMaxTabWidth.
     */
    public class TabView extends AppCompatTextView {
        public int mIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Measures at natural size first, then again at exactly the cap when too wide, e.g. a
            // natural 520 px with a 400 px cap becomes 400.
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager is bound or while the select color is fully transparent.
        int alpha = mViewPager == null ? 0 : Color.alpha(mTabSelectColor);
        if (alpha > 0) {
            Rect rect = getUnderLinePosition();
            if (rect != null) {
                canvas.drawRect(rect, paint);
            }
        }
    }

    // Interpolates the underline between the two tabs around the current pager position.
    private Rect getUnderLinePosition() {
        int count = mTabLayout.getChildCount();
        if (count == 0) {
            return null;
        }
        View from = null;
        View to = null;
        float percent = 0;

        // Example: position 1.25 gives tab 1 as from (partPosi -0.25, percent 0.25) and tab 2 as
        // to (partPosi 0.75); a whole-number position sets both to the same tab.
        for (int i = 0; i < count; i++) {
            float partPosi = i - mPagerPosition;
            if (Math.abs(partPosi) < 1) {
                if (partPosi == 0) {
                    to = from = mTabLayout.getChildAt(i);
                    break;
                }
                if (partPosi < 0) {
                    from = mTabLayout.getChildAt(i);
                    percent = Math.abs(partPosi);
                } else {
                    to = mTabLayout.getChildAt(i);
                }
            }
        }
        // No underline when the position has no tab on one side, such as past the last tab.
        if (from == null || to == null) {
            return null;
        }
        float fromLeft = from.getLeft();
        // Blends the two tabs' edges; at percent 0.25 the left edge is 0.75 of from's left plus
        // 0.25 of to's left.
        int left = (int) (fromLeft * (1 - percent) + to.getLeft() * percent);
        float fromRight = from.getRight();
        int right = (int) (fromRight * (1 - percent) + to.getRight() * percent);
        // The rectangle covers the bottom mUnderLineStrokeWidth pixels of the view.
        return new Rect(left, getHeight() - mUnderLineStrokeWidth, right, getHeight());
    }


    /**
     * Called when the user taps the tab whose page is already current.
     */
    public interface OnTabReselectedListener {

        void onTabReselected(int index);
    }
}
