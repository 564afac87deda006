/*
 * Lists the three operations, install, update and uninstall, that callMxService takes.
 */
package com.cynenix.appgallery.mx;

public enum MxFunctions {
    INSTALL,
    UPDATE,
    UNINSTALL
}
