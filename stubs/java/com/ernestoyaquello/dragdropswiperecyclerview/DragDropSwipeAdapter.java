// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeAdapter):
// a RecyclerView adapter over a data list whose rows are dragged by a handle and swiped away
// through DragDropSwipeRecyclerView.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DragDropSwipeAdapter<T, U extends DragDropSwipeAdapter.ViewHolder> extends RecyclerView.Adapter<U> {

    private List<T> dataSet;
    private DragDropSwipeRecyclerView recyclerView;

    /** The adapter works on the list given here itself; setDataSet works on a copy of its list. */
    public DragDropSwipeAdapter(List<T> dataSet) {
        this.dataSet = dataSet;
    }

    public List<T> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<T> dataSet) {
        this.dataSet = new ArrayList<>(dataSet);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T item) {
        dataSet.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        dataSet.remove(position);
        notifyItemRemoved(position);
    }

    void moveItem(int from, int to) {
        dataSet.add(to, dataSet.remove(from));
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    protected abstract U getViewHolder(View itemView);

    protected abstract void onBindViewHolder(T item, U viewHolder, int position);

    /** The view that starts a drag when touched; null means the row cannot be dragged. */
    protected abstract View getViewToTouchToStartDraggingItem(T item, U viewHolder, int position);

    /**
     * Only swiping can be refused per row here; the library adapter also has canBeDragged and
     * canBeDroppedOver hooks, which this stub lacks.
     */
    protected boolean canBeSwiped(T item, U viewHolder, int position) {
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull final U holder, int position) {
        T item = dataSet.get(position);
        onBindViewHolder(item, holder, position);
        View handle = getViewToTouchToStartDraggingItem(item, holder, position);
        if (handle != null) {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && recyclerView != null) {
                        recyclerView.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView instanceof DragDropSwipeRecyclerView) {
            this.recyclerView = (DragDropSwipeRecyclerView) recyclerView;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
