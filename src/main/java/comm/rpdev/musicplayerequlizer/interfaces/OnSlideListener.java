/*
 * Callbacks from player controls: open the current list, close, play or pause, and skip next or
 * previous.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

public interface OnSlideListener {
    void openCurrentList();
    void onCloseAction();
    void onPlayPause();
    void onNextAction();
    void onPrevAction();
}
