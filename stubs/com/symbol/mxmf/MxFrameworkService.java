/*
 * Stand-in for the device's MX framework service (com.symbol.mxmf/.MxFrameworkService), which is the
 * device's own and no registry serves. processXML takes a provisioning document of AppMgr
 * characteristics (parm Action: Install, Upgrade or Uninstall, with parm APK or Package), carries
 * it out on the device's package manager, the Device handed in by whoever plays the device, and
 * returns the processed document with each parm written value="..."/>. A step that fails is
 * reported as the framework does: a characteristic-error (APK file missing or not an APK, nothing to
 * upgrade) or a parm-error (no such package to uninstall), each with a desc.
 * The placeholder APK files of the stand-in server are zips holding package.properties (package,
 * versionName, label); that is what an APK is here.
 */
package com.symbol.mxmf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MxFrameworkService extends Service {
    private static final Pattern CHARACTERISTIC = Pattern.compile("<characteristic ([^>]*)>(.*?)</characteristic>", Pattern.DOTALL);
    private static final Pattern PARM = Pattern.compile("<parm name=\"([^\"]*)\" value=\"([^\"]*)\"\\s*/>");

    /** The device's package manager, as the framework reaches it. */
    public interface Device {
        boolean isInstalled(String pPackage);

        void install(String pPackage, String pVersionName, String pLabel);

        void uninstall(String pPackage);
    }

    private static Device sDevice;

    public static void setDevice(Device pDevice) {
        sDevice = pDevice;
    }

    private final IMxFrameworkService.Stub mBinder = new IMxFrameworkService.Stub() {
        @Override
        public String processXML(String pXml) {
            return process(pXml);
        }
    };

    @Override
    public IBinder onBind(Intent pIntent) {
        return mBinder;
    }

    static String process(String pXml) {
        StringBuilder lOut = new StringBuilder("<wap-provisioningdoc>");
        Matcher lCharacteristic = CHARACTERISTIC.matcher(pXml);
        while (lCharacteristic.find()) {
            String lAction = "", lApk = null, lPackage = null;
            StringBuilder lParms = new StringBuilder();
            Matcher lParm = PARM.matcher(lCharacteristic.group(2));
            while (lParm.find()) {
                String lName = lParm.group(1), lValue = lParm.group(2);
                if (lName.equals("Action")) {
                    lAction = lValue;
                } else if (lName.equals("APK")) {
                    lApk = lValue;
                } else if (lName.equals("Package")) {
                    lPackage = lValue;
                }
                lParms.append("<parm name=\"").append(lName).append("\" value=\"").append(lValue).append("\"/>");
            }
            String lError = null;
            if (lPackage != null && lAction.equals("Uninstall")) {
                if (sDevice.isInstalled(lPackage)) {
                    sDevice.uninstall(lPackage);
                } else {
                    lParms = new StringBuilder("<parm name=\"Action\" value=\"Uninstall\"/><parm-error name=\"Package\" value=\""
                            + lPackage + "\" desc=\"Package is not installed\"/>");
                }
            } else if (lApk != null && (lAction.equals("Install") || lAction.equals("Upgrade"))) {
                lError = installApk(lApk, lAction.equals("Upgrade"));
            } else {
                lError = "Unsupported action " + lAction;
            }
            String lTag = lError == null ? "characteristic" : "characteristic-error";
            lOut.append('<').append(lTag).append(' ').append(lCharacteristic.group(1))
                    .append(lError == null ? "" : " desc=\"" + lError + "\"").append('>')
                    .append(lParms).append("</").append(lTag).append('>');
        }
        return lOut.append("</wap-provisioningdoc>").toString();
    }

    /** Installs the package that the APK file names, at its version; returns the error, or null. */
    private static String installApk(String pApk, boolean pUpgrade) {
        if (!new File(pApk).isFile()) {
            return "APK file not found";
        }
        Properties lManifest = new Properties();
        try (ZipFile lZip = new ZipFile(pApk)) {
            ZipEntry lEntry = lZip.getEntry("package.properties");
            if (lEntry == null) {
                return "Invalid APK file";
            }
            try (InputStream lIn = lZip.getInputStream(lEntry)) {
                lManifest.load(lIn);
            }
        } catch (IOException e) {
            return "Invalid APK file";
        }
        String lPackage = lManifest.getProperty("package");
        if (pUpgrade && !sDevice.isInstalled(lPackage)) {
            return "Package to upgrade is not installed";
        }
        sDevice.install(lPackage, lManifest.getProperty("versionName"), lManifest.getProperty("label"));
        return null;
    }
}
