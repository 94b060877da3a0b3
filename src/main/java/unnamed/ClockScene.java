/*
 * Draws the digital clock from the loaded pack's mesh groups with one shader program.
 * initializeHandles must run after a pack is loaded: it binds attributes and uniforms, looks up
 * each named group and measures the bounds of the clock face, hour digit, battery bar, week strip
 * and alarm. prepare then draws the face and indicators in a neutral colour and the digits in the
 * digit tint. Each digit or weekday is picked by shifting the texture offset across a strip. Most
 * state is static and shared with ClockSettings and ClockController, which set scale, position and
 * the touch point.
 */
package unnamed;

public class ClockScene extends Mesh {
    /**
     * touchPoint is written by ClockSettings.handleTouch in clock-local units; screenScale holds
     * the clock face's width and height relative to its longer side.
     */
    public static Vec2 touchPoint, screenScale;

    /**
     * Each slot selects one group so its vertex or UV bounds can be read.
     */
    protected static GroupBounds clockfaceSlot, hour1Slot, batteryLevelSlot, weekSlot, alarmSlot;

    public static Vec3 translation;

    public static Vec2 clockScale, textureScale;

    public static Vec2 origin;

    /**
     * Both are scaled, screen-relative values kept up to date through setClockSize and
     * setClockPosition.
     */
    private static Vec3 batteryBarOffset, clockPosition;

    private static int projectionViewLocation, rotationLocation, positionLocation, scaleLocation,
            localScaleLocation, texScaleLocation, alphaLocation,
            hasMaskLocation, invertLocation, colorLocation, texOffsetLocation,
            diffuseLocation, maskLocation;

    /**
     * clockfaceBounds is in vertex units and sizes the clock; hour1Bounds is in UV units and gives
     * the width of one digit cell, which every digit group uses.
     */
    private static Box2 clockfaceBounds, hour1Bounds;

    private static ShaderProgram program = null;

    /**
     * A handle stays -1 until initializeHandles runs; later code draws a group only when its
     * handle is above -1, so a pack can leave out the optional groups.
     */
    protected static int clockfaceHandle = -1, amPmGenHandle = -1, amHandle = -1,
            pmHandle = -1, weekGenHandle = -1, weekHandle = -1, batteryHandle = -1,
            batLevelGenHandle = -1, batLevelHandle = -1, alarmHandle = -1,
            mdHandle = -1, hour1Handle = -1, hour2Handle = -1, minute1Handle = -1, minute2Handle = -1, second1Handle = -1, second2Handle = -1, date1Handle = -1, date2Handle = -1, dateDelHandle = -1, month1Handle = -1, month2Handle = -1, day1Handle = -1, day2Handle = -1;

    private static Box2 batteryBounds = null, weekVertexBounds = null, weekUvBounds = null;

    public static Box2 alarmBounds = null;

    /**
     * batteryLevel holds the last applied battery step in tenths, between 0 and 1.
     */
    private static float batteryLevel = 0.0f, batteryStep = 0.0f;

    /**
     * The pack supports seconds only when it has a first-seconds-digit group.
     */
    public static boolean hasSeconds() {
        return second1Handle > -1;
    }

    /**
     * Rounds the value to tens: 57 becomes round(5.7) = 6, then 0.6. Only a change of step sets
     * backgroundReloaded, so a change that stays inside the same step is ignored.
     */
    public static void setBatteryLevel(float value) {
        batteryStep = (Math.round(value / 10)) / 10f;
        if (batteryStep != batteryLevel) {
            batteryLevel = batteryStep;
            WallpaperRenderer.backgroundReloaded = true;
        }
    }

    /**
     * batteryBarOffset is the battery bar's left-bottom corner in scaled units, so it must be rescaled
     * together with the clock.
     */
    public void setClockSize(float scaleX, float scaleY) {
        clockScale.set(scaleX, scaleY);
        if (batteryBounds != null) {
            batteryBarOffset.set(batteryBounds.getLeft() * scaleX, batteryBounds.getBottom()
                    * scaleY, 0.0f);
        }
    }

    public void setClockPosition(float x, float y) {
        clockPosition.setXY(x, y);
    }

    /**
     * Half the clock face's vertex width. Before a pack is measured it falls back to scaleX, and
     * with both fallbacks fitToScreen computes a user scale of 1.
     */
    public static float getClockfaceWidth() {
        return clockfaceBounds == null ? WallpaperRenderer.scaleX : clockfaceBounds.getWidth() / 2.0f;
    }

