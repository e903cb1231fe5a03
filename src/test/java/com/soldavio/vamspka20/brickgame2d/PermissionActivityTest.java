/*
 * Checks how PermissionActivity reacts at launch and to the permission answer. It asks for
 * READ_EXTERNAL_STORAGE with request code 0 and waits, or starts MainActivity if the permission is
 * already held; a grant starts the game, a denial or empty answer finishes, and other codes are
 * ignored. Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS
 * intent, so tests pop that before looking for the game's intent. A launch with ACTION_MAIN that
 * is not the task root finishes at once.
 */
package com.soldavio.vamspka20.brickgame2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest
{
    private static final String PACKAGE = "com.soldavio.vamspka20.brickgame2d";

    private ActivityController<PermissionActivity> Create(String action)
    {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        // Confirms the manifest routes the launcher intent to PermissionActivity before the action
        // is changed.
        assertEquals(PermissionActivity.class.getName(), launcher.getComponent().getClassName());
        // setAction overwrites ACTION_MAIN on the launcher intent, so callers can test other
        // actions.
        return Robolectric.buildActivity(PermissionActivity.class, launcher.setAction(action));
    }

    private PermissionActivity Launch()
    {
        return Create(Intent.ACTION_MAIN).setup().get();
    }

    private static void AssertStartedGame(PermissionActivity activity)
    {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PACKAGE, started.getComponent().getPackageName());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // PermissionActivity stays in the back stack.
        assertFalse(activity.isFinishing());
    }

    private PermissionActivity Answer(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionActivity activity = Launch();
        // Pops the request intent; otherwise AssertStartedGame would read it instead of the game's
        // intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return activity;
    }

    @Test
    public void LaunchAsksForStorageAndWaits()
    {
        PermissionActivity activity = Launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Null proves the request was the only activity started; the game waits for an answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void PermissionAlreadyGrantedStartsGameWithoutAsking()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionActivity activity = Launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AssertStartedGame(activity);
    }

    @Test
    public void PermissionAnswers()
    {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // A grant under code 0 starts the game and keeps the activity alive.
        AssertStartedGame(Answer(0, permissions, new int[] {PackageManager.PERMISSION_GRANTED}));

        PermissionActivity denied = Answer(0, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());

        // An interrupted request gives no results.
        assertTrue(Answer(0, new String[0], new int[0]).isFinishing());

        // Code 1 is not this activity's request, so a grant under it neither starts nor finishes
        // anything.
        PermissionActivity otherCode = Answer(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(otherCode.isFinishing());
        assertNull(shadowOf(otherCode).getNextStartedActivity());
    }

    @Test
    public void SecondLaunchFinishesAtOnce()
    {
        ActivityController<PermissionActivity> second = Create(Intent.ACTION_MAIN);
        // Set before setup because the activity checks whether it is the task root during
        // creation.
        shadowOf(second.get()).setIsTaskRoot(false);
        PermissionActivity activity = second.setup().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Started by another action, it goes on to ask.
        ActivityController<PermissionActivity> other = Create(Intent.ACTION_VIEW);
        shadowOf(other.get()).setIsTaskRoot(false);
        // The early finish applies only to ACTION_MAIN; with ACTION_VIEW it goes on to request
        // code 0.
        assertFalse(other.setup().get().isFinishing());
        assertEquals(0, shadowOf(other.get()).getLastRequestedPermission().requestCode);
    }
}
