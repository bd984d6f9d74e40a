/*
 * Covers startup and leaving the app. The splash screen hands off to the main screen after 3
 * seconds and leaves a single Recently Played playlist. The permission flow runs through denial,
 * the rationale dialog, the settings screen and finally granting. The back key closes the drawer,
 * then a fragment, then leaves with the rating dialog. The helpers step the main looper by hand:
 * slide pumps frames for the drawer, idle runs posted work, and deny answers every entry of PERMS
 * with a denial.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.SplashScreen;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.fragments.HomeFragment;
import comm.rpdev.musicplayerequlizer.fragments.SearchFragment;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Launch and permissions; leaving with back and the rating prompt. */
public class LaunchTest extends AppTestBase {

    /**
     * Order matters, because requests are compared as lists against this array and deny answers in
     * the same order.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};

    @Test
    public void launcherCreatesRecentlyPlayedOnceAndOpensHomeAfterThreeSeconds() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 2900 ms nothing has started; 100 ms more, reaching 3000 ms, starts MainActivity and
        // finishes the splash.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = launch();  // the second launch
        // Counts playlists by name after both the splash and launch have run; exactly one Recently
        // Played must exist.
        int recent = 0;
        for (PlaylistModel p : new DatabaseHelper(app).getPlaylists())
            if (p.getName().equals("Recently Played")) recent++;
        assertEquals(1, recent);
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("All Songs", "Alpha")));

        // the user leaves the splash before its 3 s are up: nothing opens
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash is stopped before its timer fires, so after 3 s it has started nothing but is
        // still finishing.
        left.pause().stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertTrue(left.get().isFinishing());
    }

    @Test
    public void deniedPermissionsAreAskedAgainThenSentToSettingsAndTheAppStartsOnceGranted() throws Exception {
        // All three permissions start out denied, so launch stops at the request and Home's list
        // never appears.
        shadowOf(app).denyPermissions(PERMS);
        MainActivity main = launch();
        View decor = main.getWindow().getDecorView();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.requestedPermissions));
        assertFalse(texts(decor).contains("All Songs"));
        // a second screen left without the permissions closes cleanly
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        // denied once: the app explains and asks again
        for (String p : PERMS) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        // While the rationale flag is set, a denial shows the explaining dialog.
        deny(main, asked.requestCode);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertTrue(texts(rationale.getWindow().getDecorView()).contains("Grant permission to use app!"));
        // The dialog's positive button makes a fresh request for the same three permissions.
        click(((AlertDialog) rationale).getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(again.requestedPermissions));

        // denied for good: the app sends the user to the settings screen
        for (String p : PERMS) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, false);
        shadowOf(app).checkActivities(true);  // the settings screen must be declared in the app's manifest
        // With the rationale flag cleared, a denial starts the easypermissions settings screen and
        // waits for its result.
        deny(main, again.requestCode);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(settings.getComponent().getClassName().startsWith("pub.devrel.easypermissions.AppSettingsDialog"));
        // A cancelled result while the permissions are still denied shows the toast and keeps Home
        // hidden.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted!", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(decor).contains("All Songs"));

        shadowOf(app).grantPermissions(PERMS);
        // The same cancelled result after granting starts the app, so the outcome follows the
        // granted state rather than the result code.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        settle(main);
        assertTrue(texts(decor).containsAll(Arrays.asList("All Songs", "Alpha")));
    }

    @Test
    public void backClosesDrawerThenScreensThenLeavesWithTheRatingPrompt() throws Exception {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The drawer button lives in the shown fragment's view, not in the activity's layout.
        click(shown(main).getView().findViewById(R.id.drawer_button));
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Back first closes the open drawer.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        click(shown(main).getView().findViewById(R.id.search));
        assertTrue(shown(main) instanceof SearchFragment);
        // Back from Search returns to Home without showing a dialog.
        main.onBackPressed();
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
        assertNull(ShadowDialog.getLatestDialog());

        // back on Home leaves: the first time with the rating prompt
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        SharedPreferences rater = app.getSharedPreferences("app_rater", Activity.MODE_PRIVATE);
        // Showing the prompt stores a first launch time greater than 0.
        assertTrue(rater.getLong("first_launch_date_time", 0) > 0);
        click(rate.findViewById(R.id.never));
        assertFalse(rate.isShowing());
        // Never closes the dialog, and the activity still leaves by moving its task to the back.
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // within a day of the last prompt: leaves without one
        main.onBackPressed();
        // Still one dialog, because no new prompt appears within a day.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // a day later it asks again: "remind me" counts nothing, a second "never" ends the prompts
        for (int press : new int[]{R.id.remindme, R.id.never, 0}) {
            // Before each press, sets the last prompt 2 * 24 * 3600 * 1000 = 172800000 ms back.
            // The presses answer remind me (second dialog), then never (third dialog), then one
            // press with no answer.
            rater.edit().putLong("launch_date_time", System.currentTimeMillis() - 2L * 24 * 3600 * 1000).apply();
            main.onBackPressed();
            if (press != 0) click(ShadowDialog.getLatestDialog().findViewById(press));
        }
        // Three dialogs in all, so after the second never no further prompt appears.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    private static androidx.fragment.app.Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the drawer's slide to its end (its animation steps on each frame drawn). */
    private static void slide(DrawerLayout drawer) {
        // 40 steps of 16 ms, 640 ms of frames in all, each followed by computeScroll, which moves
        // the drawer along.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the permission request with Deny. */
    private static void deny(MainActivity main, int requestCode) {
        // One PERMISSION_DENIED per permission, in PERMS order, then idle so the activity's
        // response runs.
        main.onRequestPermissionsResult(requestCode, PERMS, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
    }
}
