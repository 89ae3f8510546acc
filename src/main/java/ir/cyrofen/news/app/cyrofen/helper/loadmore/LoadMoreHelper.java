package ir.cyrofen.news.app.cyrofen.helper.loadmore;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

import ir.cyrofen.news.app.cyrofen.interfaces.OnLoadMoreListener;

/**
 * Endless lists: asks the listener for the next page each time a downward scroll reaches the end
 * of the list.
 */
public class LoadMoreHelper {

    /** The listener attached to each list, so a list that is shown again gets one in its place. */
    private static final Map<RecyclerView, RecyclerView.OnScrollListener> attached = new WeakHashMap<>();

    public void attach(RecyclerView recyclerView, OnLoadMoreListener listener) {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    listener.onLoadMore();
                }
            }
        };
        RecyclerView.OnScrollListener previous = attached.put(recyclerView, scrollListener);
        if (previous != null) recyclerView.removeOnScrollListener(previous);
        recyclerView.addOnScrollListener(scrollListener);
    }
}
