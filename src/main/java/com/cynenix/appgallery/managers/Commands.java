package com.cynenix.appgallery.managers;

/****************************************************************************************
 * CLASS: Commands
 * FINAL: No
 * DESC: Commands enum defines the set of commands that are allowed to perform by AppGallery
 ***************************************************************************************/

public enum Commands {
    
    INSTALL, UPDATE, MANIFEST, PACKAGE
}
