/*
 * Adapts GLSurfaceView's renderer callbacks to three scene hooks that subclasses supply. Surface
 * creation sets the clear colour and then calls initScene. A size change sets the full-surface
 * viewport and passes the size to Projection before resizeScene, so subclasses already see the new
 * screen size. Every frame calls drawScene with frame number 0.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    public static Context appContext;
    public static float[] clearColor = {0.2f, 0.2f, 0.2f, 1.0f};

    @Override
    public void onDrawFrame(GL10 gl) {
        drawScene(gl, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        Projection.setScreenSize(width, height);
        resizeScene(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        initScene(gl);
    }

    abstract void initScene(GL10 gl);

    abstract void drawScene(GL10 gl, int frameNumber);

    abstract void resizeScene(GL10 gl, int width, int height);
}
