/*
 * Walks one launch end to end, from a launcher tap through the permission grant to MainActivity
 * and its surface, asserting nothing: it passes unless a step throws. The user's Allow is played
 * by granting the permission on the application and then sending a granted answer. The surface
 * steps follow Android's order, creation before a size change.
 */
package com.soldavio.vamspka20.brickgame2d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: does Android's part of a launch, from the launcher tap to the game's surface, and no
 * more. Run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void Launch()
    {
        // Built by hand as the launcher builds it, instead of resolving it from the package
        // manager.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.soldavio.vamspka20.brickgame2d", PermissionActivity.class.getName());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, launcher).setup().get();

        // The user taps Allow in the permission dialog.
        shadowOf(permissionActivity).getNextStartedActivity();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        // Granted on the application too, so later permission checks agree with the answer given
        // below.
        shadowOf(permissionActivity.getApplication()).grantPermissions(request.requestedPermissions);
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                                                      new int[] {PackageManager.PERMISSION_GRANTED});

        Intent started = shadowOf(permissionActivity).getNextStartedActivity();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, started).setup();
        // Focus is given before the surface exists, as when the window first shows.
        game.windowFocusChanged(true);

        // Once the window shows, Android creates the surface at the display's size.
        ViewGroup content = game.get().findViewById(android.R.id.content);
        SurfaceView surfaceView = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // Calls every registered callback, MainActivity among them, as Android would on creation.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
        {
            callback.surfaceCreated(holder);
        }
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The size change uses the display's pixel size, the same size the engine was initialised
        // with.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
    }
}
