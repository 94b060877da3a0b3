/*
 * Runs the live wallpaper: the service records itself and its latest engine in static fields, and
 * each engine builds a WallpaperRenderer and then a LansaVanGLSurfaceView whose holder is the
 * wallpaper surface. The engine forwards surface creation, change and destruction to the view,
 * starts and pauses drawing with visibility, and passes touches and home screen offsets to the
 * renderer. On destroy it marks the context lost, stops rendering and releases the renderer.
 */
package com.lansavan.digitalclocksbatterysavewallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import unnamed.WallpaperRenderer;

/**
 * A live wallpaper drawn with OpenGL ES 2. Each engine keeps a LansaVanGLSurfaceView that draws
 * on the wallpaper's own surface, with a WallpaperRenderer as its renderer.
 */
public class OpenGLES2WallpaperService extends WallpaperService
{
    /** The running service, from which LansaVanGLSurfaceView takes its renderer */
    public static OpenGLES2WallpaperService instance = null;
    /** The GL context was lost, so WallpaperRenderer.drawScene rebuilds before drawing */
    public static boolean destroyed = false;
    /**
     * Replaced on every onCreateEngine, so getEngine returns the engine created last, not
     * necessarily the one on screen.
     */
    private OpenGLES2WallpaperEngine engine = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before any engine exists, so views built inside engines can reach the service
        // through it.
        instance = this;
    }

    @Override
    public Engine onCreateEngine()
    {
        engine = new OpenGLES2WallpaperEngine();
        return engine;
    }

    public OpenGLES2WallpaperEngine getEngine()
    {
        return engine;
    }

    public class OpenGLES2WallpaperEngine extends Engine
    {
        /** The renderer that LansaVanGLSurfaceView hands to setRenderer */
        public WallpaperRenderer renderer;
        private LansaVanGLSurfaceView view;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder)
        {
            super.onCreate(surfaceHolder);
            // Built before the view, whose renderer comes from this field.
            renderer = new WallpaperRenderer(getApplicationContext());
            // The view is in no window: it draws on the wallpaper's surface holder.
            view = new LansaVanGLSurfaceView(OpenGLES2WallpaperService.this)
            {
                @Override
                public SurfaceHolder getHolder()
                {
                    return getSurfaceHolder();
                }
            };
            // Without this the engine's onTouchEvent is never called, and the renderer sees no
            // touches.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
            view.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            super.onSurfaceChanged(holder, format, width, height);
            view.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            // The view gets the destruction before super, so it stops using the surface while the
            // holder is still valid.
            view.surfaceDestroyed(holder);
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Drawing and the battery receiver run only while the wallpaper is shown.
         */
        @Override
        public void onVisibilityChanged(boolean visible)
        {
            super.onVisibilityChanged(visible);
            if (visible)
            {
                // Resuming comes before scheduling, so the requested frame is drawn by a running
                // view.
                view.onResume();
                view.scheduleRender();
            }
            else
                view.onPause();
            // Runs on both branches, so the battery receiver follows visibility exactly.
            renderer.setBatteryListening(visible);
        }

        @Override
        public void onTouchEvent(MotionEvent event)
        {
            super.onTouchEvent(event);
            renderer.onTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset)
        {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onDestroy()
        {
            // Raised before the renderer is released, so the next drawScene rebuilds instead of
            // using released GL state.
            destroyed = true;
            // Pending frames are cancelled before release, so none draws after the renderer's
            // resources are gone.
            view.cancelRender();
            renderer.release();
            super.onDestroy();
        }
    }
}
