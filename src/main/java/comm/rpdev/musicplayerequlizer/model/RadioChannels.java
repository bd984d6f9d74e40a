/*
 * A named channel holding a list of stations, made Parcelable so it can be passed through a
 * Parcel. writeToParcel writes the name and then the station list, using each station's own
 * writeToParcel. The Parcel constructor, reached through CREATOR, reads these back in the same
 * order.
 */
package comm.rpdev.musicplayerequlizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RadioChannels implements Parcelable {
    private String name;
    private ArrayList<RadioStations> radios;

    public RadioChannels(String name, ArrayList<RadioStations> radios) {
        this.name = name;
        this.radios = radios;
    }

    /**
     * Must read fields in the same order writeToParcel writes them: the name, then the stations.
     */
    protected RadioChannels(Parcel in) {
        name = in.readString();
        // createTypedArrayList gives back null when a null list was written, so radios can be null
        // after unparceling.
        radios = in.createTypedArrayList(RadioStations.CREATOR);
    }

    public static final Creator<RadioChannels> CREATOR = new Creator<RadioChannels>() {
        @Override
        public RadioChannels createFromParcel(Parcel in) {
            return new RadioChannels(in);
        }

        @Override
        public RadioChannels[] newArray(int size) {
            return new RadioChannels[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this channel.
     */
    public ArrayList<RadioStations> getRadios() {
        return radios;
    }

    public void setRadios(ArrayList<RadioStations> radios) {
        this.radios = radios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order must stay in step with the Parcel constructor.
        parcel.writeString(name);
        parcel.writeTypedList(radios);
    }


}
