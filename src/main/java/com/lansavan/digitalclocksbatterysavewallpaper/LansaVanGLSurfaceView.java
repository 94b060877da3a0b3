/*
 * Hosts the wallpaper's GL renderer in an ordinary view and drives it by polling rather than
 * continuous rendering. When OpenGL ES 2 is available and the running wallpaper service's engine
 * already has a renderer, construction attaches that renderer in on-demand mode. While the window
 * is visible, scheduleRender reposts itself on a handler every frameIntervalMs milliseconds, or
 * every 60 when that is zero. It asks for a frame only when the shared clock time changed or a
 * background reload was flagged. Hiding the window or pausing the view removes the pending task,
 * which ends the loop.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import unnamed.WallpaperRenderer;

public class LansaVanGLSurfaceView extends GLSurfaceView
{
    /**
     * Handler bound to the looper of the constructing thread; every post and removal of renderTask
     * goes through it.
     */
    private final Handler handler = new Handler();
    /**
     * Becomes true only after a renderer is set; without one there is no GL thread, so visibility
     * changes never start polling.
     */
    private boolean glEnabled = false;
    public static Context appContext;

    private final Runnable renderTask = new Runnable()
    {
        public void run()
        {
            scheduleRender();
        }
    };

    public LansaVanGLSurfaceView(Context context)
    {
        super(context);
        initGl(context);
    }

    public LansaVanGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initGl(context);
    }

    /**
     * Removing first keeps at most one pending task, so calls from both the visibility callback
     * and the task itself never double the rate. For example, frameIntervalMs 33 reposts every 33
     * ms, and frameIntervalMs 0 falls back to 60 ms.
     */
    public void scheduleRender()
    {
        handler.removeCallbacks(renderTask);

        // A frame is requested when updateTime returns true; otherwise only a pending background
        // reload forces one, and clearing the flag limits that to a single frame.
        if (WallpaperRenderer.sceneRenderer.updateTime())
            requestRender();
        else if (WallpaperRenderer.backgroundReloaded)
        {
            WallpaperRenderer.backgroundReloaded = false;
            requestRender();
        }
        if (WallpaperRenderer.frameIntervalMs != 0)
            handler.postDelayed(renderTask, WallpaperRenderer.frameIntervalMs);
        else
            handler.postDelayed(renderTask, 60);
    }

    private boolean isGles2Supported()
    {
        // Emulator builds skip the check and count as ES 2 capable; reqGlEsVersion keeps the major
        // version in its high 16 bits, so 0x20000 means 2.0.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic");
        return isEmulator || ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >=
                0x20000;
    }

    private void initGl(Context context)
    {
        // Set first, because isGles2Supported reads it. The application's context keeps no
        // activity alive.
        appContext = context.getApplicationContext();
        // In a layout editor setup stops here and glEnabled stays false.
        if (isInEditMode())
            return;
        if (!isGles2Supported())
            return;

        setEGLContextClientVersion(2);
        // Asks for 8 bits per color channel and alpha, a 16-bit depth buffer and a 1-bit stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 1);
        // With no service instance or engine, the view stays without a renderer and never polls.
        OpenGLES2WallpaperService.OpenGLES2WallpaperEngine engine = OpenGLES2WallpaperService.instance == null
                ? null : OpenGLES2WallpaperService.instance.getEngine();
        if (engine != null)
        {
            // Only a renderer starts the GL thread that the render mode and requests go to.
            if (engine.renderer != null)
            {
                glEnabled = true;
                setRenderer(engine.renderer);
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        super.surfaceCreated(surfaceHolder);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // The polling loop runs only while the window is visible and a renderer is set, and
        // onPause also stops it.
        if (visibility == View.VISIBLE) {
            if (!isInEditMode() && glEnabled)
            {
                scheduleRender();
            }
        } else
            handler.removeCallbacks(renderTask);
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops polling together with the GL thread, so no render request reaches a paused view.
        cancelRender();
    }

    public void cancelRender()
    {
        handler.removeCallbacks(renderTask);
    }
}
