// Stand-in for the library com.droidnet (DroidListener): told when connectivity changes.
package com.droidnet;

public interface DroidListener {
    void onInternetConnectivityChanged(boolean isConnected);
}
