/*
 * Robolectric tests that drive the settings and background tabs through real clicks, popup-menu
 * picks, touch events and colour-chooser dialogs, then check both the saved preference values and
 * the views those values restyle. Each test launches MainActivity into the main field, opens a
 * bottom tab with tab(), and relaunches at the end to prove the choice survives a new launch.
 * Helpers search the view tree, or every window root for popups, to find the widget to act on.
 * They idle the main looper after popup taps and touch sequences so queued work runs before the
 * assertions read the state.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.color.ColorPalette;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.RadioActivity;
import comm.rpdev.musicplayerequlizer.fragments.BackgroundFragment;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.service.ProximitySensorMusicService;
import comm.rpdev.musicplayerequlizer.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

public class SettingsTest extends AppTestBase {

    /**
     * Activity under test; each relaunch reassigns it, so shown() and tab() always act on the
     * newest instance.
     */
    private MainActivity main;


    /**
     * Fragment now in the container, i.e. the one the last tab click put there; it needs main to
     * be set first.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens bottom tab view id and returns the fragment's root view. */
    private View tab(int id) {
        // The fragment is read only after the click, so the returned view belongs to the newly
        // opened tab.
        click(main.findViewById(id));
        return shown().getView();
    }

    /** Centre pixel of what an ImageView shows. */
    private static int centre(ImageView v) {
        // Needs a BitmapDrawable, else ClassCastException. One centre pixel is enough to tell two
        // backgrounds apart, and the first test checks that bg_blue and photo.jpg really differ
        // there.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Same centre pixel, decoded straight from the asset under background/, giving the expected
     * value to compare with an ImageView's pixel.
     */
    private int centre(String asset) throws Exception {
        try (InputStream in = app.getAssets().open("background/" + asset)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    /**
     * Depth-first search that returns the first shown view of the class, or null. Hidden matches
     * are skipped, and a hidden group's children can't be shown either.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.isShown()) return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    /** The list of the open PowerMenu popup. */
    private ListView menu() {
        // Every window root is scanned, not only the activity's, because a popup lives in its own
        // window. The last root holding a shown ListView wins. The result is null when no popup is
        // open, and pickFromMenu then throws NullPointerException.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        ListView list = null;
        for (String name : wm.getViewRootNames()) {
            ListView l = find(wm.getRootView(name), ListView.class);
            if (l != null) list = l;
        }
        return list;
    }

    /** Taps the row of the open PowerMenu popup at position p. */
    private void pickFromMenu(int p) {
        // A null view is passed, with p as both position and id. Idling the main looper then runs
        // whatever the item listener posted before the caller asserts.
        menu().performItemClick(null, p, p);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void flingLeft(View v) {
        // Down at x=800, move to 500 after 20 ms, up at 100 after 40 ms, all at y=300: 700 px
        // leftward in 40 ms, a fast swipe.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private int bgColor(View v) {
        // Throws ClassCastException if the view's background is not a ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static int indexOf(int[] palette, int colour) {
        // Linear search that returns -1 when the colour is absent; chooseColour then finds no view
        // holder at -1.
        for (int i = 0; i < palette.length; i++) if (palette[i] == colour) return i;
        return -1;
    }

    /** Taps the colour at position in the open colour chooser, then its Done (or Cancel) button. */
    private void chooseColour(int position, WhichButton button) {
        // The chooser is taken as the newest dialog. Its grid is laid out first so the view holder
        // at position exists, then the cell and the action button are clicked in that order.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = find(dialog.getWindow().getDecorView(), RecyclerView.class);
        layout(grid);
        click(grid.findViewHolderForAdapterPosition(position).itemView);
        click(DialogActionExtKt.getActionButton(dialog, button));
    }

    /** A picked background shows on the main and radio screens and after a new launch. */
    @Test
    public void pickedBackgroundIsAppliedToMainAndRadioAndKept() throws Exception {
        // Before any pick, the shown background matches photo.jpg.
        main = launch();
        assertEquals(centre("photo.jpg"), centre((ImageView) main.findViewById(R.id.background_image)));
        RecyclerView grid = tab(R.id.background).findViewById(R.id.recyclerView);
        layout(grid);
        // Four backgrounds are listed, and the applied mark sits on position 3, the photo, before
        // any pick.
        assertEquals(4, grid.getAdapter().getItemCount());
        View photoRow = grid.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, photoRow.findViewById(R.id.applied).getVisibility());

        // Tapping the image at position 0 picks bg_blue. The asset path is stored as BG_URI, and
        // settle lets the new image load.
        click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView));
        settle(main);
        assertEquals("file:///android_asset/background/bg_blue.jpg", prefs().getString("BG_URI", null));
        int blue = centre("bg_blue.jpg");
        // If the two assets shared a centre colour, the later equality checks would prove nothing.
        assertNotEquals(centre("photo.jpg"), blue);
        assertEquals(blue, centre((ImageView) main.findViewById(R.id.background_image)));
        // Laid out again so the marks reflect the pick: position 0 gains it and position 3 loses
        // it.
        layout(grid);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.applied).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.applied).getVisibility());

        // A fresh RadioActivity reads the same saved background.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class).setup().get();
        settle(radio);
        assertEquals(blue, centre((ImageView) radio.findViewById(R.id.background_image)));

        // After relaunch the pick shows both in the image and in the grid's mark.
        main = launch();
        assertEquals(blue, centre((ImageView) main.findViewById(R.id.background_image)));
        grid = tab(R.id.background).findViewById(R.id.recyclerView);
        layout(grid);
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.applied).getVisibility());
    }

    /** Light theme, font, start page, swipes and pause on detach: applied at once and kept. */
    @Test
    public void themeFontStartPageGestureAndPauseApplyAndAreKept() throws Exception {
        main = launch();
        View s = tab(R.id.setting);
        Checkable themeSwitch = s.findViewById(R.id.theme_switch);
        // The switch starts checked. One click stores CURRENT_THEME as 1 and turns the bottom bar
        // white at once.
        assertTrue(themeSwitch.isChecked());
        click(s.findViewById(R.id.theme_switch));
        assertEquals(1, prefs().getInt("CURRENT_THEME", 0));
        assertEquals(Color.WHITE, bgColor(main.findViewById(R.id.bottom_nav)));

        click(s.findViewById(R.id.font_style));
        // Row 3 of the font menu is Oswald, and the saved index 3 equals the row position.
        pickFromMenu(3);
        assertEquals("Oswald", ((TextView) s.findViewById(R.id.font_family)).getText().toString());
        assertEquals(3, prefs().getInt("CURRENT_FONT", 0));
        // Util.getFonts(app, 3, style) is compared by identity for styles 0 to 5; the sample text
        // passes if its typeface is any one of them.
        boolean oswald = false;
        for (int style = 0; style < 6; style++)
            oswald |= ((TextView) s.findViewById(R.id.font_text)).getTypeface() == Util.getFonts(app, 3, style);
        assertTrue(oswald);

        click(s.findViewById(R.id.start_page));
        pickFromMenu(3);
        // Start-page row 3 is saved as 3, which makes the relaunch below open BackgroundFragment.
        assertEquals(3, prefs().getInt("SELECTED_START_PAGE", 0));

        // Swipes: a left fling on the full player asks for the next song while on, and does nothing once off.
        flingLeft(main.findViewById(R.id.bottom_sheet_body));
        // With swipes on, the fling starts a service, the request for the next song.
        assertNotNull(shadowOf(app).getNextStartedService());
        click(s.findViewById(R.id.gesture));
        // The key is read as spelled, GESUTRE. The default true means a missing key would also
        // fail the check.
        assertFalse(prefs().getBoolean("GESUTRE", true));
        assertEquals(R.drawable.checkbox_unselected, shadowOf(((ImageView) s.findViewById(R.id.gesture_checkbox)).getDrawable()).getCreatedFromResId());
        while (shadowOf(app).getNextStartedService() != null) ;
        flingLeft(main.findViewById(R.id.bottom_sheet_body));
        assertNull(shadowOf(app).getNextStartedService());

        // Pause on detach off: unplugging the headset keeps the song playing.
        click(s.findViewById(R.id.pause));
        assertFalse(prefs().getBoolean("PAUSE_AND_DETACH", true));
        click(main.findViewById(R.id.home));
        settle(main);
        // Climbs from the text Alpha to its row, the ancestor with id parent, which is the view
        // that takes the tap.
        View song = withText(main.getWindow().getDecorView(), "Alpha");
        while (song.getId() != R.id.parent) song = (View) song.getParent();
        tap(song);
        MediaPlayerService player = service(MediaPlayerService.class);
        assertTrue(player.getMediaPlayer().isPlaying());
        // ACTION_AUDIO_BECOMING_NOISY is the headset-unplug broadcast. run(100) lets it be
        // handled, and playback must go on because the setting is off.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(100);
        assertTrue(player.getMediaPlayer().isPlaying());

        main = launch();
        // Start page 3 now opens BackgroundFragment, and theme, font and both checkboxes come back
        // as saved.
        assertTrue(shown() instanceof BackgroundFragment);
        assertEquals(Color.WHITE, bgColor(main.findViewById(R.id.bottom_nav)));
        s = tab(R.id.setting);
        assertFalse(((Checkable) s.findViewById(R.id.theme_switch)).isChecked());
        assertEquals("Oswald", ((TextView) s.findViewById(R.id.font_family)).getText().toString());
        assertEquals(R.drawable.checkbox_unselected, shadowOf(((ImageView) s.findViewById(R.id.gesture_checkbox)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.checkbox_unselected, shadowOf(((ImageView) s.findViewById(R.id.pause_checkbox)).getDrawable()).getCreatedFromResId());

        // Back from another tab shows settings anew, with the six fonts once.
        click(main.findViewById(R.id.search));
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        s = shown().getView();
        click(s.findViewById(R.id.font_style));
        // Exactly 6 rows in the rebuilt settings' font menu shows the list was not filled a second
        // time.
        assertEquals(6, menu().getAdapter().getCount());
    }

    /** Colours from the chooser: Done applies and keeps (text colour by brightness), Cancel changes nothing. */
    @Test
    public void chosenColoursApplyWithReadableTextAndCancelKeepsThem() throws Exception {
        main = launch();
        View s = tab(R.id.setting);
        // Yellow is light and indigo below is dark, so they test both sides of the text-colour
        // choice.
        int yellow = Color.parseColor("#FFEB3B");
        click(s.findViewById(R.id.primary_color));
        // The cell position comes from yellow's index in the library's primary palette, so it
        // follows that palette's order.
        chooseColour(indexOf(ColorPalette.INSTANCE.getPrimary(), yellow), WhichButton.POSITIVE);
        assertEquals(yellow, prefs().getInt("PRIMARY_COLOR", 0));
        // Black text for light yellow, while indigo gets white: PRIMARY_FONT_COLOR and
        // ACCENT_FONT_COLOR follow the chosen colour's brightness.
        assertEquals(Color.BLACK, prefs().getInt("PRIMARY_FONT_COLOR", 0));
        assertEquals(yellow, bgColor(s.findViewById(R.id.toolbar)));
        assertEquals(Color.BLACK, ((TextView) s.findViewById(R.id.title)).getCurrentTextColor());
        // The player background takes the new primary colour too, not just the settings toolbar.
        assertEquals(yellow, bgColor(main.findViewById(R.id.play_bg)));

        // The chooser now opens on the shades of yellow: pick the lightest, then Cancel.
        run(600);
        click(s.findViewById(R.id.primary_color));
        chooseColour(1, WhichButton.NEGATIVE);
        // Cancel leaves both the stored value and the toolbar at yellow.
        assertEquals(yellow, prefs().getInt("PRIMARY_COLOR", 0));
        assertEquals(yellow, bgColor(s.findViewById(R.id.toolbar)));

        // Done with no new pick keeps the accent.
        click(s.findViewById(R.id.accent_color));
        // Done without a new pick leaves ACCENT_COLOR at #ff6f62, the value it held until then.
        click(DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE));
        assertEquals(Color.parseColor("#ff6f62"), prefs().getInt("ACCENT_COLOR", 0));

        int indigo = Color.parseColor("#3D5AFE");
        run(600);
        click(s.findViewById(R.id.accent_color));
        chooseColour(indexOf(ColorPalette.INSTANCE.getAccent(), indigo), WhichButton.POSITIVE);
        assertEquals(indigo, prefs().getInt("ACCENT_COLOR", 0));
        assertEquals(Color.WHITE, prefs().getInt("ACCENT_FONT_COLOR", 0));
        // The accent reaches the save button as its tint, read through the default colour of the
        // tint list.
        assertEquals(indigo, main.findViewById(R.id.save).getBackgroundTintList().getDefaultColor());

        // And the primary colour.
        click(s.findViewById(R.id.primary_color));
        // Done without a pick keeps the stored primary colour too.
        click(DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE));
        assertEquals(yellow, prefs().getInt("PRIMARY_COLOR", 0));

        main = launch();
        assertEquals(yellow, bgColor(main.findViewById(R.id.play_bg)));
        s = tab(R.id.setting);
        assertEquals(yellow, bgColor(s.findViewById(R.id.toolbar)));
        // Each circle is tinted with SRC_IN; PorterDuffColorFilter equality compares both colour
        // and mode.
        assertEquals(new PorterDuffColorFilter(yellow, PorterDuff.Mode.SRC_IN), ((ImageView) s.findViewById(R.id.primary_color_circle)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(indigo, PorterDuff.Mode.SRC_IN), ((ImageView) s.findViewById(R.id.accent_color_circle)).getColorFilter());
    }

    /** The proximity switch starts and stops its service and stays on after a new launch. */
    @Test
    public void sensorSwitchStartsAndStopsItsServiceAndIsKept() throws Exception {
        main = launch();
        View s = tab(R.id.setting);
        while (shadowOf(app).getNextStartedService() != null) ;
        // On saves SensorService as true and starts ProximitySensorMusicService; the second click
        // saves false and stops it.
        s.findViewById(R.id.sensor_switch).performClick();
        assertTrue(prefs().getBoolean("SensorService", false));
        assertEquals(ProximitySensorMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        s.findViewById(R.id.sensor_switch).performClick();
        assertFalse(prefs().getBoolean("SensorService", true));
        assertEquals(ProximitySensorMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A third click leaves the switch on, so the relaunch can check it comes back checked.
        click(s.findViewById(R.id.sensor_switch));

        main = launch();
        s = tab(R.id.setting);
        assertTrue(((Checkable) s.findViewById(R.id.sensor_switch)).isChecked());
    }
}
