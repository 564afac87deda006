/*
 * Stand-in for the Fabric SDK's kit type (see Fabric.java in this folder).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
