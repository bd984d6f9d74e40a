/*
 * Gson-mapped container of radio stations, where each JSON category key such as "Sports" or
 * "Hindi" fills one list. Since the fields start as empty lists and the class has an implicit
 * no-arg constructor, a key missing from the JSON leaves its list empty rather than null.
 * getChannels turns this data into an ordered list of named channels. The Live stations come
 * first, split by createLiveChannels into one channel per distinct city-and-genre pair. The
 * seventeen fixed categories follow in a set order, each kept whole as one channel.
 */
package comm.rpdev.musicplayerequlizer.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Radio {
    @SerializedName("Sports")
    ArrayList<RadioStations> sports = new ArrayList<>();

    @SerializedName("Hindi")
    ArrayList<RadioStations> Hindi = new ArrayList<>();

    @SerializedName("Punjabi")
    ArrayList<RadioStations> Punjabi = new ArrayList<>();

    @SerializedName("Tamil")
    ArrayList<RadioStations> Tamil = new ArrayList<>();

    @SerializedName("Telugu")
    ArrayList<RadioStations> Telugu = new ArrayList<>();

    @SerializedName("English")
    ArrayList<RadioStations> English = new ArrayList<>();

    @SerializedName("Meditation")
    ArrayList<RadioStations> Meditation = new ArrayList<>();

    @SerializedName("Kannada")
    ArrayList<RadioStations> Kannada = new ArrayList<>();

    @SerializedName("Ghazals")
    ArrayList<RadioStations> Ghazals = new ArrayList<>();

    @SerializedName("Malayalam")
    ArrayList<RadioStations> Malayalam = new ArrayList<>();

    @SerializedName("Bangla")
    ArrayList<RadioStations> Bangla = new ArrayList<>();

    @SerializedName("Marathi")
    ArrayList<RadioStations> Marathi = new ArrayList<>();

    @SerializedName("Gujarat")
    ArrayList<RadioStations> Gujarat = new ArrayList<>();

    @SerializedName("Rock")
    ArrayList<RadioStations> Rock = new ArrayList<>();

    @SerializedName("Rap")
    ArrayList<RadioStations> Rap = new ArrayList<>();

    @SerializedName("Lounge")
    ArrayList<RadioStations> Lounge = new ArrayList<>();

    @SerializedName("Arabic")
    ArrayList<RadioStations> Arabic = new ArrayList<>();

    @SerializedName("Live")
    ArrayList<RadioStations> Live = new ArrayList<>();

    /**
     * Replaced on each getChannels call, so it only holds the latest result.
     */
    private ArrayList<RadioChannels> radioChannels = new ArrayList<>();

    public ArrayList<RadioChannels> getChannels()
    {
        // Built anew on every call. Live groups come first, so their count decides the index at
        // which Sports starts.
        radioChannels = new ArrayList<>();
        radioChannels.addAll(createLiveChannels(Live));
        radioChannels.add(new RadioChannels("Sports", sports));
        radioChannels.add(new RadioChannels("Hindi", Hindi));
        radioChannels.add(new RadioChannels("Punjabi", Punjabi));
        radioChannels.add(new RadioChannels("Tamil", Tamil));
        radioChannels.add(new RadioChannels("Telugu", Telugu));
        radioChannels.add(new RadioChannels("English", English));
        radioChannels.add(new RadioChannels("Meditation",Meditation));
        radioChannels.add(new RadioChannels("Kannada",Kannada));
        radioChannels.add(new RadioChannels("Ghazals",Ghazals));
        radioChannels.add(new RadioChannels("Malayalam",Malayalam));
        radioChannels.add(new RadioChannels("Bangla",Bangla));
        radioChannels.add(new RadioChannels("Marathi",Marathi));
        radioChannels.add(new RadioChannels("Gujarat",Gujarat));
        radioChannels.add(new RadioChannels("Rock",Rock));
        radioChannels.add(new RadioChannels("Rap",Rap));
        radioChannels.add(new RadioChannels("Lounge",Lounge));
        radioChannels.add(new RadioChannels("Arabic",Arabic));
        return radioChannels;
    }

    /**
     * Groups stations by the key "city genre", in the order each key first appears. For example,
     * stations (X, Pop), (Y, Rock), (X, Pop) give two channels: "X Pop" holding the first and
     * third stations, then "Y Rock" holding the second. An empty input gives an empty list.
     */
    public ArrayList<RadioChannels> createLiveChannels(ArrayList<RadioStations> stations)
    {
        ArrayList<String> channelNames = new ArrayList<>();
        ArrayList<RadioChannels> radioChannels = new ArrayList<>();
        for(int i=0;i<stations.size();i++)
        {
            // A null city or genre is concatenated as the text "null", so such stations still
            // group together, for example under "null Pop".
            String name = stations.get(i).getCity() +" "+stations.get(i).getGenre();
            if(!channelNames.contains(name))
            {
                channelNames.add(name);
            }
        }

        // The names are distinct, so each station lands in exactly one channel. Each name rescans
        // every station, so the work grows as names times stations.
        for(int i=0;i<channelNames.size();i++)
        {
            ArrayList<RadioStations> filteredRadio = new ArrayList<>();
            for(int j=0;j<stations.size();j++)
            {
                String name = stations.get(j).getCity() +" "+stations.get(j).getGenre();
                if(channelNames.get(i).equals(name))
                {
                    filteredRadio.add(stations.get(j));
                }
            }
            radioChannels.add(new RadioChannels(channelNames.get(i),filteredRadio));
        }
        return radioChannels;
    }
}
