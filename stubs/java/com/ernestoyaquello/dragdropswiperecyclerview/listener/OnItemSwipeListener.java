// Stand-in for the library com.ernestoyaquello.dragdropswiperecyclerview (DragDropSwipeRecyclerView):
// the swipe listener interface, written from the app's callers.
package com.ernestoyaquello.dragdropswiperecyclerview.listener;

public interface OnItemSwipeListener<T> {

    enum SwipeDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    /**
     * Called when a row has been swiped away. Return true when the listener has dealt with the item
     * (for example removed it from the adapter); false puts the row back in place.
     */
    boolean onItemSwiped(int position, SwipeDirection direction, T item);
}
