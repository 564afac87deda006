package com.cynenix.appgallery.mxbinding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Static helpers only. MXMS keeps one process-wide MX binding; Namespace finds packages, system
 * properties and intents by pattern.
 */
public class SymbolBrand {

    // A class that implements interfacing to an MX implementation, i.e., Symbol Branded or Moto Branded at application run-time
    public static class MXMS {

        // The MX interface currently being used (or null).  To understand the various implementors of this interface, look at the
        // subclasses of MxNamespace.
        private static MxNamespace m_mx;

        // The last error that occurred during the submit operation
        private static String m_submitError = null;

        // Returns the last error that occurred during the submit operation
        public static String getSubmitError() { return m_submitError; }

        // Returns true if there's an active connection to the MX service
        public static boolean isServiceConnected() {
            return m_mx != null ? m_mx.isMxServiceConnected() : false;
        }

        // Starts the MX service for this application
        public static boolean init(Context context, ServiceConnection pMxFrameworkServiceConnection) {
            // The Motorola-branded namespace is tried first, and the Symbol-branded one only if
            // its init fails. m_mx ends as the namespace that bound, or null when neither did.
            // Then the other MXMS calls return false, and submitXml reports that no connection
            // exists.
            boolean success = true;
            m_mx = new MxNamespaceMotorolaSolutions();
            if (!m_mx.init(context, pMxFrameworkServiceConnection)) {
                m_mx = null;
                m_mx = new MxNamespaceSymbol();
                if (!m_mx.init(context, pMxFrameworkServiceConnection)) {
                    m_mx = null;
                    success = false;
                }
            }
            return success;
        }

        // Stops the MX service previously started for this application.
        public static boolean term(Context context, ServiceConnection pMxFrameworkServiceConnection) {
            boolean success = false;
            if (m_mx != null) {
                success = m_mx.term(context, pMxFrameworkServiceConnection);
            }
            return success;
        }

        // To be called from the "onServiceConnected" callback method provided as part of 
        // ServiceConnection passed when "init" was called.
        public static boolean onServiceConnected(ComponentName className, IBinder service) {
            boolean success = false;
            if (m_mx != null) {
                success = m_mx.onServiceConnected(className, service);
            }
            return success;
        }

        // To be called from the "onServiceDisconnected" callback method provided as part of 
        // ServiceConnection passed when "init" was called.
        public static boolean onServiceDisconnected(ComponentName className) {
            boolean success = false;
            if (m_mx != null) {
                success = m_mx.onServiceDisconnected(className);
            }
            return success;
        }

        // Submits an Xml request over to the managed MX service and returns the result immediately
        // The result if successful is the xml-encoded result set.  However, if an error occurred 
        // during the submit operation, null is returned and the reason for the same can be obtained via 
        // a call to "getSubmitError()".
        public static String submitXml(String xmlSubmit) {
            String xmlResult = null;
            if (m_mx != null) {
                xmlResult = m_mx.submitXml(xmlSubmit);
                // A successful submit leaves m_submitError untouched, so it can still hold the
                // error from an earlier call.
                if (xmlResult == null) 
                    m_submitError = m_mx.getSubmitError();
            }
            else {
                m_submitError = "No MXMF connection exists to which XML can be submitted";
            }
            return xmlResult;
        }
    }

    // A class that helps finding components, intents, or actions that match a given classname pattern, intent action/package pattern
    // In the functions given below, you can use a classname pattern such as
    //
    // pp1...pp2...pp3
    //
    // A package classname can consist of up to three parts: pp1, pp2, and pp3.  If you don't care for pp3, then
    // you can leave it out:
    //
    // pp1...pp2
    //
    // If you don't care for pp1 then, you can leave that out, too:
    //
    // ...pp2
    //
    // Or, without any separator at all:
    //
    // pp2
    //
    public static class Namespace {
        
