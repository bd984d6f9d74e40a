/*
 * Opens the radio screen from MainActivity's drawer and checks station listing, playback through
 * MediaPlayerService's MediaPlayer, moving within a channel, and what happens when the network is
 * lost and comes back. Before each test, every station url in the radio.json asset is registered
 * with addStream as a one-hour stream, so playback starts without a network. tap is overridden to
 * idle 600 ms after each click, and assertPlaying checks the title, the player's data source,
 * isPlaying and the pause icon together, so a station counts as playing only when all four agree.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.RadioActivity;
import comm.rpdev.musicplayerequlizer.host.MediaStoreStandIn;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class RadioTest extends AppTestBase {
    /**
     * Prefix of every expected data source, for example URL + "sports_2.mp3".
     */
    private static final String URL = "http://localhost:8000/radio/";

    /**
     * Streams of radio.json "play" without network, for an hour (Robolectric completes a -1 duration at
     * once, unlike a live stream).
     */
    @Before
    public void setUpRadio() throws Exception {
        // The \A delimiter makes Scanner return the whole asset as a single token, which is then
        // parsed as JSON.
        InputStream in = app.getAssets().open("radio.json");
        JSONObject stations = new JSONObject(new Scanner(in).useDelimiter("\\A").next()).getJSONObject("stations");
        for (Iterator<String> it = stations.keys(); it.hasNext(); ) {
            JSONArray list = stations.getJSONArray(it.next());
            // 3600000 ms is one hour.
            for (int i = 0; i < list.length(); i++) MediaStoreStandIn.addStream(list.getJSONObject(i).getString("url"), 3600000);
        }
    }

    /** Drawer row "Radio", as a user taps it; builds the RadioActivity it starts. */
    private RadioActivity openRadio(MainActivity main) throws Exception {
        // Robolectric records a started activity instead of running it, so the intent is read back
        // and RadioActivity is built from it by hand.
        click(drawerRow(main, 2, "Radio"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RadioActivity.class.getName(), intent.getComponent().getClassName());
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, intent).setup().visible().get();
        settle(radio);
        layout((RecyclerView) radio.findViewById(R.id.recyclerView));
        return radio;
    }

    private void clickRow(View root, String name) {
        View v = withText(root, name);
        while (v.getId() != R.id.parent) v = (View) v.getParent();
        tap(v);
    }

    /** The base tap with 600 ms of looper: the station has time to prepare. */
    @Override
    protected void tap(View v) {
        v.performClick();
        run(600);
    }

    private String title(RadioActivity radio) {
        return ((TextView) radio.findViewById(R.id.radio_title)).getText().toString();
    }

    private MediaPlayer mediaPlayer() {
        return service(MediaPlayerService.class).getMediaPlayer();
    }

    private void assertPlaying(RadioActivity radio, String name, String file) {
        assertEquals(name, title(radio));
        // Compares against the source the player shadow recorded, wrapped the same way by
        // DataSource.toDataSource.
        assertEquals(DataSource.toDataSource(URL + file), shadowOf(mediaPlayer()).getDataSource());
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(R.drawable.pause, icon(radio));
    }

    private static int icon(RadioActivity radio) {
        // The resource id the drawable was created from tells the play icon from the pause icon.
        return shadowOf(((ImageView) radio.findViewById(R.id.play_image)).getDrawable()).getCreatedFromResId();
    }

    private void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a Wi-Fi network that is connected or disconnected. The broadcast that follows
        // lets the app's receivers react, and 500 ms of idling lets the player respond.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(500);
    }

    /** Channels from radio.json (Live grouped by city and genre first), a station plays, "see all". */
    @Test
    public void drawerOpensChannelsAndStationsPlayFromListAndSeeAll() throws Exception {
        RadioActivity radio = openRadio(launch());
        View root = radio.getWindow().getDecorView();
        List<String> shown = texts(root);
        assertEquals("City Pop FM", title(radio));
        // Delhi Pop comes before Mumbai Classic, which comes before Sports, and Capital Hits falls
        // between Delhi Pop and Mumbai Classic, so stations are grouped by city inside Live before
        // the genre channels.
        int delhi = shown.indexOf("Delhi Pop");
        assertTrue(shown.toString(), delhi >= 0 && delhi < shown.indexOf("Mumbai Classic")
                && shown.indexOf("Mumbai Classic") < shown.indexOf("Sports"));
        assertTrue(shown.indexOf("Capital Hits") > delhi && shown.indexOf("Capital Hits") < shown.indexOf("Mumbai Classic"));

        clickRow(root, "Capital Hits");
        assertPlaying(radio, "Capital Hits", "live_pop_2.mp3");

        View sportsRow = withText(root, "Sports");
        while (!(sportsRow.getParent() instanceof RecyclerView)) sportsRow = (View) sportsRow.getParent();
        click(sportsRow.findViewById(R.id.seeAll));
        run(100);
        RecyclerView list = radio.findViewById(R.id.recyclerView);
        layout(list);
        // See all shows only the Sports stations, so the Delhi entry disappears until back
        // restores the full list.
        assertFalse(texts(root).contains("Delhi Pop"));
        clickRow(root, "Match Day Radio");
        assertPlaying(radio, "Match Day Radio", "sports_2.mp3");

        radio.onBackPressed();
        run(100);
        layout((RecyclerView) radio.findViewById(R.id.recyclerView));
        assertTrue(texts(root).contains("Delhi Pop"));
    }

    /** Next and previous wrap round the channel; play and pause; a new screen shows what plays. */
    @Test
    public void nextPreviousPlayPauseAndReopenShowsCurrentStation() throws Exception {
        MainActivity main = launch();
        RadioActivity radio = openRadio(main);
        View root = radio.getWindow().getDecorView();
        clickRow(root, "Sports Talk");
        assertPlaying(radio, "Sports Talk", "sports_1.mp3");

        // Sports holds two stations here, so next from the second one wraps to the first and prev
        // from the first wraps to the second.
        tap(radio.findViewById(R.id.next));
        assertPlaying(radio, "Match Day Radio", "sports_2.mp3");
        tap(radio.findViewById(R.id.next));
        assertPlaying(radio, "Sports Talk", "sports_1.mp3");
        tap(radio.findViewById(R.id.prev));
        assertPlaying(radio, "Match Day Radio", "sports_2.mp3");

        tap(radio.findViewById(R.id.play_image));
        assertFalse(mediaPlayer().isPlaying());
        // The static MainActivity.player must report paused as well as the service's player.
        assertFalse(MainActivity.player.isPlaying());
        assertEquals(R.drawable.play, icon(radio));
        tap(radio.findViewById(R.id.play_image));
        assertPlaying(radio, "Match Day Radio", "sports_2.mp3");

        // A new screen whose stations still load: next waits, a station change from the service passes.
        List<Runnable> loading = holdBackgroundWork();
        RadioActivity again = Robolectric.buildActivity(RadioActivity.class).setup().visible().get();
        // Next on the screen that is still loading changes nothing, and the first screen keeps
        // playing Match Day Radio.
        tap(again.findViewById(R.id.next));
        assertPlaying(radio, "Match Day Radio", "sports_2.mp3");
        tap(radio.findViewById(R.id.next));
        // The station change from the first screen came through the service, so once loading ends
        // the new screen shows Sports Talk with the pause icon.
        release(loading, again);
        assertEquals("Sports Talk", title(again));
        assertEquals(R.drawable.pause, icon(again));
    }

    /** A lost network pauses the station and its return resumes it; offline, the controls only warn. */
    @Test
    public void networkLossPausesStationAndReturnResumesIt() throws Exception {
        MainActivity main = launch();
        RadioActivity radio = openRadio(main);
        View root = radio.getWindow().getDecorView();
        clickRow(root, "Hindi Hits");
        assertPlaying(radio, "Hindi Hits", "hindi_1.mp3");

        // Losing the network pauses the player and switches the icon to play.
        setNetwork(false);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.play, icon(radio));
        // While offline, next only shows a toast and keeps the same station, still paused.
        tap(radio.findViewById(R.id.next));
        assertEquals("Make sure internet is connected!", ShadowToast.getTextOfLatestToast());
        assertEquals("Hindi Hits", title(radio));
        assertFalse(mediaPlayer().isPlaying());

        // When the network returns, the same station resumes.
        setNetwork(true);
        assertPlaying(radio, "Hindi Hits", "hindi_1.mp3");
    }
}
