/*
 * Holds one playlist's id, name, song count, songs, path and album id, and carries them across
 * Parcel boundaries through CREATOR. writeToParcel and the Parcel constructor are a pair whose
 * field order must agree. Name, count and songs can be changed through setters, while id, path and
 * album id are fixed when the object is built. The count is stored apart from songModels, so
 * nothing here keeps it equal to the list size.
 */
package comm.rpdev.musicplayerequlizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A stored playlist. The id is the database row id (-1 until stored); it and the whole song list
 * travel in the Parcel so an un-parcelled copy can be edited by id.
 */
public class PlaylistModel implements Parcelable {
    private int id;
    private String name;
    private int no_of_songs;
    private ArrayList<SongModel> songModels;
    private String path;
    private String albumId;

    public PlaylistModel(int id, String name, int noOfSongs, ArrayList<SongModel> songModels, String path, String albumId) {
        this.id = id;
        this.name = name;
        this.no_of_songs = noOfSongs;
        this.songModels = songModels;
        this.path = path;
        this.albumId = albumId;
    }

    /**
     * The read order must match writeToParcel: id, name, count, songs, path, album id.
     */
    protected PlaylistModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        no_of_songs = in.readInt();
        // Mirrors writeTypedList and reads each song with SongModel's CREATOR; a list written as
        // null reads back as null.
        songModels = in.createTypedArrayList(SongModel.CREATOR);
        path = in.readString();
        albumId = in.readString();
    }

    public static final Creator<PlaylistModel> CREATOR = new Creator<PlaylistModel>() {
        @Override
        public PlaylistModel createFromParcel(Parcel in) {
            return new PlaylistModel(in);
        }

        @Override
        public PlaylistModel[] newArray(int size) {
            return new PlaylistModel[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object; a stored copy elsewhere is not updated here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getNo_of_songs() {
        return no_of_songs;
    }

    public void setNo_of_songs(int no_of_songs) {
        this.no_of_songs = no_of_songs;
    }

    public ArrayList<SongModel> getSongModels() {
        return songModels;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setSongModels(ArrayList<SongModel> songModels) {
        this.songModels = songModels;
    }

    public String getPath() {
        return path;
    }

    public String getAlbumId() {
        return albumId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(no_of_songs);
        parcel.writeTypedList(songModels);
        parcel.writeString(path);
        parcel.writeString(albumId);
    }
}
