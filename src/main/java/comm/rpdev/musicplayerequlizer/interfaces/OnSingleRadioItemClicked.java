/*
 * Callbacks for a tapped radio item, given its channel and position, and for a see-all tap.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

public interface OnSingleRadioItemClicked {
    public void onSingleRadioItemClicked(int channel, int pos);
    public void onSeeAllClicked(int pos);
}