    public static float getClockfaceHeight() {
        return clockfaceBounds == null ? WallpaperRenderer.scaleY : clockfaceBounds.getHeight() / 2.0f;
    }

    /**
     * Allocates the shared vectors and slots; it has to run before ClockSettings.updateOffsets,
     * which reads screenScale and calls setClockSize.
     */
    public ClockScene() {
        translation = new Vec3();
        clockScale = new Vec2(1.0f, 1.0f);
        textureScale = new Vec2(1.0f, 1.0f);
        origin = new Vec2(0.0f, 0.0f);
        clockfaceSlot = new GroupBounds(this);
        hour1Slot = new GroupBounds(this);
        batteryLevelSlot = new GroupBounds(this);
        weekSlot = new GroupBounds(this);
        alarmSlot = new GroupBounds(this);
        touchPoint = new Vec2();
        screenScale = new Vec2();
        batteryBarOffset = new Vec3();
        clockPosition = new Vec3();
    }

    public void initializeHandles() {
        program = WallpaperRenderer.shaders.getProgram("obj_part_ex");

        // super.positionLocation is the mesh's vertex attribute, while the unqualified
        // positionLocation below is this class's u_Position uniform.
        super.positionLocation = program.addAttribute("vec3", "a_Position");
        uvLocation = program.addAttribute("vec2", "a_Texture");

        projectionViewLocation = program.addUniform("mat4", "u_ProjectionView");
        rotationLocation = program.addUniform("float", "u_RotationAngle");
        texOffsetLocation = program.addUniform("vec2", "u_TextureOffset");
        positionLocation = program.addUniform("vec3", "u_Position");
        scaleLocation = program.addUniform("vec3", "u_Scale");
        localScaleLocation = program.addUniform("vec2", "u_ScaleLocal");
        texScaleLocation = program.addUniform("vec2", "u_TexScale");
        diffuseLocation = program.addUniform("sampler2D", "u_TextureDiffuse");
        maskLocation = program.addUniform("sampler2D", "u_TextureDiffuseMask");
        alphaLocation = program.addUniform("float", "u_Alpha");
        hasMaskLocation = program.addUniform("float", "u_HasMask");
        invertLocation = program.addUniform("float", "u_Invert");
        colorLocation = program.addUniform("vec3", "u_Color");

        clockfaceHandle = findGroup("clockface", true);

        amPmGenHandle = findGroup("am_pm_gen", true);
        amHandle = findGroup("am", true);

        pmHandle = findGroup("pm", true);

        weekGenHandle = findGroup("week_gen", true);
        weekHandle = findGroup("week", true);

        batteryHandle = findGroup("battery", true);
        batLevelGenHandle = findGroup("bat_lvl_gen", true);
        batLevelHandle = findGroup("bat_lvl", true);

        alarmHandle = findGroup("alarm", true);

        mdHandle = findGroup("md", true);
        hour1Handle = findGroup("h1", true);
        hour2Handle = findGroup("h2", true);
        date1Handle = findGroup("dt1", true);
        minute1Handle = findGroup("m1", true);
        minute2Handle = findGroup("m2", true);
        date2Handle = findGroup("dt2", true);
        second1Handle = findGroup("s1", true);
        second2Handle = findGroup("s2", true);
        month1Handle = findGroup("mon1", true);
        month2Handle = findGroup("mon2", true);
        dateDelHandle = findGroup("date_del", true);
        day1Handle = findGroup("day1", true);
        day2Handle = findGroup("day2", true);

        clockfaceSlot.selectGroup(clockfaceHandle);
        clockfaceBounds = clockfaceSlot.vertexBounds();
        // screenScale shrinks the shorter axis: a 200 by 100 face has aspect 2 and gives (1, 0.5),
        // a 100 by 200 face gives (0.5, 1), and a square face gives (1, 1).
        float aspect = clockfaceBounds.getWidth() / clockfaceBounds.getHeight();
        screenScale.set(aspect < 1 ? aspect : 1.0f, aspect > 1 ? 1.0f / aspect
                : 1.0f);

        hour1Slot.selectGroup(hour1Handle);
        // The h1 group's UV width is the step between digit cells in the texture, reused by
        // drawDigitWithOffset for all digits.
        hour1Bounds = hour1Slot.uvBounds();

        if (batLevelGenHandle > -1) {
            batteryLevelSlot.selectGroup(batLevelGenHandle);
            batteryBounds = batteryLevelSlot.vertexBounds();
            // batteryBarOffset starts at the bar's lower-left corner scaled by effectiveScale;
            // setClockSize recomputes it whenever the scale changes.
            batteryBarOffset.set(batteryBounds.getLeft() * ClockSettings.effectiveScale,
                    batteryBounds.getBottom() * ClockSettings.effectiveScale, 0.0f);
        }

        if (weekHandle > -1) {
            weekSlot.selectGroup(weekHandle);
            weekVertexBounds = weekSlot.vertexBounds();
            weekUvBounds = weekSlot.uvBounds();
        }

        alarmSlot.selectGroup(alarmHandle);
        alarmBounds = alarmSlot.vertexBounds();
    }

