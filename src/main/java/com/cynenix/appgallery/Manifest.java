/*
 * Groups permission name strings under Manifest.permission, so code can refer to them by field
 * instead of repeating the literals.
 */
package com.cynenix.appgallery;

public final class Manifest 
{
	public static final class permission {
		public static final String MASTER_CLEAR="android.permission.MASTER_CLEAR";
		public static final String AUTO_LOGIN = "com.cynenix.appgallery.AUTO_LOGIN";
		public static final String RECOVERY_STATUS = "com.symbol.permission.RECOVERY_STATUS";
	}
}
