/*
 * Keeps this list and a separate empty view in opposite visibility. The state is recomputed
 * whenever the empty view is set or the adapter is set or swapped, from whether an adapter exists
 * and how many items it has.
 */
package com.vivo.engencustomerchampion.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that shows its empty view in its place while its adapter has no items. */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works before or after the adapter is set, since every one of these paths recomputes
     * visibility.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // A missing adapter counts as empty. The count is read only when one of these three
            // methods runs; no adapter data observer is registered here.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            // Exactly one of the two is visible: VISIBLE for one, GONE for the other, so the gone
            // view takes no space in the layout.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
