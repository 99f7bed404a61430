/*
 * SwipeRefreshLayout whose pull gesture is gated by canChildScrollUp, which looks at the list and
 * scroll view given through setListViewAndScrollView and at a loading flag the caller toggles.
 * setShowFooter adds or removes a single ProgressBar footer on the list and needs the list set
 * first.
 */
package com.altelor.location.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * Pulls to refresh only when the list and the scroll view are at their tops and nothing is loading; can show a
 * loading footer under the list.
 */
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    private ListView mListView;
    private ScrollView mScrollView;
    private View mFooter;
    private boolean mLoading;

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListViewAndScrollView(ListView listView, ScrollView scrollView) {
        mListView = listView;
        mScrollView = scrollView;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setShowFooter(boolean show) {
        // Adds once only: showing again while a footer exists does nothing, and hiding clears it
        // so a later show adds a new one.
        if (show && mFooter == null) {
            mFooter = new ProgressBar(getContext());
            // mListView must already be set, or this throws.
            mListView.addFooterView(mFooter);
        } else if (!show && mFooter != null) {
            mListView.removeFooterView(mFooter);
            mFooter = null;
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // True blocks the refresh gesture while loading or while either view can still scroll up;
        // with no scroll view set, SwipeRefreshLayout's own check decides.
        return mLoading || (mListView != null && mListView.canScrollVertically(-1))
                || (mScrollView != null ? mScrollView.canScrollVertically(-1) : super.canChildScrollUp());
    }
}
