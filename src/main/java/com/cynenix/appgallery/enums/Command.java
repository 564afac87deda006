/*
 * Seven command values; AllFragment issues INSTALL and UPDATE when starting downloads.
 */
package com.cynenix.appgallery.enums;

public enum Command {
    INSTALL, INSTALL_OPEN, UPDATE, UPDATE_OPEN, MANIFEST, PACKAGE, SELF_UPDATE
}
