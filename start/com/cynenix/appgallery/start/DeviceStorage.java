/*
 * The device's external storage, for the start and the tests (a Robolectric shadow,
 * robolectric.properties): it lies under a path holding "/storage/" as on a device, and a public
 * directory is a folder inside it as Android makes it (new File(storage, type)), so that a type of
 * "/" is the storage itself.
 */
package com.cynenix.appgallery.start;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(Environment.class)
public class DeviceStorage extends ShadowEnvironment {

    /** Lays the device's storage out under this process's temporary folder. */
    static void layOut() {
        try {
            Path lStorage = Files.createDirectories(RuntimeEnvironment.getTempDirectory().create("device").resolve("storage/emulated/0"));
            setExternalStorageDirectory(lStorage);
        } catch (IOException e) {
            throw new IllegalStateException("No external storage", e);
        }
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String pType) {
        File lDirectory = new File(Environment.getExternalStorageDirectory(), pType);
        lDirectory.mkdirs();
        return lDirectory;
    }
}
