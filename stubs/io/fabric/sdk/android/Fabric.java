/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry serves: the one call the app makes.
 * It keeps the kits it is given and sends nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> sKits;

    public static void with(Context context, Kit... kits) {
        sKits = Arrays.asList(kits);
        Log.i("Fabric", "Crash-reporting stand-in: " + sKits.size() + " kit(s) kept, no reports are sent.");
    }
}
