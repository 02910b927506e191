/*
 * On each scroll event, while hasMore is true, reads the visible count, total count and first
 * visible position of the first span from a StaggeredGridLayoutManager. It calls the subclass's
 * onLoadMore once the visible window reaches the end, less visibleThreshold. Any other layout
 * manager throws. onLoadMore can fire on every scroll event near the end.
 */
package com.pelbeno.mathrival.views.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private volatile boolean hasMore = true;
    private int visibleThreshold = 0;
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (hasMore) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                firstVisibleItem = firstVisibleItems[0];

                // For example, first visible 10, 6 visible and 16 total with threshold 0: 16 >=
                // 16, so more is loaded.
                if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - visibleThreshold)) {
                    onLoadMore(recyclerView);
                }
            } else {
                throw new IllegalArgumentException("Expected recyclerview to have linear layout manager");
            }

        }
    }

    public abstract void onLoadMore(RecyclerView view);
}
