/*
 * List view with paging. init adds a footer row and a scroll listener that calls onLoadMore once
 * the last row is in view. The loading and noMore flags gate further calls, and callers set them
 * with startLoading, loadComplete and noMoreData around each page. Until startLoading is called,
 * every scroll event at the end calls the listener again.
 */
package com.peltatec.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.base.util.DisplayUtils;

/**
 * A ListView that asks for the next page when scrolled to its end. The footer shows the loading
 * state; after noMoreData no more pages are asked for until loadComplete.
 */
public class PeltaTecListView extends ListView {
    private TextView footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMore;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public PeltaTecListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the footer; call before setAdapter.
     */
    public void init() {
        footer = new TextView(getContext());
        footer.setGravity(Gravity.CENTER);
        // 12dp of top and bottom padding, converted with the system density.
        footer.setPadding(0, DisplayUtils.dp2px(12), 0, DisplayUtils.dp2px(12));
        // The footer row itself cannot collapse in a ListView, so the text inside it is hidden.
        FrameLayout footerRow = new FrameLayout(getContext());
        footerRow.addView(footer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // isSelectable false keeps the footer from being clicked or selected as a list item.
        addFooterView(footerRow, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // totalCount > visibleCount requires the list to overflow the screen, so a first
                // page that fits does not trigger a load. totalCount includes the footer row; for
                // example, 20 items give 21.
                if (!loading && !noMore && loadMoreListener != null && totalCount > visibleCount
                        && firstVisible + visibleCount >= totalCount) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
        // The footer starts hidden, with both flags cleared.
        loadComplete();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void startLoading() {
        loading = true;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
    }

    public void loadComplete() {
        loading = false;
        // Clearing noMore restarts paging, for example after a refresh.
        noMore = false;
        footer.setVisibility(GONE);
    }

    public void noMoreData() {
        loading = false;
        noMore = true;
        footer.setText("没有更多了");
        footer.setVisibility(VISIBLE);
    }
}
