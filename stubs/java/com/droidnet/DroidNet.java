// Stand-in for the library com.droidnet (DroidNet): reports whether the active network is
// connected, from ConnectivityManager, to its listeners on every CONNECTIVITY_ACTION broadcast.
package com.droidnet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class DroidNet {

    private static DroidNet instance;

    private final Context context;
    private final List<DroidListener> listeners = new ArrayList<>();

    private DroidNet(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                notifyListeners(isConnected());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static DroidNet init(Context context) {
        if (instance == null) instance = new DroidNet(context.getApplicationContext());
        return instance;
    }

    public static DroidNet getInstance() {
        if (instance == null) throw new IllegalStateException("DroidNet.init() has not been called");
        return instance;
    }

    /** The listener is told the current state right away. */
    public void addInternetConnectivityListener(DroidListener listener) {
        listeners.add(listener);
        listener.onInternetConnectivityChanged(isConnected());
    }

    public void removeInternetConnectivityChangeListener(DroidListener listener) {
        listeners.remove(listener);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active connected network counts as online here, whereas the library also checks that
        // the internet can actually be reached before it reports.
        return info != null && info.isConnected();
    }

    private void notifyListeners(boolean connected) {
        for (DroidListener l : new ArrayList<>(listeners)) {
            l.onInternetConnectivityChanged(connected);
        }
    }
}
