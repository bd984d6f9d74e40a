/*
 * Plays songs from Home and checks the mini player, the full player, the queue sheet, the queue
 * stored through StorageUtil and the service's MediaPlayer. The areas covered are play and pause,
 * seeking, next and previous, swipe gestures, repeat and shuffle at the end of a song, dragging
 * and swiping queue rows with Undo, the song menus' Play Next and Add to Queue, and saving the
 * queue as a playlist and clearing it. Each test first sets the shared main field with launch, and
 * the view helpers read from it. queueList lays the queue out before its view holders are read.
 * Stored and shown orders are compared as lists of titles.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Play a song, shuffle and repeat, the queue. */
public class PlaybackTest extends AppTestBase {

    /**
     * Set at the start of each test, and read by the view helpers.
     */
    private MainActivity main;

    @Before
    public void pauseFrames() {
        // Frames (the queue's looping visualizer) wait for the clock instead of pushing it on.
        ShadowChoreographer.setPaused(true);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }


    private void tap(int id) {
        tap(main.findViewById(id));
    }

    /** The row (or its "more" button) of the first shown song with that title on Home. */
    private View row(String title, boolean more) {
        // Finds the first view showing the title and climbs to its row, the view with id parent.
        View v = withText(main.getWindow().getDecorView(), title);
        while (v.getId() != R.id.parent) v = (View) v.getParent();
        return more ? v.findViewById(R.id.more) : v;
    }

    private MediaPlayer mp() {
        return service(MediaPlayerService.class).getMediaPlayer();
    }

