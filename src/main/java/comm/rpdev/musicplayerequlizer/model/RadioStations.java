/*
 * Data for one radio station: genre, name, two URLs, city, logo, and the integers id, lc and br.
 * It is Parcelable so RadioChannels can write whole lists of stations. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them: six strings, then three ints.
 */
package comm.rpdev.musicplayerequlizer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioStations implements Parcelable {
    /**
     * Gson fills these fields by their Java names from the Radio JSON, since none is annotated, so
     * renaming a field changes which JSON key it reads.
     */
    private String genre;
    private String name;
    private String url;
    private String actual_url;
    private String city;
    private String logo;
    private int id;
    private int lc;
    private int br;

    /**
     * The argument order differs from the field order (genre, id, name, url, actual_url, lc, city,
     * br, logo), so positional calls must follow this signature.
     */
    public RadioStations(String genre, int id, String name, String url, String actual_url, int lc, String city, int br, String logo) {
        this.genre = genre;
        this.name = name;
        this.url = url;
        this.actual_url = actual_url;
        this.city = city;
        this.logo = logo;
        this.id = id;
        this.lc = lc;
        this.br = br;
    }

    /**
     * Swapping two reads of the same type would silently mix up fields, for example url and
     * actual_url, with no error raised.
     */
    protected RadioStations(Parcel in) {
        genre = in.readString();
        name = in.readString();
        url = in.readString();
        actual_url = in.readString();
        city = in.readString();
        logo = in.readString();
        id = in.readInt();
        lc = in.readInt();
        br = in.readInt();
    }

    /**
     * Used by Parcel and createTypedArrayList to rebuild stations, including the lists inside
     * RadioChannels.
     */
    public static final Creator<RadioStations> CREATOR = new Creator<RadioStations>() {
        @Override
        public RadioStations createFromParcel(Parcel in) {
            return new RadioStations(in);
        }

        @Override
        public RadioStations[] newArray(int size) {
            return new RadioStations[size];
        }
    };

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActual_url() {
        return actual_url;
    }

    public void setActual_url(String actual_url) {
        this.actual_url = actual_url;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLc() {
        return lc;
    }

    public void setLc(int lc) {
        this.lc = lc;
    }

    public int getBr() {
        return br;
    }

    public void setBr(int br) {
        this.br = br;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the parcel layout and must match the Parcel constructor read for read.
        parcel.writeString(genre);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(actual_url);
        parcel.writeString(city);
        parcel.writeString(logo);
        parcel.writeInt(id);
        parcel.writeInt(lc);
        parcel.writeInt(br);

    }
}
