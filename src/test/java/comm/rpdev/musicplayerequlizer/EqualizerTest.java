/*
 * Checks that the equalizer screen takes its band labels and level range from the hosted service's
 * Equalizer and writes slider and switch changes back to it. It also checks that a newly hosted
 * service brings back the saved levels and on state. deviceEqualizer has to run again after each
 * hosting of the service, because it fills the Equalizer held by whichever service instance is
 * current. open picks up the activity the main screen has just started.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import comm.rpdev.musicplayerequlizer.activity.EqualizerActivity;
import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.service.TestWidgetTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class EqualizerTest extends AppTestBase {

    /** Gives the hosted service's Equalizer what a device reports: -15..15 dB and 5 centre frequencies. */
    private Equalizer deviceEqualizer() {
        Equalizer eq = service(TestWidgetTest.class).getEqualizer();
        eq.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        // Centre frequencies are in milliHertz, and the screen shows them as 60 Hz, 230 Hz, 910
        // Hz, 3.6 kHz and 14.0 kHz; for example, 3600000 mHz is 3600 Hz.
        int[] mHz = {60000, 230000, 910000, 3600000, 14000000};
        for (int band = 0; band < mHz.length; band++) eq.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{mHz[band]});
        return eq;
    }

    private EqualizerActivity open(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails at once if the click started anything other than the equalizer screen.
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().visible().get();
        run(100);
        return activity;
    }

    private static SeekBar band(EqualizerActivity activity, int band) {
        // Each band has two children, with the SeekBar second, so band 1's slider is child 1 * 2 +
        // 1 = 3.
        return (SeekBar) ((LinearLayout) activity.findViewById(R.id.equalizer_bands)).getChildAt(band * 2 + 1);
    }

    /** From the drawer, set a band and switch on; applied to the service's Equalizer, and a new
     * start of the service restores both, as the full player's equalizer icon shows. */
    @Test
    public void bandsAndSwitchApplyAndAreRestoredOnNewStart() throws Exception {
        MainActivity main = launch();
        Equalizer eq = deviceEqualizer();
        click(drawerRow(main, 3, "Equalizer"));
        EqualizerActivity activity = open(main);
        View root = activity.getWindow().getDecorView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(List.of("60 Hz", "230 Hz", "910 Hz", "3.6 kHz", "14.0 kHz")));
        Switch on = activity.findViewById(R.id.equalizer_switch);
        assertFalse(on.isChecked());
        // The slider spans the whole level range, 1500 - (-1500) = 3000, so its middle value of
        // 1500 stands for level 0.
        assertEquals(3000, band(activity, 1).getMax());
        assertEquals(1500, band(activity, 1).getProgress());

        // Progress 2500 maps to level 2500 - 1500 = 1000 on band 1, while band 2 stays at 0.
        band(activity, 1).setProgress(2500);
        click(on);
        assertEquals(1000, eq.getBandLevel((short) 1));
        assertEquals(0, eq.getBandLevel((short) 2));
        assertTrue(eq.getEnabled());

        activity.finish();
        // Hosting again yields a new Equalizer, so its values can only come from what the earlier
        // run saved.
        host(TestWidgetTest.class);
        Equalizer restored = deviceEqualizer();
        assertEquals(1000, restored.getBandLevel((short) 1));
        assertTrue(restored.getEnabled());
        click(main.findViewById(R.id.equalizer));
        EqualizerActivity again = open(main);
        assertTrue(((Switch) again.findViewById(R.id.equalizer_switch)).isChecked());
        assertEquals(2500, band(again, 1).getProgress());

        // The reopened screen drives the new service's Equalizer, not the first one.
        click(again.findViewById(R.id.equalizer_switch));
        assertFalse(restored.getEnabled());
    }
}
