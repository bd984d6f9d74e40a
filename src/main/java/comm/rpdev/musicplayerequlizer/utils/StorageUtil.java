package comm.rpdev.musicplayerequlizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.model.SongModel;

/**
 * Persistent store for the play queue (normal and shuffled order, index, current song) and the
 * radio list and position. Everything lives in one SharedPreferences file as Gson JSON, so every
 * instance sees the same data.
 */
public class StorageUtil {

    private static final String STORAGE = "comm.rpdev.musicplayerequlizer.STORAGE";

    private SharedPreferences preferences;
    private Gson gson = new Gson();

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    private void storeSongs(String key, ArrayList<SongModel> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    // Missing lists load as empty lists, never null.
    private ArrayList<SongModel> loadSongs(String key) {
        String json = preferences.getString(key, null);
        if (json == null) return new ArrayList<>();
        Type type = new TypeToken<ArrayList<SongModel>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void storeAudio(ArrayList<SongModel> arrayList) {
        storeSongs("audioArrayList", arrayList);
    }

    public ArrayList<SongModel> loadAudio() {
        return loadSongs("audioArrayList");
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    // -1 means no song is selected.
    public int loadAudioIndex() {
        return preferences.getInt("audioIndex", -1);
    }

    public void storeSuffledSongs(ArrayList<SongModel> arrayList) {
        storeSongs("shuffledArrayList", arrayList);
    }

    public ArrayList<SongModel> getSuffledSongs() {
        return loadSongs("shuffledArrayList");
    }

    public void storeCurrent(SongModel songModel) {
        preferences.edit().putString("currentSong", gson.toJson(songModel)).apply();
    }

    public SongModel getCurrent() {
        String json = preferences.getString("currentSong", null);
        return json == null ? null : gson.fromJson(json, SongModel.class);
    }

    /**
     * Shuffles a copy of the normal queue, stores it as the shuffled songs and returns it.
     */
    public ArrayList<SongModel> createNewShuffle() {
        ArrayList<SongModel> shuffled = loadAudio();
        Collections.shuffle(shuffled);
        storeSuffledSongs(shuffled);
        return shuffled;
    }

    public void clearCachedAudioPlaylist() {
        preferences.edit().remove("audioArrayList").remove("audioIndex")
                .remove("shuffledArrayList").remove("currentSong").apply();
    }

    /**
     * Removes the song from the stored normal order and returns the index it had there, so it can
     * be put back with restoreAudio.
     */
    public int deleteFromList(SongModel songModel) {
        ArrayList<SongModel> list = loadAudio();
        int index = list.indexOf(songModel);
        if (index != -1) {
            list.remove(index);
            storeAudio(list);
        }
        return index;
    }

    public void restoreAudio(SongModel songModel, int index) {
        ArrayList<SongModel> list = loadAudio();
        list.add(index, songModel);
        storeAudio(list);
    }

    public void storeRadiolist(ArrayList<RadioStations> arrayList) {
        preferences.edit().putString("radioArrayList", gson.toJson(arrayList)).apply();
    }

    public ArrayList<RadioStations> loadRadiolist() {
        String json = preferences.getString("radioArrayList", null);
        if (json == null) return new ArrayList<>();
        Type type = new TypeToken<ArrayList<RadioStations>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void storeRadioPosition(int position) {
        preferences.edit().putInt("radioPosition", position).apply();
    }

    public int loadRadioPostion() {
        return preferences.getInt("radioPosition", 0);
    }
}
