/*
 * Single callback through which a database query hands back its result, packed in an Android
 * Bundle.
 */
package com.cynenix.appgallery.interfaces;

import android.os.Bundle;

public interface DatabaseCallBackInterface {
    void onSuccessData(Bundle result);
}
