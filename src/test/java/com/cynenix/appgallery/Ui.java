package com.cynenix.appgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynenix.appgallery.enums.AppType;
import com.cynenix.appgallery.start.Host;
import com.cynenix.appgallery.start.InstalledPackages;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What a user's finger does, and what is already on the device, for the tests. */
final class Ui {
    private Ui() {
    }

    /** A tap on the item at the position, as a finger's down and up on it. */
    static void tap(Host pHost, RecyclerView pList, int pPosition) {
        pList.scrollToPosition(pPosition);
        pHost.settle();
        View lItem = pList.getLayoutManager().findViewByPosition(pPosition);
        float lX = lItem.getLeft() + lItem.getWidth() / 2f;
        float lY = lItem.getTop() + lItem.getHeight() / 2f;
        long lNow = SystemClock.uptimeMillis();
        pList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, lX, lY, 0));
        pList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, lX, lY, 0));
        pHost.settle();
    }

    /** A finger's down and up on the view. */
    static void touch(Host pHost, View pView) {
        long lNow = SystemClock.uptimeMillis();
        pView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 1, 1, 0));
        pView.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        pHost.settle();
    }

    static String text(View pItem, int pId) {
        return ((TextView) pItem.findViewById(pId)).getText().toString();
    }

    static String title(Activity pActivity) {
        return text(pActivity.getWindow().getDecorView(), R.id.tv_toolbar_top_title);
    }

    /** The search icon tapped on the screen's top toolbar: the item runs and its search box opens. */
    static MenuItem openSearch(Host pHost, Activity pActivity, int pToolbar) {
        Toolbar lToolbar = (Toolbar) pActivity.findViewById(pToolbar);
        lToolbar.getMenu().performIdentifierAction(R.id.menu_search, 0);
        pHost.settle();
        return lToolbar.getMenu().findItem(R.id.menu_search);
    }

    /** The next activity the app asked for, which must be the given one; returns its intent. */
    static Intent nextStarted(Class<? extends Activity> pClass) {
        Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (lIntent == null || !lIntent.getComponent().getClassName().equals(pClass.getName())) {
            throw new AssertionError("Expected " + pClass.getSimpleName() + " to start, got " + lIntent);
        }
        return lIntent;
    }

    /** The next activity the app asked for, which must be in the given package. */
    static Intent nextStarted(Class<? extends Activity> pAny, String pPackage) {
        Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (lIntent == null || !lIntent.getComponent().getPackageName().equals(pPackage)) {
            throw new AssertionError("Expected " + pPackage + " to start, got " + lIntent);
        }
        return lIntent;
    }

    /** A package on the device at a version, which the app has told the server of. */
    static void installedAt(Host pHost, String pPackage, String pVersion) {
        install(pPackage, pVersion);
        pHost.agManager().sendAppDetails(AppType.MARKETPLACE.toString(), pPackage, "installed");
        pHost.settle();
    }

    /** A package already on the device. */
    static void install(String pPackage, String pVersion) {
        new InstalledPackages().install(pPackage, pVersion, pPackage);
    }
}
