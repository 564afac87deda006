package com.cynenix.appgallery.managers;

/**
 * Callbacks carry no arguments, so an implementer must read the changed state from elsewhere.
 */
public interface StateMachineObserver {

    /**
     * this function is override when network state is changed.
     */
    void networkState();

    /**
     * this function is override when install state is changed.
     */
    void installState();

    /**
     * this function is override when uninstall state is changed.
     */
    void uninstallState();

    /**
     * this function is override when update state is changed.
     */
    void updateState();
}