    @Override
    public void prepare(RenderState clippingState) {
        program.use();
        // The draw offset is the clock position combined with the projection's translation; it is
        // also copied into translation, which the battery bar moves further.
        offset.copyFrom(clockPosition);
        offset.addOrSubtract(clippingState.getProjection().getTranslation(), true);

        program.getUniform(scaleLocation).set(color);
        program.getUniform(localScaleLocation).set(clockScale);
        program.getUniform(texScaleLocation).set(textureScale);
        program.getUniform(projectionViewLocation).set(clippingState.viewProjectionMatrix);
        program.getUniform(rotationLocation).set(0.0f);
        program.getUniform(texOffsetLocation).set(0.0f, 0.0f);

        translation.copyFrom(offset);
        program.getUniform(positionLocation).set(offset);

        // Only the clock face fades: with fadeAmount 0.3 it is drawn at alpha 0.7, and alpha
        // returns to 1 for every later group.
        program.getUniform(alphaLocation).set(1 - ClockSettings.fadeAmount);
        program.getUniform(invertLocation).set(ClockSettings.invertColors ? 1.0f : 0.0f);
        // -0.5 per channel is the untinted colour used for the face and indicators; the digits
        // switch to digitsColor further down.
        program.getUniform(ClockScene.colorLocation).set(-0.5f, -0.5f, -0.5f);
        drawGroup(clockfaceHandle, program, diffuseLocation, maskLocation,
                hasMaskLocation);
        program.getUniform(ClockScene.alphaLocation).set(1.0f);

        if (weekGenHandle > -1) {
            drawGroup(weekGenHandle, program, diffuseLocation, maskLocation,
                    hasMaskLocation);
        }

        // The weekday picks a cell in the week strip: weekday 2 with a UV width of 0.1 shifts the
        // texture by -0.2. When a week_gen group exists, the week group is also moved by weekday
        // times its vertex width, scaled by effectiveScale. Offset and position are reset
        // afterwards so later groups are not shifted.
        if (weekHandle > -1) {
            int weekday = ClockController.settings.weekday;
            float xFrac = weekday * weekUvBounds.getWidth();

            program.getUniform(texOffsetLocation).set(-xFrac, 0.0f);
            if (weekGenHandle > -1) {
                xFrac = weekday * weekVertexBounds.getWidth();
                program.getUniform(positionLocation).set(
                        offset.getX() - xFrac * ClockSettings.effectiveScale,
                        offset.getY(), offset.getZ());
            }

            drawGroup(weekHandle, program, diffuseLocation, maskLocation,
                    hasMaskLocation);
            program.getUniform(texOffsetLocation).set(0.0f, 0.0f);
            program.getUniform(positionLocation).set(offset);
        }

        if (ClockSettings.showBattery) {

            if (batteryHandle > -1)
                drawGroup(batteryHandle, program, diffuseLocation, maskLocation, hasMaskLocation);

            if (batLevelGenHandle > -1)
                drawGroup(batLevelGenHandle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);

            if (batLevelHandle > -1) {
                // Position moves by the bar's corner offset. Both the local X scale and the
                // texture X scale take batteryLevel, so the bar is shortened and its texture cropped
                // rather than squeezed.
                translation.addOrSubtract(batteryBarOffset, false);
                program.getUniform(positionLocation).set(translation);
                program.getUniform(localScaleLocation).set(clockScale.getX() * batteryLevel,
                        clockScale.getY());
                program.getUniform(texScaleLocation).set(batteryLevel, 1.0f);

                drawGroup(batLevelHandle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);

                // Restore position and scales so the groups drawn after the bar use the clock's
                // own transform.
                program.getUniform(positionLocation).set(offset);
                program.getUniform(localScaleLocation).set(clockScale);
                program.getUniform(texScaleLocation).set(textureScale);
            }
        }

        if (ClockSettings.showAlarm) {
            if (alarmHandle > -1)
                drawGroup(alarmHandle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);
        }

        if (amPmGenHandle > -1)
            drawGroup(amPmGenHandle, program, diffuseLocation, maskLocation,
                    hasMaskLocation);

        // From here on the digit tint applies; if the digits have their own colour source,
        // inversion is switched off for them.
        program.getUniform(colorLocation).set(ClockSettings.digitsColor);

        if (ClockSettings.getColorSource(1) != 0) {
            program.getUniform(invertLocation).set(0.0f);
        }

        // In 12-hour mode 0 becomes AM 12, 12 becomes PM 12 and 13 becomes PM 1. The tens digit is
        // drawn only above 9, so 9:05 shows one hour digit, while minutes always show two.
        int hour = ClockController.settings.hour;

        if (ClockSettings.showAmPm) {
            if (hour < 12) {
                if (amHandle > -1)
                    drawGroup(amHandle, program, diffuseLocation, maskLocation,
                            hasMaskLocation);
            } else {
                hour -= 12;
                if (pmHandle > -1)
                    drawGroup(pmHandle, program, diffuseLocation, maskLocation,
                            hasMaskLocation);
            }
            if (hour == 0) {
                hour = 12;
            }
        }

        if (hour > 9)
            drawDigitWithOffset(hour1Handle, hour / 10);
        drawDigitWithOffset(hour2Handle, hour % 10);

        int minute = ClockController.settings.minute;
        drawDigitWithOffset(minute1Handle, minute / 10);
        drawDigitWithOffset(minute2Handle, minute % 10);

        if (ClockSettings.secondsMode != 0) {
            int second = ClockController.settings.second;
            if (second1Handle > -1) {
                drawDigitWithOffset(second1Handle, second / 10);
                drawDigitWithOffset(second2Handle, second % 10);
            }
        }

        // Clear the last digit's texture shift before drawing the fixed date groups.
        program.getUniform(texOffsetLocation).set(0.0f, 0.0f);

        if (date1Handle > -1) {
            drawGroup(date1Handle, program, diffuseLocation, maskLocation,
                    hasMaskLocation);
        }
        // dt2 is drawn only while a seconds mode is on.
        if (ClockSettings.secondsMode != 0) {
            if (date2Handle > -1) {
                drawGroup(date2Handle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);
            }
        }

        // Restore the neutral colour and the user's inversion for the month and day digits and
        // their separators.
        program.getUniform(ClockScene.colorLocation).set(-0.5f, -0.5f, -0.5f);

        program.getUniform(invertLocation).set(
                ClockSettings.invertColors ? 1.0f : 0.0f);

        if (ClockSettings.showDayAndMonth) {
            if (month1Handle > -1) {
                int month = ClockController.settings.month;
                drawDigitWithOffset(month1Handle, month / 10);
                drawDigitWithOffset(month2Handle, month % 10);

                int day = ClockController.settings.dayOfMonth;
                drawDigitWithOffset(day1Handle, day / 10);
                drawDigitWithOffset(day2Handle, day % 10);
            }
        }

        if (ClockSettings.showDayAndMonth) {
            // Reset texture offset before drawing the date separators
            program.getUniform(texOffsetLocation).set(0.0f, 0.0f);
            if (mdHandle > -1) {
                drawGroup(mdHandle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);
            }
            if (dateDelHandle > -1) {
                drawGroup(dateDelHandle, program, diffuseLocation, maskLocation,
                        hasMaskLocation);
            }
        }
    }

    /**
     * Shifts the texture by whole digit cells: with an h1 UV width of 0.1, digit 7 gives an offset
     * of -0.7. The offset stays set after the call, so callers reset it before drawing groups that
     * are not digits.
     */
    public void drawDigitWithOffset(int digitHandle, int digit) {
        program.getUniform(texOffsetLocation).set(hour1Bounds.getWidth() * -digit, 0.0f);
        drawGroup(digitHandle, program, diffuseLocation, maskLocation, hasMaskLocation);
    }
}
