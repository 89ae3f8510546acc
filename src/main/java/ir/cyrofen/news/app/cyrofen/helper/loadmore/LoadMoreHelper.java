package ir.cyrofen.news.app.cyrofen.helper.loadmore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;

/**
 * Endless lists: asks the listener for the next page each time a downward scroll reaches the end
 * of the list.
 */
public class LoadMoreHelper {

    public void attach(RecyclerView recyclerView, OnLoadMoreListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    listener.onLoadMore();
                }
            }
        });
    }
}
