/*
 * Observer callback told whether network connectivity is now available.
 */
package com.cynenix.appgallery.interfaces;

public interface NetworkChangeInterface
{
    public void onNetworkChange(boolean connectivity);
}
