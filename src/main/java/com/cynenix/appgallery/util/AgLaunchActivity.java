/*
 * A launch screen that sets up the app's background services when it is created. It starts Pushy
 * listening and then runs the Pushy device registration on a background task. It also copies a
 * DataWedge profile asset into the autoimport folder and registers a connectivity receiver that
 * stays active until onDestroy. The registration ID is kept in a static field, read through
 * getPushyRegistrationID, which is null until the task finishes and "0" when registration fails or
 * returns an empty token. The OK button or a touch outside the window closes the screen.
 */
package com.cynenix.appgallery.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cynenix.appgallery.R;
import com.cynenix.appgallery.managers.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.pushy.sdk.Pushy;

public class AgLaunchActivity extends Activity
{
    private final String TAG = AgLaunchActivity.class.getSimpleName();
    Button btn_ok;
    private NetworkChangeReceiver changeReceiver;
    /**
     * Static, so the ID outlives this activity and can be read without an instance.
     */
    private static String mPushyRegistrationID;     // PUSHY_PLUGIN

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ag_launch);
        btn_ok = findViewById(R.id.button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // Lets a touch outside the window finish the activity, just as the OK button does.
        setFinishOnTouchOutside(true);

        // Initialize Pushy SDK
        Pushy.listen(this);    // PUSHY_PLUGIN

        // Register device with Pushy AppGallery
        new PushyRegistration().execute();

        // Runs synchronously on the UI thread, after the registration task has been started.
        copyDataWedgeProfile();
        changeReceiver = new NetworkChangeReceiver();
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current network
        // state right after it is registered.
        this.registerReceiver(changeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        this.unregisterReceiver(changeReceiver);
    }

    /**
     * Returns null if called before the background registration has set a value.
     */
    public static String getPushyRegistrationID()   // PUSHY_PLUGIN
    {
        return mPushyRegistrationID;
    }

    private static void setPushyRegistrationID(String pRegistrationId)    // PUSHY_PLUGIN
    {
        // An empty token becomes "0". A null argument throws NullPointerException, which the
        // registration task's catch turns into "0" as well.
        mPushyRegistrationID = pRegistrationId.isEmpty() ? "0" : pRegistrationId;
    }

    /**
     * Returns true only after every byte of the asset has been written. Any exception is logged
     * and leaves the result false.
     */
    public boolean copyDataWedgeProfile()
    {
        boolean status = false;
        InputStream in = null;
        OutputStream out = null;
        String lDWFile="dwprofile_AppGallery.db";

        try
        {
            AssetManager assetManager = getAssets();
            // open the DataWedge profile asset and its target file in the autoimport folder
            in = assetManager.open(lDWFile);
            // FileOutputStream truncates an existing file of the same name, so an earlier profile
            // is replaced rather than appended to.
            File outFile = new File("enterprise/device/settings/datawedge/autoimport/", lDWFile);
            out = new FileOutputStream(outFile);
            // copy bytes from the asset to the file
            byte[] buffer = new byte[1024];
            // A 1024-byte buffer copies a 2500-byte asset in reads of 1024, 1024 and 452, then
            // read returns -1 and the loop ends.
            int read;
            while((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            status = true;
            Log.d(TAG, "DATA WEDGE PROFILE SUCCESSFULLY COPIED.");
        }
        catch(FileNotFoundException fnf)
        {
            // FileNotFoundException has to be caught before IOException, its superclass. It covers
            // both a missing asset and a target file that cannot be opened.
            Log.e(TAG, "DATA WEDGE FILE: "+lDWFile+" NOT FOUND.");
        }
        catch(IOException e)
        {
            Log.e(TAG, "IO EXCEPTION IN: "+lDWFile);
        }
        catch(Exception e)
        {
            Log.e(TAG, "EXCEPTION WHILE COPYING ASSET FILE: "+lDWFile+", EXCEPTION: "+e.getStackTrace());
        }
        finally
        {
            // Close stream
            try {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output close.
                if (in != null) { in.close(); }
            } catch (IOException e) {
                Log.e(TAG, "IO exception in: "+lDWFile);
            }
            try {
                if (out != null) { out.close(); }
            } catch (IOException e) {
                Log.e(TAG, "IO exception in: "+lDWFile);
            }
        }
        return status;
    }

    /**
     * Non-static inner receiver. isConnected remembers the last result so that the "connected"
     * message is logged only when the state changes to connected.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        private static final String LOG_TAG = "NetworkChangeReceiver";
        private boolean isConnected = false;

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            Log.v(LOG_TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }

        private boolean isNetworkAvailable(Context context)
        {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null)
            {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null)
                {
                    for (int i = 0; i < info.length; i++)
                    {
                        // The first network of any type in the CONNECTED state ends the search
                        // with true.
                        if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        {
                            if (!isConnected) { Log.v(LOG_TAG, "Now you are connected to Internet!"); isConnected = true; }
                            return true;
                        }
                    }
                }
            }
            // Reached when there is no ConnectivityManager, no network list or no connected
            // network.
            Log.v(LOG_TAG, "You are not connected to Internet!");
            isConnected = false;
            return false;
        }
    }

    /**
     * Runs Pushy.register off the UI thread, because it waits on the network.
     */
    private class PushyRegistration extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground( Void... params )
        {
            String deviceToken = null;
            try
            {
                // Assign a unique token to this device
                deviceToken = Pushy.register(getApplicationContext());
                // Stored before sendDeviceInformation runs, so that call can read the new ID
                // through getPushyRegistrationID.
                setPushyRegistrationID(deviceToken);
                Log.i(TAG, "PUSHY DEVICE REGISTRATION ID: "+getPushyRegistrationID());

                // Send the device information to the server
                (new SessionManager(getApplicationContext())).sendDeviceInformation();
            }
            catch( Exception e )
            {
                // Only a failed registration resets the ID to "0"; one from sendDeviceInformation
                // keeps the valid token.
                if (deviceToken == null)
                    setPushyRegistrationID("0");
                Log.i(TAG, "PUSHY DEVICE REGISTRATION EXCEPTION: "+e.getStackTrace());
            }
            return null;
        }
    }
}
