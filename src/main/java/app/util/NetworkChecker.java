/*
 * Reports connectivity from the state of the active network. It can also confirm reachability by
 * running one ping to a host read from a system property, which has a default.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            connected = (netInfo != null) && netInfo.isConnectedOrConnecting();
        }
        return connected;
    }

    public boolean isOnline() {
        return isNetworkConnected();
    }

    public boolean hasInternetAccess() {
        if (isNetworkConnected()) {
            try {
                // waitFor blocks the calling thread until ping exits. Only exit status 0 counts as
                // reachable, and any failure to run the command returns false.
                return Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("poster.pingHost", "www.google.com")).waitFor() == 0;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
