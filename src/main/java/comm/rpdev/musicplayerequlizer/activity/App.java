package comm.rpdev.musicplayerequlizer.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;

/**
 * Holds the process-wide connections to the playback service and the equalizer service. They are
 * bound through the application context, so they are not tied to one activity.
 */
public class App extends Application {

    public static boolean equalizerBound = false;

    /**
     * Sets MainActivity.player and MainActivity.serviceBound, which every screen reads.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MainActivity.player = ((MediaPlayerService.LocalBinder) service).getService();
            MainActivity.serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MainActivity.player = null;
            MainActivity.serviceBound = false;
        }
    };

    public static ServiceConnection equalizerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            equalizerBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            equalizerBound = false;
        }
    };
}
