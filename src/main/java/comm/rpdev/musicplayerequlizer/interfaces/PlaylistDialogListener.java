/*
 * Callbacks from a name dialog: save with the entered name, or cancel.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

public interface PlaylistDialogListener {
    public void onSaveClicked(String name);
    public void onCancelClicked();
}