    private void fling(float dx, float dy) {
        View body = main.findViewById(R.id.bottom_sheet_body);
        long t = SystemClock.uptimeMillis();
        // Down at (500, 800), a move to the halfway point at 20 ms, and up at 40 ms. For example,
        // dx = -400 ends at x = 100, which is a left fling.
        body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 800 + dy / 2, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 800 + dy, 0));
        // Lets 800 ms pass before the caller checks the result of the gesture.
        run(800);
    }

    private RecyclerView queueList() {
        RecyclerView list = main.findViewById(R.id.current_list);
        // Laid out first so that findViewHolderForAdapterPosition has bound holders to return.
        layout(list);
        return list;
    }

    /**
     * The adapter's data set is typed List<?>, while its items are SongModels.
     */
    @SuppressWarnings("unchecked")
    private List<String> titles(List<?> songs) {
        List<String> out = new ArrayList<>();
        for (SongModel s : (List<SongModel>) songs) out.add(s.getTitle());
        return out;
    }

    private List<String> shownQueue() {
        return titles(((DragDropSwipeAdapter<?, ?>) queueList().getAdapter()).getDataSet());
    }

    private int queueState() {
        return BottomSheetBehavior.from(main.findViewById(R.id.queue_bottom_sheet)).getState();
    }

    /** The ItemTouchHelper callback through which the queue list drags and swipes its rows. */
    private ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        // Reads the RecyclerView subclass's itemTouchHelper field, then that helper's mCallback,
        // so the tests can call the drag and swipe steps directly.
        Field helper = list.getClass().getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper.get(list));
    }

    @Test
    public void tappedSongPlaysInBothPlayersWithPlayPauseSeekNextAndPrevious() throws Exception {
        main = launch();
        tap(row("Alpha", false));
        // Tapping a row binds the service and starts playback.
        assertTrue(MainActivity.serviceBound);
        assertTrue(mp().isPlaying());
        assertEquals("Alpha", text(R.id.bottom_sheet_title));
        assertEquals("Ann", text(R.id.bottom_sheet_artist));
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        assertEquals("Ann", text(R.id.bottom_sheet_song_artist));
        // The end time is the song's length; after 1000 ms the start time reads 00:01.
        assertEquals("00:03", text(R.id.bottom_sheet_end_time));
        run(1000);
        assertEquals("00:01", text(R.id.bottom_sheet_start_time));

        tap(R.id.play_image);
        assertFalse(mp().isPlaying());
        assertFalse(MediaPlayerService.isMediaPlaying());
        // While paused, the position stays the same over 1000 ms.
        int at = mp().getCurrentPosition();
        run(1000);
        assertEquals(at, mp().getCurrentPosition());
        tap(R.id.bottom_sheet_play);
        assertTrue(mp().isPlaying());

        SeekBar seek = main.findViewById(R.id.bottom_sheet_seekbar);
        // A user change to 2500 ms seeks the player, and 2500 ms reads as 00:02.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2500, true);
        run(100);
        assertTrue(mp().getCurrentPosition() >= 2500);
        assertEquals("00:02", text(R.id.bottom_sheet_start_time));

        tap(row("Beta", false));
        assertEquals("Beta", text(R.id.bottom_sheet_title));
        assertEquals("Bob", text(R.id.bottom_sheet_song_artist));
        // Beta is longer than Alpha, so the seek bar's max follows the new song.
        assertTrue(seek.getMax() > 3500);
        tap(R.id.prev);
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        assertTrue(mp().isPlaying());
        tap(R.id.next);
        assertEquals("Beta", text(R.id.bottom_sheet_song_title));
    }

    @Test
    public void fullPlayerGesturesFollowTheGestureSetting() throws Exception {
        main = launch();
        tap(row("Alpha", false));
        tap(row("Beta", false));
        tap(R.id.bottomsheet_peek);
        run(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getState());

        // A left fling (-400) goes to the previous song, from Beta to Alpha, and a right fling
        // goes forward again.
        fling(-400, 0);
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        fling(400, 0);
        assertEquals("Beta", text(R.id.bottom_sheet_song_title));

        // With the gesture setting off, the left fling leaves Beta playing.
        main.slideTrackGesture(false);
        fling(-400, 0);
        assertEquals("Beta", text(R.id.bottom_sheet_song_title));
        main.slideTrackGesture(true);

        // A downward fling collapses the full player, and an upward fling then expands the queue
        // sheet.
        fling(0, 400);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getState());
        fling(0, -400);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, queueState());
    }

    @Test
    public void endOfSongFollowsRepeatAndShuffle() throws Exception {
        main = launch();
        for (String t : Arrays.asList("Alpha", "Beta", "Gamma", "Delta")) tap(row(t, false));
        StorageUtil storage = new StorageUtil(app);

        // Repeat none: the last song ends and playback stops; play then starts the queue over.
        run(3100);
        assertFalse(MediaPlayerService.isMediaPlaying());
        assertEquals("Delta", text(R.id.bottom_sheet_song_title));
        // Play after the end starts again from the head of the queue, Alpha.
        tap(R.id.play_image);
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        assertTrue(mp().isPlaying());

        // Repeat all: after the last song comes the first.
        tap(R.id.repeat);
        assertEquals("REPEAT_ALL1", prefs().getString("REPEAT1", ""));
        // Previous from Alpha reaches Delta, and with repeat all, Delta's end wraps round to
        // Alpha.
        tap(R.id.prev);
        assertEquals("Delta", text(R.id.bottom_sheet_song_title));
        run(3100);
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));

        // Repeat one: the song starts again.
        tap(R.id.repeat);
        assertEquals("REPEAT_ONE1", prefs().getString("REPEAT1", ""));
        run(3000);
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        assertTrue(mp().isPlaying());
        // Less than 1000 ms in, which shows the same song restarted from the beginning.
        assertTrue(mp().getCurrentPosition() < 1000);
        tap(R.id.repeat);
        assertEquals("REPEAT_NONE", prefs().getString("REPEAT1", ""));

        // Shuffle: the queue shows the new order, and what plays next follows it.
        tap(R.id.shuffle);
        assertTrue(prefs().getBoolean("SHUFFLE1", false));
        // The stored shuffled order is what the queue list shows.
        List<String> shuffled = titles(storage.getSuffledSongs());
        assertEquals(shuffled, shownQueue());
        assertEquals(4, shuffled.size());
        assertTrue(shuffled.containsAll(Arrays.asList("Alpha", "Beta", "Gamma", "Delta")));
        // When the playing song ends, the first song of the shuffled order plays, and next then
        // follows that order.
        run(3000);
        assertEquals(shuffled.get(0), text(R.id.bottom_sheet_song_title));
        tap(R.id.next);
        assertEquals(shuffled.get(1), text(R.id.bottom_sheet_song_title));
        tap(R.id.shuffle);
        assertFalse(prefs().getBoolean("SHUFFLE1", true));
        // Turning shuffle off brings back the order in which the songs were tapped.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta"), shownQueue());
    }

    @Test
    public void queueRowsPlayDragAndSwipeWithUndo() throws Exception {
        main = launch();
        for (String t : Arrays.asList("Alpha", "Beta", "Gamma")) tap(row(t, false));
        tap(R.id.bottomsheet_peek);
        run(500);
        // Swiping up on the expanded player opens the queue sheet.
        fling(0, -400);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, queueState());
        StorageUtil storage = new StorageUtil(app);

        RecyclerView list = queueList();
        // Tapping the first queue row plays Alpha.
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent));
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));

        // Drag Gamma to the top: the stored order and what plays next follow the list.
        list = queueList();
        TextView playing = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Alpha", playing.getText().toString());
        // A width greater than 0 shows that the row was actually laid out.
        assertTrue(playing.getWidth() > 0);
        ItemTouchHelper.Callback callback = touchCallback(list);
        RecyclerView.ViewHolder alpha = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder beta = list.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder gamma = list.findViewHolderForAdapterPosition(2);
        // Replays a drag by hand: Gamma is selected, moved over Beta and then over Alpha, and
        // cleared to end the drag.
        callback.onSelectedChanged(gamma, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, gamma, beta);
        callback.onMove(list, gamma, alpha);
        callback.clearView(list, gamma);
        run(300);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(storage.loadAudio()));
        // The playing Alpha is now at index 1, and the stored index follows it.
        assertEquals(1, storage.loadAudioIndex());
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), shownQueue());

        // The playing row cannot be swiped; another one is removed, and Undo puts it back.
        list = queueList();
        // Bits 8 to 15 of the movement flags hold the swipe directions; 0 means the playing row,
        // at position 1, cannot be swiped.
        assertEquals(0, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(1)) >> 8 & 0xff);
        // Gamma at position 0 is swiped away, leaving Alpha and Beta and a count of 2.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        run(300);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(storage.loadAudio()));
        assertEquals("2 Song(s)", text(R.id.number_of_songs));
        list = queueList();  // the playing Alpha, now first, is the marked row
        assertEquals(0, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)) >> 8 & 0xff);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lottieAnimationView).getVisibility());
        // The other row shows its more button instead of the playing animation.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).getVisibility());
        // Beta is playing before Undo, so the restored index follows Beta: in Gamma, Alpha, Beta
        // that is index 2.
        tap(R.id.next);
        assertEquals("Beta", text(R.id.bottom_sheet_song_title));
        tap(withText(main.getWindow().getDecorView(), "Undo"));
        run(600);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), titles(storage.loadAudio()));
        assertEquals(2, storage.loadAudioIndex());
        assertEquals("3 Song(s)", text(R.id.number_of_songs));
    }

    /** With shuffle on: play next, add to queue and swipe with Undo keep to the shuffled order. */
    @Test
    public void shuffledQueueTakesPlayNextAddToQueueAndSwipeWithUndo() throws Exception {
        main = launch();
        for (String t : Arrays.asList("Alpha", "Beta", "Gamma", "Delta")) tap(row(t, false));
        StorageUtil storage = new StorageUtil(app);
        // The tap order, kept to check the unshuffled queue at the end.
        List<String> order = titles(storage.loadAudio());
        tap(R.id.shuffle);
        List<String> s = titles(storage.getSuffledSongs());
        // After the current song ends and next is pressed, s[1] plays.
        run(3000);
        tap(R.id.next);
        assertEquals(s.get(1), text(R.id.bottom_sheet_song_title));

        // Play next on the song before the playing one: it comes after it, and the playing row stays marked.
        tap(row(s.get(0), true));
        // s[0] sits before the playing s[1]. Play Next moves it right after, giving s1, s0, s2,
        // s3, with the playing row first and unswipeable.
        popupItem("Play Next");
        run(300);
        assertEquals(Arrays.asList(s.get(1), s.get(0), s.get(2), s.get(3)), titles(storage.getSuffledSongs()));
        RecyclerView list = queueList();
        ItemTouchHelper.Callback callback = touchCallback(list);
        assertEquals(0, callback.getMovementFlags(list, list.findViewHolderForAdapterPosition(0)) >> 8 & 0xff);
        tap(R.id.next);
        assertEquals(s.get(0), text(R.id.bottom_sheet_song_title));

        // Add to queue on the song before the playing one: it goes last, the next song is the one after the playing.
        tap(row(s.get(1), true));
        // Add to Queue sends s[1], which now comes before the playing s[0], to the end: s0, s2,
        // s3, s1. Next then plays s2.
        popupItem("Add to Queue");
        run(300);
        assertEquals(Arrays.asList(s.get(0), s.get(2), s.get(3), s.get(1)), titles(storage.getSuffledSongs()));
        tap(R.id.next);
        assertEquals(s.get(2), text(R.id.bottom_sheet_song_title));

        // A swiped row leaves the unshuffled order too, and Undo puts it back where it was.
        list = queueList();
        // Row 3 holds s[1]; removing it also drops it from the stored unshuffled order, and Undo
        // puts that order back.
        callback.onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.LEFT);
        run(300);
        List<String> without = new ArrayList<>(order);
        without.remove(s.get(1));
        assertEquals(without, titles(storage.loadAudio()));
        tap(withText(main.getWindow().getDecorView(), "Undo"));
        run(600);
        assertEquals(order, titles(storage.loadAudio()));
    }

    @Test
    public void songMenusFillTheQueueWhichIsSavedAsPlaylistAndCleared() throws Exception {
        main = launch();
        tap(row("Alpha", false));
        StorageUtil storage = new StorageUtil(app);

        // Add to Queue puts Beta at the end, and Play Next puts Gamma right after the playing
        // Alpha.
        tap(row("Beta", true));
        popupItem("Add to Queue");
        run(300);
        tap(row("Gamma", true));
        popupItem("Play Next");
        run(300);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), titles(storage.loadAudio()));
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), shownQueue());
        assertEquals("Alpha", text(R.id.bottom_sheet_song_title));
        tap(R.id.next);
        assertEquals("Gamma", text(R.id.bottom_sheet_song_title));

        // Saving under the name Trip stores the queue, in order, as a playlist.
        tap(R.id.save);
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.playlist_name).setText("Trip");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_playlist));
        PlaylistModel trip = null;
        for (PlaylistModel p : new DatabaseHelper(app).getPlaylists()) if (p.getName().equals("Trip")) trip = p;
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), titles(trip.getSongModels()));

        tap(R.id.clear);
        // Confirming Clear empties the stored queue, drops the static player, stops the service
        // and hides the mini player with a peek height of 0.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(storage.loadAudio().isEmpty());
        assertNull(MainActivity.player);
        assertTrue(shadowOf(service(MediaPlayerService.class)).isStoppedBySelf());
        assertEquals(0, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getPeekHeight());
    }
}
