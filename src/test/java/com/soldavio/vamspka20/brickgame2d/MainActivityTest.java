/*
 * Drives MainActivity under Robolectric after reaching it the way a real launch does. Storage
 * permission is granted, PermissionActivity is built from the launcher intent, and the intent it
 * starts is used to build MainActivity. System.out is redirected into a buffer just before that
 * setup, so each test also sees the lines printed while the activity starts. Engine() drains the
 * buffer and keeps only lines starting "VamSPK2.0: ". Tests compare those lines exactly, so any
 * extra or reordered call fails.
 */
package com.soldavio.vamspka20.brickgame2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * MainActivity as PermissionActivity starts it, with the engine stand-in loaded. What reached the
 * engine is read from System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The six flags ORed together; tests compare the decor view's visibility to this exact value,
     * so a flag added or dropped by the activity breaks equality.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    /**
     * Taken when the test instance is constructed, before StartGame replaces System.out, so
     * RestoreOut can put the runner's stream back.
     */
    private final PrintStream m_Out = System.out;
    /**
     * Filled by the autoflushing PrintStream set in StartGame, so printed lines are readable at
     * once.
     */
    private final ByteArrayOutputStream m_Captured = new ByteArrayOutputStream();
    private ActivityController<MainActivity> m_Game;

    @Before
    public void StartGame()
    {
        // With the permission already held, PermissionActivity starts MainActivity straight away;
        // without it, the next started intent would be the permission request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage("com.soldavio.vamspka20.brickgame2d");
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, launcher).setup().get();
        // The intent PermissionActivity started, naming MainActivity; building from it keeps
        // MainActivity's launch intent as in a real run.
        Intent started = shadowOf(permissionActivity).getNextStartedActivity();
        // Redirected only after PermissionActivity is done, so the buffer holds nothing but
        // MainActivity's output from creation on.
        System.setOut(new PrintStream(m_Captured, true));
        m_Game = Robolectric.buildActivity(MainActivity.class, started).setup();
    }

    @After
    public void RestoreOut()
    {
        // Restored after every test so later tests and the runner do not write into a stale
        // buffer.
        System.setOut(m_Out);
    }

    /** Returns what reached the engine since the last call. */
    private String Engine()
    {
        String text = m_Captured.toString();
        // Reset so each call returns only output since the previous call; tests call Engine() and
        // discard the result to drop startup lines.
        m_Captured.reset();
        // Multiline regex deleting each whole line, terminator included, that does not begin with
        // the prefix; "log\nVamSPK2.0: NativePause\n" becomes "VamSPK2.0: NativePause\n".
        return text.replaceAll("(?m)^(?!VamSPK2\\.0: ).*\\R", "");
    }

    private SurfaceView GameSurface()
    {
        ViewGroup content = m_Game.get().findViewById(android.R.id.content);
        // Relies on the content's first child being a RelativeLayout whose first child is the game
        // surface; a changed layout gives a ClassCastException here.
        return (SurfaceView) ((RelativeLayout) content.getChildAt(0)).getChildAt(0);
    }

    /**
     * Builds one pointer per id; xy holds x, y pairs in the same order as ids and needs 2 *
     * ids.length values.
     */
    private static MotionEvent Touch(int action, int[] ids, float... xy)
    {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta state, device, edge flags, source and flags are 0 and precisions 1; only
        // action, ids and coordinates matter to these tests.
        return MotionEvent.obtain(0, 0, action, ids.length, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void GameScreenInitsEngineAtDisplaySize()
    {
        MainActivity activity = m_Game.get();
        SurfaceView surfaceView = GameSurface();
        assertTrue(surfaceView.isFocusable() && surfaceView.isFocusableInTouchMode());
        assertTrue(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks().contains(activity));

        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The engine asks AndroidUtils for the screen size in NativeInit.
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        // The whole buffer since setup must be exactly init at the display size followed by
        // resume.
        assertEquals("VamSPK2.0: NativeInit " + display.widthPixels + " x " + display.heightPixels + "\n"
                     + "VamSPK2.0: NativeResume\n", Engine());
    }

    @Test
    public void LifecyclePausesAndResumesEngine()
    {
        Engine();
        m_Game.pause();
        assertEquals("VamSPK2.0: NativePause\n", Engine());
        m_Game.resume();
        assertEquals("VamSPK2.0: NativeResume\n", Engine());
    }

    @Test
    public void FocusBackRestoresImmersiveFlags()
    {
        View decor = m_Game.get().getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        // Losing focus must leave the cleared flags alone; only regaining focus reapplies them.
        m_Game.windowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        m_Game.windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void SurfaceReachesEngineOnlyAfterInit()
    {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(GameSurface()).getFakeSurfaceHolder();
        Engine();
        m_Game.get().surfaceCreated(holder);
        // Creation alone forwards nothing; only a size change reaches the engine.
        assertEquals("", Engine());
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        assertEquals("VamSPK2.0: NativeSurfaceChanged null 320 x 470\n", Engine());
        m_Game.get().surfaceDestroyed(holder);
        // Destruction is forwarded as a size change to 0 x 0.
        assertEquals("VamSPK2.0: NativeSurfaceChanged null 0 x 0\n", Engine());

        // Before init has finished, nothing is forwarded.
        MainActivity notCreated = Robolectric.buildActivity(MainActivity.class).get();
        notCreated.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
        notCreated.surfaceDestroyed(holder);
        assertEquals("", Engine());
    }

    @Test
    public void TouchSequenceReachesEngine()
    {
        MainActivity activity = m_Game.get();
        Engine();
        // Puts pointer index 1 into the action's index bits: ACTION_POINTER_DOWN (5) | (1 << 8) is
        // 0x105, meaning the pointer at index 1, id 5, went down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertTrue(activity.onTouchEvent(Touch(MotionEvent.ACTION_DOWN, new int[] {0}, 10, 20)));
        assertTrue(activity.onTouchEvent(Touch(second, new int[] {0, 5}, 10, 20, 30, 40)));
        assertTrue(activity.onTouchEvent(Touch(MotionEvent.ACTION_MOVE, new int[] {0, 5}, 11, 21, 31, 41)));
        assertTrue(activity.onTouchEvent(Touch(secondUp, new int[] {0, 5}, 11, 21, 32, 42)));
        assertTrue(activity.onTouchEvent(Touch(MotionEvent.ACTION_UP, new int[] {0}, 12, 22)));
        assertTrue(activity.onTouchEvent(Touch(MotionEvent.ACTION_CANCEL, new int[] {0}, 13, 23)));
        // Down events give state 0, up events 1, moves 2 and cancel 3; down and up report only the
        // acting pointer, a move reports every pointer, and ids are pointer ids, so 5 appears
        // rather than index 1.
        assertEquals("VamSPK2.0: NativeTouch state=0 id=0 x=10.0 y=20.0\n"
                     + "VamSPK2.0: NativeTouch state=0 id=5 x=30.0 y=40.0\n"
                     + "VamSPK2.0: NativeTouch state=2 id=0 x=11.0 y=21.0\n"
                     + "VamSPK2.0: NativeTouch state=2 id=5 x=31.0 y=41.0\n"
                     + "VamSPK2.0: NativeTouch state=1 id=5 x=32.0 y=42.0\n"
                     + "VamSPK2.0: NativeTouch state=1 id=0 x=12.0 y=22.0\n"
                     + "VamSPK2.0: NativeTouch state=3 id=0 x=13.0 y=23.0\n", Engine());

        // Hover is not handled: the call returns false and nothing is forwarded.
        assertFalse(activity.onTouchEvent(Touch(MotionEvent.ACTION_HOVER_MOVE, new int[] {0}, 14, 24)));
        assertEquals("", Engine());
    }

    @Test
    public void KeysAreNotConsumed()
    {
        // False means back key is left to the default handling.
        assertFalse(m_Game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
