/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network checks. */
public final class APNUtil {
    private APNUtil() {
    }

    /** True when the active network exists and is connected. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
