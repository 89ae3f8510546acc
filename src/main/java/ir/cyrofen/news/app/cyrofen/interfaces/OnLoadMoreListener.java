package ir.cyrofen.news.app.cyrofen.interfaces;

/**
 * Called by LoadMoreHelper when a list is scrolled to its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
