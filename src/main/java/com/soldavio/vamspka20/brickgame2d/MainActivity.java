/*
 * Hosts the game in a full-screen SurfaceView and forwards its lifecycle, surface and touch events
 * to native code through JNIBridge. onCreate loads the native library, builds and configures the
 * view and window, and then calls NativeInit. The surface callbacks pass the drawing surface on
 * only after that call has returned. onResume and onPause map straight to NativeResume and
 * NativePause. Touch input is reduced to down, move, up and cancel codes, each sent with one
 * pointer id and its coordinates.
 */
package com.soldavio.vamspka20.brickgame2d;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class MainActivity extends Activity implements SurfaceHolder.Callback
{
    private SurfaceView m_SurfaceView = null;
    private RelativeLayout m_RelativeLayout = null;
    /**
     * Set only after NativeInit returns. Both surface callbacks check it, so native code never
     * receives a surface before it has been initialised.
     */
    private boolean m_IsInitFinished = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        System.out.println("MainActivity: onCreate");
        
        // This must run before any JNIBridge call, because calling a native method whose library
        // is not loaded throws UnsatisfiedLinkError.
        System.loadLibrary("VamSPK2.0");
        
        // Disable Auto Rotate
        // Portrait is forced only below API 26. From that level on, the orientation set here is
        // left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        m_SurfaceView = new SurfaceView(this);
        m_RelativeLayout = new RelativeLayout(this);
        
        m_SurfaceView.setEnabled(true);
        m_SurfaceView.setFocusable(true);
        m_SurfaceView.setFocusableInTouchMode(true);
        // Registering this activity as the holder callback is what routes surfaceCreated,
        // surfaceChanged and surfaceDestroyed to the methods below.
        m_SurfaceView.getHolder().addCallback(this);
        m_RelativeLayout.addView(m_SurfaceView);
        setContentView(m_RelativeLayout);
        
        // This work only for android 4.4+
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // Fixed Notch At Android 9.0+
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Short-edges mode lets the window extend into the display cutout area along the short
            // edges, so the game can use the full screen height.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        
        // This keeps the display awake while this window is visible, because touch-driven play may
        // leave long gaps between inputs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // This call comes after the view tree is built and before the flag is set, which gives the
        // init-before-surface order that the surface callbacks rely on.
        JNIBridge.NativeInit();
        m_IsInitFinished = true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        System.out.println("MainActivity: onResume");
        // This runs after super.onResume, so the activity is already resumed when native code is
        // told to resume.
        JNIBridge.NativeResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        System.out.println("MainActivity: onPause");
        JNIBridge.NativePause();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        System.out.println("MainActivity: onWindowFocusChanged hasFocus = " + hasFocus);
        if (hasFocus)
        {
            // The same immersive flags are set again each time focus returns, so the bars stay
            // hidden after the window regains focus, for example after a dialog or a switch
            // between apps.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        System.out.println("MainActivity: surfaceCreated");
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        System.out.println("MainActivity: surfaceChanged With Width = " + w + ", Height = " + h);
        if (m_IsInitFinished)
        {
            System.out.println("MainActivity: surfaceChanged Call Native Surface");
            // This runs on every size or format change with the current surface and size in
            // pixels, for example 1080 by 2340, so native code always has the latest dimensions.
            JNIBridge.NativeSurfaceChanged(holder.getSurface(), w, h);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        System.out.println("MainActivity: surfaceDestroyed");
        if (m_IsInitFinished)
        {
            System.out.println("MainActivity: surfaceDestroyed Call Native Surface");
            // Destruction reuses the same entry point. A null surface with a size of 0 by 0 is the
            // signal that the previous surface is going away.
            JNIBridge.NativeSurfaceChanged(null, 0, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key is reported as unhandled, and the superclass handler is not called.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Handle touch events.
        int idx = event.getActionIndex();
        int size = event.getPointerCount();
        boolean result = false;
        
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Primary and extra finger downs are both sent as ACTION_DOWN. Native code tells
                // fingers apart by pointer id: if a second finger lands, idx is 1 and that
                // finger's own id and position are sent.
                JNIBridge.NativeTouch(MotionEvent.ACTION_DOWN, event.getPointerId(idx), event.getX(idx), event.getY(idx));
                result = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // One MOVE event carries the current positions of every active pointer, so each
                // pointer is sent with its id. Two fingers down gives two NativeTouch calls per
                // event.
                for (int i = 0; i < size; i++)
                {
                    // Let C++ To decide which is valid, and which is to skip
                    JNIBridge.NativeTouch(MotionEvent.ACTION_MOVE,
                                          event.getPointerId(i),
                                          event.getX(i),
                                          event.getY(i));
                }
                result = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // As with downs, a primary or secondary finger lift becomes ACTION_UP for the
                // lifted pointer only, while the other fingers stay active on the native side.
                JNIBridge.NativeTouch(MotionEvent.ACTION_UP, event.getPointerId(idx), event.getX(idx), event.getY(idx));
                result = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                // Only the pointer at the action index is reported here, not each pointer that was
                // active when the gesture was cancelled.
                JNIBridge.NativeTouch(MotionEvent.ACTION_CANCEL, event.getPointerId(idx), event.getX(idx), event.getY(idx));
                result = true;
                break;
        }
        
        // Any other action, such as a hover event, returns false so default handling still
        // applies.
        return result;
    }
}
