package com.melrenia.wearhealth.ui.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh layout that also loads more: when the user scrolls the list to its last row,
 * the footer row shows and the load listener is called. The caller ends it with setLoading(false).
 * The footer stays one row of the list (hidden while not loading), so list.getCount() counts it.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    /**
     * Told to load the next page.
     */
    public interface OnLoadListener {
        void onLoad();
    }

    private ListView mListView;
    private View mFooterContent;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the footer row (from layout) to the list and watches the list's scrolling. */
    public void setFooterView(Context context, ListView listView, int layout) {
        mListView = listView;
        FrameLayout footer = new FrameLayout(context);
        mFooterContent = LayoutInflater.from(context).inflate(layout, footer, false);
        mFooterContent.setVisibility(View.GONE);
        footer.addView(mFooterContent);
        mListView.addFooterView(footer, null, false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && canLoad()) {
                    setLoading(true);
                    mOnLoadListener.onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    /** Shows or hides the footer row while a page is loading. */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (mFooterContent != null) {
            mFooterContent.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The list rests on its last row and nothing is loading or refreshing yet. */
    private boolean canLoad() {
        return mOnLoadListener != null && !isLoading && !isRefreshing()
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
    }
}
