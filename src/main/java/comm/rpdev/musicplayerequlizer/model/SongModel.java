/*
 * Holds one audio item's metadata as strings, plus its byte size and a selection flag used by the
 * UI, and carries all of it through Parcels via CREATOR. The constructor takes the fields in the
 * same order readSongs reads its columns. selected starts false and changes only through
 * setSelected. equals and hashCode both depend on data alone, so list lookups and hash collections
 * find a song by its path even when title or selection differ.
 */
package comm.rpdev.musicplayerequlizer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song as read from MediaStore (TITLE, DATA, DISPLAY_NAME, DURATION, ALBUM, ALBUM_ID, YEAR,
 * ARTIST, SIZE). Two songs are equal when their data paths match; the selection flag is ignored.
 */
public class SongModel implements Parcelable {
    private String title;
    private String data;
    private String displayName;
    /**
     * Kept as the string MediaStore returned, which gives milliseconds; callers convert it
     * themselves.
     */
    private String duration;
    private String albumName;
    private String albumid;
    private String year;
    private String artist;
    private long size;
    /**
     * Not a constructor argument, so it starts false; it is written to the Parcel and survives the
     * transfer.
     */
    private boolean selected;

    public SongModel(String title, String data, String displayName, String duration, String albumName, String albumid, String year, String artist, long size) {
        this.title = title;
        this.data = data;
        this.displayName = displayName;
        this.duration = duration;
        this.albumName = albumName;
        this.albumid = albumid;
        this.year = year;
        this.artist = artist;
        this.size = size;
    }

    /**
     * The read order must match writeToParcel: eight strings, the size, then the selection flag.
     */
    protected SongModel(Parcel in) {
        title = in.readString();
        data = in.readString();
        displayName = in.readString();
        duration = in.readString();
        albumName = in.readString();
        albumid = in.readString();
        year = in.readString();
        artist = in.readString();
        size = in.readLong();
        // Byte 0 reads as false and any other value as true; writeToParcel writes 1 or 0.
        selected = in.readByte() != 0;
    }

    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDuration() {
        return duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumid() {
        return albumid;
    }

    public String getYear() {
        return year;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SongModel)) return false;
        String other = ((SongModel) o).getData();
        // Two songs with null paths count as equal; /a.mp3 and /a.mp3 with different titles are
        // equal too.
        return data == null ? other == null : data.equals(other);
    }

    @Override
    public int hashCode() {
        // Equal paths give equal hashes, which keeps it consistent with equals; a null path hashes
        // to 0.
        return data == null ? 0 : data.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(data);
        parcel.writeString(displayName);
        parcel.writeString(duration);
        parcel.writeString(albumName);
        parcel.writeString(albumid);
        parcel.writeString(year);
        parcel.writeString(artist);
        parcel.writeLong(size);
        // The flag goes last as a single byte, the last thing the Parcel constructor reads.
        parcel.writeByte((byte) (selected ? 1 : 0));
    }
}
