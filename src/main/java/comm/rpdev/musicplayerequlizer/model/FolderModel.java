package comm.rpdev.musicplayerequlizer.model;

import java.util.ArrayList;

/**
 * A folder row on the songs page: the folder name (matched against song paths), a second name,
 * and the songs shown for it.
 */
public class FolderModel {
    private String folderName;
    private String otherName;
    private ArrayList<SongModel> songModels;

    public FolderModel(String folderName, String otherName, ArrayList<SongModel> songModels) {
        this.folderName = folderName;
        this.otherName = otherName;
        this.songModels = songModels;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<SongModel> getSongModels() {
        return songModels;
    }
}
