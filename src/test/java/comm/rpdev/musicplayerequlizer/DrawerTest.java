/*
 * Drives the main screen's navigation drawer end to end on the AppTestBase host. Each test
 * launches the app, opens the drawer with its button and taps a row by its title. It then checks
 * the fragment now in the container or the next activity intent started. Started intents come off
 * Robolectric's queue one at a time, so each check consumes the intent of the tap just before it,
 * and a null proves that tap started nothing.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import comm.rpdev.musicplayerequlizer.activity.EqualizerActivity;
import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.Privacy;
import comm.rpdev.musicplayerequlizer.activity.RadioActivity;
import comm.rpdev.musicplayerequlizer.adapters.CustomDrawerAdapter;
import comm.rpdev.musicplayerequlizer.fragments.BackgroundFragment;
import comm.rpdev.musicplayerequlizer.fragments.HomeFragment;
import comm.rpdev.musicplayerequlizer.fragments.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestBase {

    private MainActivity main;

    /**
     * Finds the drawer by its adapter type rather than an id, searching the whole decor view depth
     * first; returns null if there is none.
     */
    private static RecyclerView drawerList(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CustomDrawerAdapter)
            return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = drawerList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    /** Opens the drawer with the screen's menu button and taps the row with the title. */
    private void row(String title) {
        // Runs 600 ms of the main looper both before and after pressing the button, so earlier
        // transitions and the drawer's opening finish first.
        run(600);
        click(main.findViewById(R.id.drawer_button));
        run(600);
        RecyclerView list = drawerList(main.getWindow().getDecorView());
        // Laying out at 1080 by 1920 makes the rows exist as children; only rows that fit there
        // are searched, by child index rather than adapter position.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (title.contentEquals(t.getText())) {
                // The tap goes to the title TextView through click, which delivers service starts
                // and idles the looper; 100 ms more lets the row's work run.
                click(t);
                run(100);
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Intent started() {
        // Removes and returns the next started activity, so each call sees a new intent or null.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Home, Background Theme, Radio, Equalizer and Settings rows go to their screens. */
    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        main = launch();
        row("Home");
        assertTrue(shown() instanceof HomeFragment);
        // Home puts HomeFragment in the container without starting any activity.
        assertNull(started());

        row("Background Theme");
        assertTrue(shown() instanceof BackgroundFragment);
        row("Radio");
        // Radio and Equalizer open activities, while Background Theme and Settings swap the
        // fragment in the container.
        assertEquals(RadioActivity.class.getName(), started().getComponent().getClassName());
        row("Equalizer");
        assertEquals(EqualizerActivity.class.getName(), started().getComponent().getClassName());
        row("Settings");
        assertTrue(shown() instanceof SettingFragment);
        row("Home");
        assertTrue(shown() instanceof HomeFragment);
        assertNull(started());
    }

    /** Share, rate (store, else the web page) and the privacy policy screen with its text. */
    @Test
    public void shareRateAndPrivacyRows() throws Exception {
        main = launch();
        row("Share App");
        // Share goes through a chooser wrapping an ACTION_SEND plain-text intent that holds the
        // app's store page.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=comm.rpdev.musicplayerequlizer"));

        row("Rate App");
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=comm.rpdev.musicplayerequlizer"), rate.getData());

        row("Privacy Policy");
        Intent privacy = started();
        assertEquals(Privacy.class.getName(), privacy.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the Privacy screen is built
        // from the intent to check its text and that its back button finishes it.
        Privacy screen = Robolectric.buildActivity(Privacy.class, privacy).setup().visible().get();
        String text = ((TextView) screen.findViewById(R.id.privacy_text)).getText().toString();
        assertTrue(text.startsWith("This privacy policy describes"));
        assertTrue(text.contains("sends nothing anywhere"));
        click(screen.findViewById(R.id.back));
        assertTrue(screen.isFinishing());

        // Without a store app the rate row opens the store's web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=comm.rpdev.musicplayerequlizer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities(true), Robolectric throws when no activity resolves an intent; only
        // a browser for the web page is registered, so the store intent fails and the row must
        // fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        row("Rate App");
        assertEquals(web.getData(), started().getData());
    }
}
