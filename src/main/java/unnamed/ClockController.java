/*
 * Owns the clock's shared objects and drives each frame. The constructor builds the time source,
 * two cameras with their own projections, the background and the clock settings, all kept in
 * static fields that other classes read. prepareRenderers loads shaders and the clock pack, and
 * updateTime reports whether the shown time changed. draw paints the background or a flat clear,
 * followed by the clock. Touches are tested against the alarm icon.
 */
package unnamed;

import android.opengl.GLES20;

import java.util.Calendar;

public class ClockController {
    public static TimeKeeper clock;

    public static RenderState sceneCamera, overlayCamera;

    static BackgroundSettings background = null;

    public static ClockSettings settings = null;

    static Projection projection = null, overlayProjection = null;

    public ClockController() {
        clock = new TimeKeeper();
        sceneCamera = new RenderState();
        overlayCamera = new RenderState();
        projection = new Projection();
        projection.getFrustum().setElement(2, 2, -1.0f);
        sceneCamera.setProjection(projection);

        overlayProjection = new Projection();
        overlayProjection.getFrustum().setElement(2, 2, -1.0f);
        overlayCamera.setProjection(overlayProjection);

        background = new BackgroundSettings();
        if (WallpaperRenderer.keepBackgroundBitmap)
            BackgroundSettings.texture.keepBitmap = true;
        // ClockSettings is created last; its constructor builds the ClockScene and computes
        // offsets from WallpaperRenderer's scale fields.
        settings = new ClockSettings();
    }

    public void execute(ShaderLoader loader) {
        loader.refreshAll();
    }

    /**
     * Returns true when anything shown has changed. settings.hour starts at -1, so the first call
     * always refreshes the date. Date and DST offset are refreshed only on hour changes, and the
     * time is re-read so the stored hour uses the new offset.
     */
    public boolean updateTime() {
        boolean hasChanged = false;
        TimeKeeper.updateTime();

        if (clock.getHour() != settings.hour)
            hasChanged = true;
        if (hasChanged) {
            Calendar calendar = Calendar.getInstance(TimeKeeper.getTimeZone());
            settings.month = calendar.get(Calendar.MONTH) + 1;
            settings.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // 0 = monday, 1 = tuesday, ..., 6 = sunday
            settings.weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            TimeKeeper.setDate(calendar);
            TimeKeeper.updateOffset(); // Update offset if daylight saving has triggered
            TimeKeeper.updateTime();
            settings.hour = clock.getHour();
        }

        // Minutes are compared on every call, not only on hour changes, so a new minute alone is
        // enough to report a change.
        int secs = clock.getMinute();
        if (secs != settings.minute) {
            hasChanged = true;
            settings.minute = secs;
        }

        // Seconds are tracked only when a seconds mode is set and the loaded pack has a
        // first-seconds-digit group; otherwise a new second never reports a change.
        if (ClockSettings.secondsMode != 0
                && ClockScene.hasSeconds()) {
            secs = clock.getSecond();
            if (secs != settings.second) {
                hasChanged = true;
                settings.second = secs;
            }
        }

        // In mode 2 every call stores the millisecond and reports a change, so the clock is
        // redrawn each time updateTime runs.
        if (ClockSettings.secondsMode == 2) {
            settings.millisecond = clock.getMillisecond();
            hasChanged = true;
        }

        return hasChanged;
    }

    public void draw() {
        // Background type 3 skips the background mesh and clears colour and depth with
        // BaseRenderer.clearColor; the other types draw the background with the overlay camera. In
        // both cases the clock is drawn afterwards with the scene camera.
        if (3 == BackgroundSettings.getBackgroundType()) {
            GLES20
                    .glClearColor(BaseRenderer.clearColor[0], BaseRenderer.clearColor[1],
                            BaseRenderer.clearColor[2], BaseRenderer.clearColor[3]);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            background.setAttributePointers();
            background.draw(overlayCamera);
        }
        settings.drawScene(sceneCamera);
    }

    public void updateProjections() {
        projection.getAspectFrustum();
        sceneCamera.setProjection(projection);

        overlayProjection.getSquareFrustum();
        overlayCamera.setProjection(overlayProjection);
    }

    /**
     * Must run once the GL context exists and before draw: fitToScreen loads the pack, looks up
     * the shader handles ClockScene needs and sizes the clock to the surface.
     */
    public void prepareRenderers() {
        background.initShader();
        background.enableAttributes();
        settings.fitToScreen();
    }

    /**
     * Returns true only when the alarm is shown and the touch falls inside the alarm group's
     * vertex bounds, after ClockSettings.handleTouch has converted it into clock-local units; in
     * that case an activity is launched. Every other touch returns false.
     */
    public static boolean handleTouch(float x, float y) {
        if (ClockSettings.showAlarm) {
            ClockSettings.handleTouch(x, y);
            if (ClockScene.alarmBounds.contains(ClockScene.touchPoint)) {
                ActivityLauncher.launch(WallpaperRenderer.appContext);

            } else
                return false;
        } else
            return false;
        return true;
    }

}
