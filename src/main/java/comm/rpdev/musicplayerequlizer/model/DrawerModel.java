/*
 * Holds a drawer row's title and drawable resource id, both set once in the constructor and only
 * read afterwards.
 */
package comm.rpdev.musicplayerequlizer.model;

/**
 * One navigation drawer row: its title and icon.
 */
public class DrawerModel {
    private String title;
    private int imageResource;

    public DrawerModel(String title, int imageResource) {
        this.title = title;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }
}
