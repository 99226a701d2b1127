package com.melrenia.wearhealth.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager that builds only the page being shown: the adapter's item at the current position is
 * the one page in this container, and the page left is handed back to the adapter
 * (destroyItem). Pages change through setCurrentItem; there is no swiping.
 */
public class LazyViewPager extends FrameLayout {

    /**
     * Told about page changes. Without swiping, only onPageSelected is called.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    /** The adapter's object for mCurItem, null until that page is built. */
    private Object mCurObject;
    private OnPageChangeListener mOnPageChangeListener;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's first page. The container needs an id (FragmentPagerAdapter uses it). */
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mCurItem = 0;
        mCurObject = null;
        populate(0);
    }

    /** Shows the page at item; smoothScroll is not used, the page changes at once. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        boolean changed = item != mCurItem;
        populate(item);
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private void populate(int item) {
        mAdapter.startUpdate(this);
        if (mCurObject != null && item != mCurItem) {
            mAdapter.destroyItem(this, mCurItem, mCurObject);
            mCurObject = null;
        }
        mCurItem = item;
        if (mCurObject == null) {
            mCurObject = mAdapter.instantiateItem(this, item);
        }
        mAdapter.setPrimaryItem(this, item, mCurObject);
        mAdapter.finishUpdate(this);
    }
}