        // This function breaks the pattern "[pp1][...][pp2][...][pp3]" into pp1, pp2, and pp3
        // For example, given the pattern "com...motorolasolutions...mpsl", it returns ["com", "motorolasolutions", "mpsl"]
        // given the pattern ".motorolasolutions", it returns ["", ".motorolasolutions", ""]
        // given the pattern "com...motorolasolutions", it returns ["com", "motorolasolutions", ""]
        public static String[] splitPattern(String pattern) {
            // Default return value is an array with three empty strings
            String[] parts = new String[] {"", "", ""};

            // A null pattern yields null rather than three empty parts, and matchPattern then
            // reports no match.
            if (pattern == null) {
                parts = null;
            }
            else {
                // The starting assumption for any patten is that by default it is the pp2 part
                parts[1] = pattern;

                // See if the given pattern is of the form pp1...pp2 or pp1...pp2...pp3
                final String start = "..."; // what indicates the start of pp2
                // Only the first "..." splits pp1 from the rest. Example: "com......mxmf" gives
                // pp1 "com" and a rest of "...mxmf". The second split then gives pp2 "" and pp3
                // "mxmf".
                int i0 = pattern.indexOf(start);
                if (i0 != -1) {
                    // Pattern is of the form pp1...pp2
                    parts[0] = pattern.substring(0, i0);
                    parts[1] = pattern.substring(i0 + start.length());

                    // See if pattern is of the form pp1...pp2...pp3
                    final String end = "..."; // what indicates the start of pp3
                    // The second separator is searched for only after the first, so any later
                    // separators stay inside pp3: "a...b...c...d" gives ["a", "b", "c...d"].
                    int i1 = parts[1].indexOf(end);
                    if (i1 != -1) {
                        // Pattern is of the form pp1...pp2...pp3
                        parts[2] = parts[1].substring(i1 + end.length());
                        parts[1] = parts[1].substring(0, i1);
                    }
                }
            }

            return parts;
        }

        // Returns true if the given string matches the classname/package/etc. pattern given,
        // false otherwise
        // Both strings can be null in which case no match occurs
        public static boolean matchPattern(String pattern, String string) {
            boolean match = false;
            // A null string never matches, whatever the pattern. Empty parts act as wildcards, so
            // "" matches any non-null string. The three checks are independent and may overlap:
            // "com......com" matches "com" itself.
            if (string != null) {
                String[] p = splitPattern(pattern);
                if (p != null) {
                    // String must start with pp1, if pp1 is provided (and not just a wildcard)
                    if (p[0].length() <= 0 || string.startsWith(p[0])) {
                        // String must contain pp2 if pp2 is provided (and not just a wildcard)
                        if (p[1].length() <= 0 || string.contains(p[1])) {
                            // String must end with pp3, if pp3 is provided (and not just a wildcard)
                            if (p[2].length() <= 0 || string.endsWith(p[2])) {
                                match = true;
                            }
                        }
                    }
                }
            }
            return match;
        }

        // Returns the ComponentName corresponding to the first package matching the given pattern
        public static ComponentName getComponentName(Context context, String packagePattern) {
            return getComponentName(context, packagePattern, null);
        }

        // Returns the ComponentName corresponding to the first package matching the given pattern
        public static ComponentName getComponentName(Context context, String packagePattern, String suffixClassName) {
            ComponentName component = null;

            if (packagePattern != null) {
                PackageManager pm = context.getPackageManager();
                // "First" means first in the order getInstalledPackages returns. Only packageName
                // is used below, not the requested components.
                List<PackageInfo> pl = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES|PackageManager.GET_SERVICES|PackageManager.GET_PROVIDERS);
                for (PackageInfo p : pl) {
                    // The first matching package ends the search in every branch, even when it
                    // yields null, so later matching packages are never tried.
                    if (matchPattern(packagePattern, p.packageName)) {
                        // Try to obtain component directly from package (works well for activities)
                        Intent i = pm.getLaunchIntentForPackage(p.packageName);
                        if (i != null) {
                            // A launch activity wins over suffixClassName, so the suffix is only
                            // used for packages without a launcher entry.
                            component = i.getComponent();
                            if (component != null) {
                                break;
                            }
                        }

                        // Try to obtain component by packagename + suffix (works well for services)
                        String packageName = p.packageName;
                        if (packageName != null && suffixClassName != null) {
                            // Example: package "com.x.mxmf" with suffix "MxFrameworkService" gives
                            // class "com.x.mxmf.MxFrameworkService". Nothing checks that this
                            // class exists.
                            component = new ComponentName(packageName, packageName + "." + suffixClassName);
                            if (component != null) {
                                break;
                            }
                        }

                        // Reached only when there is neither a launch component nor a suffix.
                        component = null;
                        break; 
                    }
                }
            }

            return component;
        }

