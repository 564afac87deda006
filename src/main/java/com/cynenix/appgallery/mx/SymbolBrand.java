/*
 * Finds installed packages, system properties and launch intents by simple wildcard patterns, and
 * keeps one shared MxNamespace object for submitting XML. Every Namespace helper builds on
 * splitPattern and matchPattern, which split a pattern at "..." into a prefix, a middle and a
 * suffix and test a name against those parts. getComponentName turns a pattern into a
 * ComponentName, and makeIntent and getMainIntent turn that into an Intent. In MXMS, init must
 * succeed first; until it does, the other methods return false or null.
 */
package com.cynenix.appgallery.mx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class SymbolBrand
{
  final static private String TAG =
    SymbolBrand.class.getSimpleName();

  public static class Namespace
  {
    /**
     * Splits at the first two "..." markers: "com...scan...Svc" gives {"com", "scan", "Svc"},
     * "abc..." gives {"abc", "", ""}, and a pattern with no marker gives {"", pattern, ""}, so it
     * matches as a plain substring. Text after a third marker stays in the suffix. Returns null
     * only for a null pattern.
     */
    public static String[] splitPattern(String pattern)
    {
      String ret[] = { "", pattern, "" };
      if (pattern == null)
        ret = null;
      else
      {
        int e = pattern.indexOf("...");
        if (e != -1)
        {
          ret[0] = pattern.substring(0, e);
          ret[1] = pattern.substring(e + 3);
          e = ret[1].indexOf("...");
          if (e != -1)
          {
            ret[2] = ret[1].substring(e + 3);
            ret[1] = ret[1].substring(0, e);
          }
        }
      }

      return ret;
    }

    /**
     * An empty part matches anything, and the three tests are independent, so parts may overlap:
     * "ab...b" matches "ab", which starts with "ab" and contains "b". A null value or pattern
     * gives false.
     */
    static boolean matchPattern(String pattern, String value)
    {
      boolean ret = false;

      if (value != null)
      {
        String[] part = splitPattern(pattern);
        if (part != null
          && (part[0].length() <= 0 || value.startsWith(part[0]))
          && (part[1].length() <= 0 || value.contains(part[1]))
          && (part[2].length() <= 0 || value.endsWith(part[2])))
        {
          ret = true;
        }
      }

      return ret;
    }

    static ComponentName getComponentName(Context context, String pattern)
    {
      return getComponentName(context, pattern, null);
    }

    /**
     * The loop stops at the first installed package whose name matches, whether or not a component
     * is found. That package's launcher component wins. Failing that, a non-null classSuffix
     * builds package + "." + suffix, so "p.q" with "S" gives class "p.q.S". Otherwise the result
     * is null.
     */
    static ComponentName getComponentName(Context context, String pattern, String classSuffix)
    {
      ComponentName ret = null;

      if (pattern != null)
      {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pl =
            pm.getInstalledPackages(PackageManager.GET_ACTIVITIES
                                  | PackageManager.GET_SERVICES
                                  | PackageManager.GET_PROVIDERS);
        for (PackageInfo p : pl)
        {
          if (matchPattern(pattern, p.packageName))
          {
            Intent i = pm.getLaunchIntentForPackage(p.packageName);
            if (i != null)
            {
              ComponentName component = i.getComponent();
              if (component != null)
              {
                ret = component;
                break;
              }
            }

            if (p.packageName != null && classSuffix != null)
              ret = new ComponentName(p.packageName, p.packageName + "." + classSuffix);

            break;
          }
        }
      }

      return ret;
    }

    /**
     * Runs getprop and scans its "[name]: [value]" lines. It returns the name, not the value, of
     * the first matching property that has a bracketed value, so "[a.b]: [1]" yields "a.b".
     * Failures are logged and give null.
     */
    public static String findSysProp(String pattern)
    {
      String ret = null;

      if (pattern != null)
      {
        InputStream is = null;
        try
        {
          Process getProp = Runtime.getRuntime().exec("getprop");
          is = getProp.getInputStream();
          InputStreamReader isr = new InputStreamReader(is);
          BufferedReader br = new BufferedReader(isr);
          for (;;)
          {
            String line = br.readLine();
            if (line == null)
            {
              is.close();
              break;
            }

            if (line.startsWith("["))
            {
              int p = line.indexOf("]");
              if (p != -1)
              {
                String n = line.substring(1, p);
                if (matchPattern(pattern, n))
                {
                  p = line.indexOf(": [", p);
                  if (p != -1)
                  {
                    int q = line.indexOf("]", p + 3);
                    if (q != -1)
                    {
                      ret = n;
                      break;
                    }
                  }
                }
              }
            }
          }
          // Ends the child process and closes all its streams.
          getProp.destroy();
        } catch (Exception e) {
          Log.d(TAG, "EXCEPTION WHILE READING SYS PROPERTY" + e.toString());
        } finally {
          if(is != null) {
            try {
              is.close();
            }
            catch (IOException e) {
              Log.e(TAG, "EXCEPTION WHILE CLOSING INPUT STREAM:" + e.toString());
            }
          }
        }
      }

      return ret;
    }

    /**
     * Calls the static get(String) of android.os.SystemProperties by reflection, through the
     * context's class loader. Because the method is static, invoke ignores the object passed to
     * it. Any failure is logged and yields null.
     */
    public static String getSysProp(Context context, String name)
    {
      String ret = null;

      if (name == null)
        ret = null;
      else
      {
        try
        {
          final Class<?> SystemProperties =
            context.getClassLoader().loadClass("android.os.SystemProperties");
          final Class<?>[] paramTypes = new Class<?>[] { String.class };
          final Method get = SystemProperties.getMethod("get", paramTypes);
          final Object[] params = new Object[] { name };
          ret = (String)get.invoke(SystemProperties, params);
        } catch (Exception e) {
          Log.e(TAG, "EXCEPTION WHILE READING SYS PROPERTY:" + e.toString());
          ret = null;
        }
      }

      return ret;
    }

    /**
     * Builds the action from the matched package name. The package prefix is cut only when both
     * patterns have a prefix, and the suffix likewise; the action prefix and suffix are then
     * wrapped around the rest. For example, "com.a.app" with "com.a..." and "com.b.action..."
     * gives "com.b.action.app". A null pattern gives a null result.
     */
    public static Intent makeIntent(Context context, String compPattern,
                                    String packagePattern, String actionPattern)
    {
      Intent ret = null;

      if (compPattern != null)
      {
        ComponentName comp = getComponentName(context, compPattern);
        if (comp != null)
        {
          String[] packageSplit = splitPattern(packagePattern);
          if (packageSplit != null)
          {
            String[] actionSplit = splitPattern(actionPattern);
            if (actionSplit != null)
            {
              String action = comp.getPackageName();
              if (packageSplit[0].length() > 0 &&
                  actionSplit[0].length() > 0)
                action = action.replaceFirst(packageSplit[0], "");
              if (packageSplit[2].length() > 0 &&
                  actionSplit[2].length() > 0)
                action = action.replaceFirst(packageSplit[2], "");
              action = actionSplit[0] + action + actionSplit[2];
              ret = new Intent(action);
              ret.setComponent(comp);
            }
          }
        }
      }

      return ret;
    }

    public static Intent getMainIntent(Context context, String packagePattern)
    {
      Intent ret = null;

      if (packagePattern != null)
      {
        ComponentName comp = getComponentName(context, packagePattern);
        if (comp != null)
        {
          PackageManager pm = context.getPackageManager();
          ret = pm.getLaunchIntentForPackage(comp.getPackageName());
        }
      }

      return ret;
    }
  }

  /**
   * All state is static, so the process has one connection; m_mx stays null until an init call
   * succeeds.
   */
  public static class MXMS
  {
    static private MxNamespace m_mx = null;
    /**
     * Set only when a submit fails, so a later successful submit leaves the old message in place.
     */
    static private String m_submitError = null;

    public static String getSubmitError()
    {
      return m_submitError;
    }

    public static boolean isServiceConnected()
    {
      boolean ret = false;
      if (m_mx != null)
        ret = m_mx.isMxServiceConnected();
      return ret;
    }

    /**
     * Falls back to the second implementation only when the first one's init returns false. If
     * both fail, m_mx is reset to null.
     */
    public static boolean init(Context context, ServiceConnection pMxFrameworkServiceConnection)
    {
      boolean ret = false;

      m_mx = new MxNamespaceMotorolaSolutions();
      ret = m_mx.init(context, pMxFrameworkServiceConnection);
      if (!ret)
      {
        m_mx = null;
        m_mx = new MxNamespaceSymbol();
        ret = m_mx.init(context, pMxFrameworkServiceConnection);
        if (!ret)
          m_mx = null;
      }

      return ret;
    }

    public static boolean term(Context context, ServiceConnection pMxFrameworkServiceConnection)
    {
      boolean ret = false;

      if (m_mx != null)
        ret = m_mx.term(context, pMxFrameworkServiceConnection);

      return ret;
    }

    public static boolean onServiceConnected(ComponentName className, IBinder service)
    {
      boolean ret = false;

      if (m_mx != null)
        ret = m_mx.onServiceConnected(className, service);

      return ret;
    }

    public static boolean onServiceDisconnected(ComponentName className)
    {
      boolean ret = false;

      if (m_mx != null)
        ret = m_mx.onServiceDisconnected(className);

      return ret;
    }

    public static String submitXml(String xml)
    {
      String ret = null;

      if (m_mx != null)
      {
        ret = m_mx.submitXml(xml);
        if (ret == null)
          m_submitError = m_mx.getSubmitError();
      }
      else
      {
        ret = null;
        m_submitError = "No MXMF connection exists to which XML can be submitted";
      }

      return ret;
    }
  }
}
