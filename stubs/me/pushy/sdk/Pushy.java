/*
 * Stand-in for the Pushy push-notification SDK, which no registry serves: the calls the app makes.
 * There is no push service here. register makes a device token once and keeps it in the app's
 * preferences; a push message is the "pushy.me" broadcast that the app's PushReceiver takes, sent by
 * whoever plays the push service.
 */
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Pushy {
    private static final String PREFERENCES = "pushy_stand_in";
    private static final String TOKEN = "device_token";

    /** Starts listening for pushes; with no push service there is nothing to connect to. */
    public static void listen(Context context) {
    }

    /** Returns this device's token, made on the first call and kept from then on. */
    public static synchronized String register(Context context) {
        SharedPreferences lPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String lToken = lPreferences.getString(TOKEN, null);
        if (lToken == null) {
            byte[] lBytes = new byte[11];
            new SecureRandom().nextBytes(lBytes);
            StringBuilder lHex = new StringBuilder();
            for (byte lByte : lBytes) {
                lHex.append(String.format("%02x", lByte));
            }
            lToken = lHex.toString();
            lPreferences.edit().putString(TOKEN, lToken).commit();
        }
        return lToken;
    }

    public static void toggleDirectConnectivity(boolean value, Context context) {
        setFlag(context, "direct_connectivity", value);
    }

    public static void toggleWifiPolicyCompliance(boolean value, Context context) {
        setFlag(context, "wifi_policy_compliance", value);
    }

    private static void setFlag(Context context, String name, boolean value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(name, value).apply();
    }
}
