/*
 * Callbacks for a drawer item chosen by id, and for closing the drawer.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

public interface onDrawerItemClick {
    void onItemClicked(int itemId);
    void closeDrawer();
}
