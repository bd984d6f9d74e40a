// Stands in for a device's launcher: starts the app under Robolectric the way a user does (run by
// start.sh as `mvn test -Dtest=StartApp`; its name keeps it out of a plain `mvn test`). The music
// comes from the folder in MUSIC_DIR (or -Dmusic.dir), served by MediaStoreStandIn; the main screen
// is printed and drawn to a PNG (START_PNG, default target/start-screen.png).
package comm.rpdev.musicplayerequlizer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Lets the main looper run for ms of clock time while background tasks (AsyncTask) finish. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir", System.getenv("MUSIC_DIR"));
        MediaStoreStandIn.install(dir == null ? null : new File(dir));
        Application app = RuntimeEnvironment.getApplication();
        // what a user tapping "Allow" grants
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started: " + (next == null ? null : next.getComponent()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(3000);

        System.out.println("music folder: " + dir);
        StringBuilder frags = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f.isVisible()) frags.append(' ').append(f.getClass().getSimpleName());
        System.out.println("visible fragments:" + frags);
        View decor = main.getWindow().getDecorView();
        System.out.println("visible texts:");
        printTexts(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }

        File png = new File(System.getenv("START_PNG") != null ? System.getenv("START_PNG") : "target/start-screen.png");
        png.getAbsoluteFile().getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen PNG (" + decor.getWidth() + "x" + decor.getHeight() + "): " + png.getAbsolutePath());
    }

    /** Prints every shown, non-empty TextView as "id: text". */
    public static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            System.out.println("  " + id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
