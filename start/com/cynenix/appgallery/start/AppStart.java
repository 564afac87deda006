/*
 * The start: runs the app in Robolectric as a device would. The application is created, the host's
 * part is played (Host), the launcher activity named by the manifest is launched and resumed, then
 * the screen is drawn to a PNG whose path is printed, and the texts shown on it are printed.
 * Run it with: mvn -q test -Dtest=AppStart
 */
package com.cynenix.appgallery.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host lHost = Host.start();
        Activity lActivity = launch(lHost);
        File lScreenshot = screenshot(lActivity, new File("target/start/screen.png"));
        System.out.println("Screen: " + lActivity.getClass().getName());
        System.out.println("Screenshot: " + lScreenshot.getAbsolutePath());
        for (String lText : visibleTexts(lActivity.getWindow().getDecorView())) {
            System.out.println("  " + lText);
        }
    }

    /** Launches the manifest's launcher activity and returns the activity then in front. */
    public static Activity launch(Host pHost) {
        Intent lIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo lLauncher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lIntent, 0);
        lIntent.setClassName(lLauncher.activityInfo.packageName, lLauncher.activityInfo.name);
        return pHost.launch(lIntent);
    }

    public static File screenshot(Activity pActivity, File pFile) throws IOException {
        View lRoot = pActivity.getWindow().getDecorView();
        Bitmap lBitmap = Bitmap.createBitmap(lRoot.getWidth(), lRoot.getHeight(), Bitmap.Config.ARGB_8888);
        lRoot.draw(new Canvas(lBitmap));
        pFile.getParentFile().mkdirs();
        try (FileOutputStream lOut = new FileOutputStream(pFile)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        return pFile;
    }

    /** The texts of the shown text views, in layout order; an empty field shows its hint. */
    public static List<String> visibleTexts(View pView) {
        List<String> lTexts = new ArrayList<>();
        if (!pView.isShown()) {
            return lTexts;
        }
        if (pView instanceof TextView) {
            TextView lTextView = (TextView) pView;
            CharSequence lText = lTextView.getText().length() > 0 ? lTextView.getText() : lTextView.getHint();
            if (lText != null && lText.length() > 0) {
                lTexts.add(lText.toString());
            }
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                lTexts.addAll(visibleTexts(((ViewGroup) pView).getChildAt(i)));
            }
        }
        return lTexts;
    }
}
