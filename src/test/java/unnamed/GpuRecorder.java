/*
 * Records GL calls for the tests. Both location lookups hand out indexes from one shared name
 * list, and glUniform2f keeps each pair by location. Each triangle draw snapshots the
 * u_TextureOffset and u_TexScale x values set at that moment. All state is static and the program
 * argument is ignored.
 */
package unnamed;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's no-op GLES20, the GPU's stand-in, keeping what the clock face draws: each shader
 * variable name gets a location of its own, and each triangle draw is kept with the texture
 * offset and texture scale it was drawn with. Texture names start at 1000, apart from the
 * locations, and the texture unit set at each location and the last value of each texture
 * parameter are kept. robolectric.properties applies it.
 */
@Implements(GLES20.class)
public class GpuRecorder extends ShadowGLES20
{
    /**
     * A name's position in this list is its location, so the first name asked for gets 0 and a
     * uniform and an attribute of the same name share one location; since names are added on first
     * request, location never returns -1.
     */
    static final List<String> names = new ArrayList<String>();
    private static final Map<Integer, float[]> values = new HashMap<Integer, float[]>();
    /** The first vertex, texture offset x and texture scale x of each triangle draw */
    public static final List<float[]> draws = new ArrayList<float[]>();
    public static final Map<Integer, Integer> units = new HashMap<Integer, Integer>(), textureParameters = new HashMap<Integer, Integer>();
    private static int textureNames = 1000;

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset)
    {
        for (int i = 0; i < n; i++)
            textures[offset + i] = textureNames++;
    }

    @Implementation
    protected static void glTexParameteri(int target, int name, int value)
    {
        // Keyed by parameter name alone, so target and bound texture are dropped and a later call
        // for the same parameter overwrites the earlier one.
        textureParameters.put(name, value);
    }

    /** GL ignores location -1 */
    @Implementation
    protected static void glUniform1i(int location, int x)
    {
        if (location != -1)
            units.put(location, x);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name)
    {
        return location(name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name)
    {
        return location(name);
    }

    @Implementation
    protected static void glUniform2f(int location, float x, float y)
    {
        values.put(location, new float[] { x, y });
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count)
    {
        // Other modes are not recorded; first is kept so WallpaperHost.shown can match the draw to
        // a group's first vertex.
        if (mode == GLES20.GL_TRIANGLES)
            draws.add(new float[] { first, value("u_TextureOffset"), value("u_TexScale") });
    }

    private static int location(String name)
    {
        if (!names.contains(name))
            names.add(name);
        return names.indexOf(name);
    }

    private static float value(String name)
    {
        // Asking also registers the name, a uniform never set yields 0, and only the x of the
        // stored pair is returned.
        float[] v = values.get(location(name));
        return v == null ? 0 : v[0];
    }
}
