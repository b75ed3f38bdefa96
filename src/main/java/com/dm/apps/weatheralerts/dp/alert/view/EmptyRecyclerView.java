/*
 * Keeps one observer registered on whichever adapter is current, and on each change, insert or
 * remove event it shows either the list or the empty view, never both.
 */
package com.dm.apps.weatheralerts.dp.alert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View mEmptyView;

    /**
     * Moves and in-place item changes do not change the item count, so they are not observed.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            UpdateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            UpdateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            UpdateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        UpdateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered first, so it stops toggling this view. This also lets
        // the same adapter be set again, because registering an observer that is already
        // registered throws IllegalStateException.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        // Runs even for a null adapter, which counts as empty and shows the empty view.
        UpdateEmptyView();
    }

    private void UpdateEmptyView() {
        // With no empty view set, the list's own visibility is left alone.
        if (mEmptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
