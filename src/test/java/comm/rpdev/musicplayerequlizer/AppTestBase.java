package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.droidnet.DroidNet;

import comm.rpdev.musicplayerequlizer.activity.App;
import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.activity.SplashScreen;
import comm.rpdev.musicplayerequlizer.host.AudioFiles;
import comm.rpdev.musicplayerequlizer.host.MediaStoreStandIn;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.service.TestWidgetTest;

import net.gotev.speech.Speech;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the tests: a folder of made audio files served by the MediaStore stand-in,
 * permissions granted as a user taps Allow, the app's services run when the app starts or binds
 * them, and the app started from its launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected File music;
    protected final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** Rock: Alpha (Ann), Beta (Bob); Jazz: Gamma (Ann), Delta (Cid). 3 s each, except Beta (4 s). */
    @Before
    public void setUpHost() throws Exception {
        // Each test is a new process: the statics of the app and of the stand-ins start empty.
        MainActivity.player = null;
        MainActivity.serviceBound = false;
        MainActivity.songModel = null;
        App.equalizerBound = false;
        for (Class<?> single : new Class<?>[]{Speech.class, DroidNet.class}) {
            Field instance = single.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        music = tmp.newFolder("Music");
        File rock = new File(music, "Rock");
        File jazz = new File(music, "Jazz");
        rock.mkdirs();
        jazz.mkdirs();
        AudioFiles.mp3(new File(rock, "alpha.mp3"), "Alpha", "Ann", "Stones", 3000);
        AudioFiles.mp3(new File(rock, "beta.mp3"), "Beta", "Bob", "Stones", 4000);
        AudioFiles.mp3(new File(jazz, "gamma.mp3"), "Gamma", "Ann", "Blue", 3000);
        AudioFiles.mp3(new File(jazz, "delta.mp3"), "Delta", "Cid", "Blue", 3000);
        MediaStoreStandIn.install(music);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        host(MediaPlayerService.class);
        host(TestWidgetTest.class);
    }

    /** Creates the service as the system would on its first bind or start, and serves its binder. */
    protected <T extends Service> T host(Class<T> cls) {
        ServiceController<T> controller = Robolectric.buildService(cls).create();
        services.put(cls.getName(), controller);
        ComponentName name = new ComponentName(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), name, controller.get().onBind(new Intent(app, cls)));
        return controller.get();
    }

    protected <T extends Service> T service(Class<T> cls) {
        return cls.cast(services.get(cls.getName()).get());
    }

    /** Runs the main looper for ms, handing every started service intent to its service. */
    protected void run(long ms) {
        long step = 50;
        for (long t = 0; t <= ms; t += step) {
            deliverStarts();
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        deliverStarts();
    }

    protected void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> c = services.get(intent.getComponent().getClassName());
            if (c != null) c.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Starts the app from its launcher: SplashScreen, then after 3 s the MainActivity it opens. */
    protected MainActivity launch() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        settle(main);
        return main;
    }

    /**
     * Lets the screens' AsyncTasks finish (waiting for them without moving the clock, so a slow
     * machine sees what a fast one does) and the main looper handle their results.
     */
    protected void settle(Activity activity) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 30; i++) {
            for (int wait = 0; wait < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); wait++)
                Thread.sleep(10);
            Thread.sleep(20);
            run(100);
        }
    }

    /** AsyncTasks started from now on wait, as on a slow device, until release(held) hands them on. */
    protected static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected void release(List<Runnable> held, Activity activity) throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        settle(activity);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
    }

    /** A tap, run as a device runs it: a service start it makes comes before the bind callback. */
    protected void click(View v) {
        v.performClick();
        deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with the title in the popup menu shown last, run as click() runs a tap. */
    protected void popupItem(String title) {
        ListView menu = viewIn(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (title.contentEquals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                deliverStarts();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** The first view of that class in the tree under v, depth first. */
    protected static <T extends View> T viewIn(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = viewIn(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    /** The drawer's row, as a user taps it once the drawer is open. */
    protected View drawerRow(MainActivity main, int position, String title) throws Exception {
        main.openDrawer();
        run(500);
        Field f = MainActivity.class.getDeclaredField("drawerRecycler");
        f.setAccessible(true);
        RecyclerView drawer = (RecyclerView) f.get(main);
        layout(drawer);
        TextView row = drawer.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
        assertEquals(title, row.getText().toString());
        return row;
    }

    /** A tap, then 300 ms of the looper as a device runs it: service starts before bind callbacks. */
    protected void tap(View v) {
        v.performClick();
        run(300);
    }

    /** Texts of every shown TextView under root, depth first. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The shown view with the text, or null. */
    protected static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Lays the list out at a phone's size so its rows exist as views. */
    protected static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
