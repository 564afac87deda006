/*
 * Static helpers for checking network connectivity, showing toasts, detecting tablet-sized screens
 * and reading keys from the raw config properties file. Each method works only from the Context it
 * is given and keeps no state.
 */
package com.cynenix.appgallery.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.cynenix.appgallery.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Utils
{

    /**
     * Returns true as soon as any Wi-Fi, WiMAX or mobile network reports connected. Connected
     * networks of other types are not counted, and a null context gives false.
     */
    public static boolean isInternetConnected(Context context)
    {
        if(null != context)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The ConnectivityManager is used without a null check.
            NetworkInfo[] netInfo = cm.getAllNetworkInfo(); 

            for (NetworkInfo ni : netInfo) 
            {
                if ((ni.getType() == ConnectivityManager.TYPE_WIFI)&& ni.isConnected()) 
                {
                    return (true);
                }

                if ((ni.getType() == ConnectivityManager.TYPE_WIMAX)&& ni.isConnected()) 
                {
                    return (true);
                }

                if ((ni.getType() == ConnectivityManager.TYPE_MOBILE)&& ni.isConnected()) 
                {
                    return (true);
                }
            } 
        }
        return (false);
    }

    public static void showToastLong(Context pContext,String pMessage)
    {
        // A null context or message shows nothing.
        if (pContext != null && pMessage != null)
                Toast.makeText(pContext, pMessage, Toast.LENGTH_LONG).show();
    }
    public static void showToastShort(Context pContext,String pMessage)
    {
        if (pContext != null && pMessage != null)
            Toast.makeText(pContext, pMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Screen size classes rise from small to xlarge, so masking screenLayout and comparing it with
     * LARGE is true for both large and xlarge screens.
     */
    public static boolean isTablet(Context context)
    {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Loads the whole config resource on each call. A missing key returns null from getProperty,
     * while a missing or unreadable file returns "".
     */
    public static String getConfigValue(Context context, String name)
    {
        Resources resources = context.getResources();

        // try-with-resources closes the stream on every path, including the early return.
        try (InputStream rawResource = resources.openRawResource(R.raw.config)) {
            Properties properties = new Properties();
            properties.load(rawResource);
            Log.i("AG_Utils", "value of "+name+" is:" + properties.getProperty(name) );
            return properties.getProperty(name);
        } catch (Resources.NotFoundException e) {
            Log.e("AG-Utils", "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e("AG-Utils", "Unable to read the config file: " + e.getMessage());
        }

        return "";
    }
}
