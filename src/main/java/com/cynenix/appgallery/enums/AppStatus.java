/*
 * Four app status values: STARTED, DOWNLOADING, INSTALLING and UPDATING.
 */
package com.cynenix.appgallery.enums;

public enum AppStatus {

    STARTED, DOWNLOADING, INSTALLING, UPDATING
}
