// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeRecyclerView):
// the drag listener interface, written from the app's callers.
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemDragListener<T> {

    /** Called on every step of a drag, after the item has moved in the adapter's data set. */
    void onItemDragged(int previousPosition, int newPosition, T item);

    /** Called once when the dragged item is released. */
    void onItemDropped(int initialPosition, int finalPosition, T item);
}
