/*
 * Three app type values: MARKETPLACE, MYAPPS and NONE.
 */
package com.cynenix.appgallery.enums;

public enum AppType {
    MARKETPLACE, MYAPPS, NONE
}
