// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeRecyclerView):
// a RecyclerView whose rows are dragged (by the handle the adapter names) and swiped with
// androidx ItemTouchHelper, reporting to OnItemDragListener / OnItemSwipeListener.
package com.ernestoyaquello.dragdropswiperecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DragDropSwipeRecyclerView extends RecyclerView {

    public enum ListOrientation {
        /**
         * Only this orientation is defined here, while the library also offers horizontal-list and
         * grid orientations.
         */
        VERTICAL_LIST_WITH_VERTICAL_DRAGGING(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

        public enum DirectionFlag {
            /**
             * Only RIGHT can be removed here; the library's DirectionFlag also has UP, DOWN and
             * LEFT.
             */
            RIGHT(ItemTouchHelper.RIGHT);

            final int value;

            DirectionFlag(int value) {
                this.value = value;
            }
        }

        int dragFlags;
        int swipeFlags;

        ListOrientation(int dragFlags, int swipeFlags) {
            this.dragFlags = dragFlags;
            this.swipeFlags = swipeFlags;
        }

        public void removeSwipeDirectionFlag(DirectionFlag flag) {
            swipeFlags &= ~flag.value;
        }
    }

    private ListOrientation orientation;
    private OnItemSwipeListener swipeListener;
    private OnItemDragListener dragListener;
    private final ItemTouchHelper itemTouchHelper;
    private int dragStartPosition = NO_POSITION;

    public DragDropSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The attributes reach only RecyclerView, so the library's own XML attributes for item
        // layout, dividers and what shows behind a swiped row have no effect here.
        super(context, attrs, 0);
        itemTouchHelper = new ItemTouchHelper(new TouchCallback());
        itemTouchHelper.attachToRecyclerView(this);
    }

    public ListOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(ListOrientation orientation) {
        this.orientation = orientation;
    }

    public void setSwipeListener(OnItemSwipeListener<?> swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void setDragListener(OnItemDragListener<?> dragListener) {
        this.dragListener = dragListener;
    }

    void startDrag(ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    private DragDropSwipeAdapter adapter() {
        return getAdapter() instanceof DragDropSwipeAdapter ? (DragDropSwipeAdapter) getAdapter() : null;
    }

    private class TouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder) {
            DragDropSwipeAdapter adapter = adapter();
            int pos = holder.getAdapterPosition();
            if (orientation == null || adapter == null || pos == NO_POSITION) return 0;
            boolean swipe = adapter.canBeSwiped(adapter.getDataSet().get(pos), (DragDropSwipeAdapter.ViewHolder) holder, pos);
            return makeMovementFlags(orientation.dragFlags, swipe ? orientation.swipeFlags : 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
            DragDropSwipeAdapter adapter = adapter();
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (adapter == null || from == NO_POSITION || to == NO_POSITION) return false;
            adapter.moveItem(from, to);
            if (dragListener != null) dragListener.onItemDragged(from, to, adapter.getDataSet().get(to));
            return true;
        }

        @Override
        public void onSelectedChanged(@Nullable ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                dragStartPosition = holder.getAdapterPosition();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder) {
            super.clearView(recyclerView, holder);
            int start = dragStartPosition;
            dragStartPosition = NO_POSITION;
            DragDropSwipeAdapter adapter = adapter();
            int end = holder.getAdapterPosition();
            if (start != NO_POSITION && end != NO_POSITION && adapter != null && dragListener != null) {
                dragListener.onItemDropped(start, end, adapter.getDataSet().get(end));
            }
        }

        @Override
        public void onSwiped(@NonNull ViewHolder holder, int direction) {
            DragDropSwipeAdapter adapter = adapter();
            int pos = holder.getAdapterPosition();
            if (adapter == null || pos == NO_POSITION) return;
            Object item = adapter.getDataSet().get(pos);
            if (swipeListener == null) {
                adapter.removeItem(pos);
            } else if (!swipeListener.onItemSwiped(pos, toSwipeDirection(direction), item)) {
                adapter.notifyItemChanged(pos);
            }
        }

        private OnItemSwipeListener.SwipeDirection toSwipeDirection(int direction) {
            // Swipe flags are only ever LEFT and RIGHT (absolute), so no other direction arrives.
            return direction == ItemTouchHelper.LEFT ? OnItemSwipeListener.SwipeDirection.RIGHT_TO_LEFT
                    : OnItemSwipeListener.SwipeDirection.LEFT_TO_RIGHT;
        }
    }
}
