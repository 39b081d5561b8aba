/*
 * Keeps one observer registered on whichever adapter is current. On each full change notification
 * it swaps visibility between the list and the separate empty view. setAdapter and setEmptyView
 * both run the same check, so the two can be called in either order.
 */
package com.lanvazo.studentliaison.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter has no items.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    private View emptyView;

    /**
     * Only onChanged is overridden, so item range notifications such as notifyItemInserted do not
     * re-check emptiness.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void checkIfEmpty() {
        Adapter<?> adapter = getAdapter();
        // Does nothing until both an empty view and an adapter are set.
        if (emptyView != null && adapter != null) {
            boolean isEmpty = adapter.getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter<?> oldAdapter = getAdapter();
        // Unregistering stops a replaced adapter from toggling visibility later.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }
}
