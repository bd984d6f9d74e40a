/*
 * Turns media-button broadcasts into commands for MediaPlayerService. Play, pause, stop, next and
 * previous keys start the service with a matching action at once. Headset-hook clicks are counted
 * and handed to a static Handler after an 800 ms window: one click toggles play or pause, two skip
 * to next, and three go to previous. Holding a play/pause key for more than a second opens
 * MainActivity once per hold. All state is static and shared across receiver instances: click
 * count, last click time, a held flag and a launched flag. A partial wake lock is held while
 * Handler messages are pending and is released once none remain.
 */
package comm.rpdev.musicplayerequlizer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "ButtonIntentReceiver";
    private static final boolean DEBUG = false;
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    /**
     * Milliseconds a play/pause key must be held, measured from its down time, before MainActivity
     * is opened.
     */
    private static final int LONG_PRESS_DELAY = 1000;
    /**
     * Window in ms: a headset click within this time of the previous one adds to the count, and
     * the count is dispatched this long after the latest click.
     */
    private static final int DOUBLE_CLICK = 800;

    /**
     * Created lazily on first use and set to null when released, so the next message creates a
     * fresh lock.
     */
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * Headset clicks in the current burst; reset to zero when the gap is 800 ms or more, or after
     * the third click.
     */
    private static int mClickCounter = 0;
    private static long mLastClickTime = 0;
    /**
     * True between a first down event and the next up event, so further downs while the key is
     * held count as a hold instead of new clicks.
     */
    private static boolean mDown = false;
    /**
     * Set once a long press has opened MainActivity and cleared on the next fresh press, so each
     * hold launches it at most once.
     */
    private static boolean mLaunched = false;

    /**
     * The lock is not reference counted, so repeated acquire calls only renew the 10-second cap
     * and a single release drops it. The message is then posted after delay ms.
     */
    private static void acquireWakeLockAndSendMessage(Context context, Message msg, long delay) {
        if (mWakeLock == null) {
            Context appContext = context.getApplicationContext();
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mediaplayer:wake_lock");
            mWakeLock.setReferenceCounted(false);
        }
        // Make sure we don't indefinitely hold the wake lock under any circumstances
        mWakeLock.acquire(10000);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs the delayed work posted by onReceive; msg.obj carries the receiver's Context for both
     * message kinds.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONGPRESS_TIMEOUT:
                    if (!mLaunched) {
                        Context context = (Context) msg.obj;
                        Intent i = new Intent();
                        i.setClass(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        mLaunched = true;
                    }
                    break;
                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    String action = null;
                    // The count captured when the message was posted. For example, two clicks 300
                    // ms apart give arg1 = 2, dispatched 800 ms after the second click, which
                    // starts ACTION_NEXT.
                    int clickCount = msg.arg1;
                    switch (clickCount) {
                        case 1:
                            if (MediaPlayerService.isMediaPlaying()) {
                                action = "comm.rpdev.musicplayerequlizer.ACTION_PAUSE";
                            } else {
                                action = "comm.rpdev.musicplayerequlizer.ACTION_PLAY";
                            }
                            break;
                        case 2:
                            action = "comm.rpdev.musicplayerequlizer.ACTION_NEXT";
                            break;
                        case 3:
                            action = "comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS";
                            break;
                    }
                    if (action != null) {
                        Context context = (Context) msg.obj;
                        Intent i = new Intent(context, MediaPlayerService.class);
                        i.setAction(action);
                        // From API 26 a background app has to use startForegroundService. Before
                        // it, the wakeful start holds its own wake lock until the service
                        // completes the intent, so the lock here can be dropped below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(i);
                        } else {
                            MediaButtonIntentReceiver.startWakefulService(context, i);
                        }
                    }
                    break;
            }
            // Runs after either message kind; the lock stays held if another message is still
            // queued.
            releaseWakeLockIfHandlerIdle();
        }
    };

    /**
     * Releases and drops the lock only when neither message type is pending. Called at the end of
     * every handled message and every handled key event.
     */
    private static void releaseWakeLockIfHandlerIdle() {
        if (mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT)
                || mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }

        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        Log.e("mediaButton","Recieved");
        // Other actions, and events without a KeyEvent extra, are ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventTime = event.getEventTime();
            String command = null;
            // Unlisted keys leave command null, so the event is neither handled nor aborted.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "comm.rpdev.musicplayerequlizer.ACTION_PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "comm.rpdev.musicplayerequlizer.ACTION_PAUSE";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // For HEADSETHOOK this value only feeds the long-press check below; the click
                    // itself is resolved by count in the handler.
                    if (!MediaPlayerService.isMediaPlaying()) {
                        command = "comm.rpdev.musicplayerequlizer.ACTION_PLAY";
                    } else {
                        command = "comm.rpdev.musicplayerequlizer.ACTION_PAUSE";
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "comm.rpdev.musicplayerequlizer.ACTION_STOP";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "comm.rpdev.musicplayerequlizer.ACTION_NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS";
                    break;
            }
            if (command != null) {
                Log.e("mediaButton",command);
                if (action == KeyEvent.ACTION_DOWN) {
                    // Still held, so this is a repeat down event. Elapsed time counts from the
                    // press that began it.
                    if (mDown) {
                        if ("comm.rpdev.musicplayerequlizer.ACTION_PAUSE".equals(command)
                                || "comm.rpdev.musicplayerequlizer.ACTION_PLAY".equals(command)) {
                            // Example: a key goes down at 5000 ms and repeats at 6100 ms. 6100 -
                            // 5000 = 1100, which is over 1000, so a long-press message is posted
                            // with no delay.
                            if (eventTime - event.getDownTime() > LONG_PRESS_DELAY) {
                                acquireWakeLockAndSendMessage(context,mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        // only consider the first event in a sequence, not the repeat events
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: clicks at 1000 and 1500 ms are 500 ms apart, so the count
                            // goes to 2. A click at 2400 ms would be 900 ms after 1500, which
                            // resets the count and makes it 1.
                            if (eventTime - mLastClickTime >= DOUBLE_CLICK) {
                                mClickCounter = 0;
                            }

                            mClickCounter++;
                            // Dropping the pending message means only the latest count in a burst
                            // is acted upon.
                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);

                            Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, mClickCounter, 0, context);

                            // The third click is dispatched at once, since no higher count is
                            // handled.
                            long delay = mClickCounter < 3 ? DOUBLE_CLICK : 0;
                            if (mClickCounter >= 3) {
                                mClickCounter = 0;
                            }
                            mLastClickTime = eventTime;
                            acquireWakeLockAndSendMessage(context, msg, delay);
                        } else {
                            // Other keys go straight to the service with no wake lock taken here.
                            Intent i = new Intent(context, MediaPlayerService.class);
                            i.setAction(command);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(i);
                            } else {
                                context.startService(i);
                            }
                        }
                        mLaunched = false;
                        mDown = true;
                    }
                } else {
                    // Any non-down event ends the hold: it cancels a pending long-press message so
                    // the next down counts as a new press.
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    mDown = false;
                }
                // Consumes the key so receivers after this one in an ordered broadcast do not also
                // act on it.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                releaseWakeLockIfHandlerIdle();
            }
        }
    }


}