        // Returns the name of the system property found (if any) that matches the given property pattern
        public static String findSysProp(String pattern) {
            String pname = null;

            if (pattern == null) {
                pname = null;
            }
            else {
                try {
                    // Reads the "getprop" output, whose lines look like "[name]: [value]". Returns
                    // the first name that matches pattern on a line that also has a bracketed
                    // value; the value itself is discarded.
                    Process process = Runtime.getRuntime().exec("getprop");
                    InputStream is = process.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    while (true) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        if (line.startsWith("[")) {
                            int p = line.indexOf("]");
                            if (p != -1) {
                                pname = line.substring(1, p);
                                if (matchPattern(pattern, pname)) {
                                    // p + 3 skips the three characters of ": [", so q finds the
                                    // value's closing bracket.
                                    p = line.indexOf(": [", p);
                                    if (p != -1) {
                                        int q = line.indexOf("]", p+3);
                                        if (q != -1) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Clears pname for every line that did not break, so only a confirmed
                        // match survives the loop. End of output or any exception gives null.
                        pname = null;
                    }
                    // Ends the child process and closes all its streams.
                    br.close();
                    process.destroy();
                }
                catch (Exception e) {
                    pname = null;
                }
            }

            return pname;
        }

        // Returns value of system property matching given system property name
        // This is obtained by using the hidden "get" method
        // present in android.os.SystemProperties class, through reflection.
        public static String getSysProp(Context context, String sysPropName) { 
            String sysPropValue = null;
            if (sysPropName == null) {
                sysPropValue = null;
            }
            else {
                try {
                    ClassLoader cl = context.getClassLoader();
                    // SystemProperties is a hidden platform class reached by reflection. Any
                    // failure to load, find or call "get" returns null. The receiver passed to
                    // invoke is ignored because "get" is static.
                    Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
                    Class<?>[] typeArgs = new Class[1];
                    typeArgs[0] = String.class;
                    Method get = SystemProperties.getMethod("get", typeArgs);
                    Object[] valueArgs = new Object[1];
                    valueArgs[0] = sysPropName;
                    sysPropValue = (String) get.invoke(SystemProperties, valueArgs);
                }
                catch(Exception e) {
                    sysPropValue = null;
                }
            }
            return sysPropValue;
        }

        // Creates an intent specification made up of the given action and the component given, if a relevant package
        // name matching the pattern given is found.
        // Returns a null intent otherwise.
        public static Intent makeIntent(Context context, String packagePattern, String patternFind, String patternReplace) {
            Intent intent = null;

            if (packagePattern != null) {
                // Get ComponentName corresponding to the first package matching the given pattern
                ComponentName component = getComponentName(context, packagePattern);
                if (component!= null) {
                    // Extract the parts of patterns
                    String[] sF = splitPattern(patternFind);
                    if (sF != null) {
                        String[] sR = splitPattern(patternReplace);
                        if (sR != null) {
                            // Get initial name of from which action name would be created
                            String actionName = component.getPackageName();

                            // Massage the replace name to get the find pattern out of it
                            if (sF[0].length() > 0 && sR[0].length() > 0) {
                                // replaceFirst takes the find parts as regular expressions and
                                // removes the first occurrence anywhere in the name, not just at
                                // the start or end. A find part is removed only when the matching
                                // replace part is non-empty.
                                actionName = actionName.replaceFirst(sF[0], "");
                            }
                            if (sF[2].length() > 0 && sR[2].length() > 0) {
                                actionName = actionName.replaceFirst(sF[2], "");
                            }

                            // Create action name, finally.
                            actionName = sR[0] + actionName + sR[2];

                            // Finally, create an intent
                            intent = new Intent(actionName);
                            intent.setComponent(component);
                        }
                    }
                }
            }

            return intent;
        }

        // Returns a "main" intent corresponding to the first package matching the given pattern
        public static Intent getMainIntent(Context context, String packagePattern) {
            Intent intent = null;

            if (packagePattern != null) {
                // Get ComponentName corresponding to the first package matching the given pattern
                ComponentName component = getComponentName(context, packagePattern);
                if (component != null) {
                    // Get its main intent
                    PackageManager pm = context.getPackageManager();
                    String packageName = component.getPackageName();
                    intent = pm.getLaunchIntentForPackage(packageName);
                }
            }

            return intent;
        }

    }

}
