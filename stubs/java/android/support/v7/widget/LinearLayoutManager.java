package android.support.v7.widget;

import android.content.Context;

// Stand-in for the recyclerview-v7 LinearLayoutManager: reports item count and first visible
// row of the vertical list it is set on.
public class LinearLayoutManager {

    RecyclerView recyclerView;

    public LinearLayoutManager(Context context) {
    }

    public int getItemCount() {
        return recyclerView == null ? 0 : recyclerView.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.getFirstVisiblePosition();
    }
}
