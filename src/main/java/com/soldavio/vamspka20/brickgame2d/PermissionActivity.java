/*
 * Runs before the game activity and requests the external storage read permission on devices that
 * ask for permissions at runtime. If the permission is already held, or the platform grants it at
 * install time, MainActivity starts at once. Otherwise the system dialog's answer arrives in
 * onRequestPermissionsResult, where a grant starts the game and a refusal finishes this activity.
 * A second launch into a task that already exists finishes immediately.
 */
package com.soldavio.vamspka20.brickgame2d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionActivity extends Activity 
{
    /**
     * This is the request code that matches the permission answer back to this request.
     */
    private int PERMISSION_READ_EXTERNAL_STORAGE = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("PermissionActivity: onCreate");
        
        // A launcher start into a task that already has a root activity finishes at once, so the
        // existing task is brought forward without a second permission gate.
        if (!isTaskRoot())
        {
            // This code help us avoid the scenario this activity create by another, then exit this activiy
            final String intentAction = getIntent().getAction();
            if (intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                finish();
                return;
            }
        }
        
        // The permission is requested from API 23 on, where runtime permissions exist. Older
        // levels go straight to the game.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            RequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        else
        {
            // For this device, no need permission
            StartGameActivity();
        }
    }
    
    public void RequestPermission(String permissionName)
    {
        // If the permission is already granted, no dialog is shown and the game starts directly.
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED)
        {
            System.out.println("PermissionActivity: Request Permission " + permissionName);
            
            // This call returns immediately. The user's answer is delivered later to
            // onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(this, new String[] {permissionName}, PERMISSION_READ_EXTERNAL_STORAGE);
            
        }
        else
        {
            StartGameActivity();
        }
    }
    
    private void StartGameActivity()
    {
        System.out.println("PermissionActivity: StartGameActivity");
        
        Intent startMainActivity = new Intent();
        
        // The target is named by explicit package and class strings, so renaming MainActivity
        // requires updating these literals.
        startMainActivity.setClassName("com.soldavio.vamspka20.brickgame2d", 
                                       "com.soldavio.vamspka20.brickgame2d.MainActivity");

        startActivity(startMainActivity);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE)
        {
            // Only the first result is checked, because exactly one permission was requested. An
            // empty array, as happens when the request is cancelled, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                System.out.println("PermissionActivity: GRANTED 0");
                StartGameActivity();
            }
            else
            {
                System.out.println("PermissionActivity: NOT GRANTED");
                
                // Kill yourself
                finish();
            }
        }
    }
    
    /**
     * The remaining lifecycle overrides only log after calling the superclass, which makes the
     * activity's transitions visible in the output.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        System.out.println("PermissionActivity: onResume");
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        System.out.println("PermissionActivity: onPause");
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        System.out.println("PermissionActivity: onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        System.out.println("PermissionActivity: onDestroy");
    }
}
