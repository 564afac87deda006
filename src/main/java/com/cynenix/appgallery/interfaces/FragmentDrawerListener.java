/*
 * Callbacks for a drawer item being selected and a captured image's Uri.
 */
package com.cynenix.appgallery.interfaces;

import android.net.Uri;
import android.view.View;

public interface FragmentDrawerListener {
    public void onDrawerItemSelected(View view, int position);
    public void onImageCapturedUri(Uri pFileUri);
}
