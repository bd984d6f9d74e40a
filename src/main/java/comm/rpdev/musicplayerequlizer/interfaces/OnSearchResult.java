/*
 * Callbacks telling a listener whether a search matched anything.
 */
package comm.rpdev.musicplayerequlizer.interfaces;

public interface OnSearchResult {
    void noResultFound();
    void ResultFound();
}
