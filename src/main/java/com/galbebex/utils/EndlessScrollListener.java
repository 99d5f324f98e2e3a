package com.galbebex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled near its end. A load counts as done once the item
 * count grows, so a page that adds nothing stops further calls.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 4;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1, previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
