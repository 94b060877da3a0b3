/*
 * Loads OBJ models through ObjLoader into a bare Mesh and checks groups, materials, masks and the
 * vertex and texture bounds of single groups. It then feeds a small OBJ text with one faulty line
 * of each kind and checks what survives and what is logged.
 */
package unnamed;

import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObjLoaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Mesh with prepare left empty, since these tests only inspect the loaded data.
     */
    private static class Model extends Mesh
    {
        @Override
        public void prepare(RenderState renderState)
        {
        }
    }

    /**
     * Bounds of one group found by name, taken either over its texture coordinates or over its
     * vertex positions.
     */
    private static Box2 bounds(Mesh mesh, String group, boolean uv)
    {
        GroupBounds bounds = new GroupBounds(mesh);
        bounds.selectGroup(mesh.findGroup(group, true));
        return uv ? bounds.uvBounds() : bounds.vertexBounds();
    }

    @Test
    public void packModelsLoadWithGroupsMaterialsMasksAndBounds()
    {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        Model mesh = new Model();
        ObjLoader.loadObj(assets, "textures/packs/default_pack/default_pack.obj", mesh, true);
        assertEquals(22, mesh.groups.size());
        assertEquals("bat_lvl", mesh.groups.lastElement().name);
        // Six for two triangles, so a group's count counts vertices, not faces.
        assertEquals(6, mesh.groups.get(mesh.findGroup("h1", true)).count);
        assertEquals(1, mesh.materials.size());
        assertEquals("textures/packs/default_pack/default_pack.jpg", mesh.materials.get(0).diffusePath);
        assertTrue(mesh.materials.get(0).hasMask);
        // Kd 1 1 1
        assertEquals(1, mesh.materials.get(0).diffuseColor.values[2], 0);
        Box2 face = bounds(mesh, "clockface", false);
        assertEquals(2, face.getWidth(), 1e-6);
        assertEquals(1, face.getHeight(), 1e-6);
        // Ten digit glyphs of 48 pixels side by side in the 512 pixel texture
        assertEquals(48 / 512f, bounds(mesh, "h1", true).getWidth(), 1e-6);

        // Loaded into the same mesh, the second model still gives 22 groups, so loading replaces
        // what the mesh held instead of appending to it.
        ObjLoader.loadObj(assets, "textures/packs/black/black.obj", mesh, true);
        assertEquals(22, mesh.groups.size());
        assertFalse(mesh.materials.get(0).hasMask);
    }

    @Test
    public void brokenLinesAreSkippedWithALog() throws Exception
    {
        AssetManager assets = WallpaperHost.assets(folder.newFile("broken.zip"), Collections.singletonMap("broken.obj",
                ("g square\nv 0 0 1\nv 1 0\nv 1 0 1\nv 1 1 1\nv 0 1 1\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\nvt 0 x\n"
                        + "f 1/1 2/2 3/3 4/4\nf 1/1 2/2 3/x\nf 1/1 2/2 3/3\nf 1/1 3/3 4/4\n").getBytes("UTF-8")));
        Model mesh = new Model();
        ObjLoader.loadObj(assets, "broken.obj", mesh, true);
        // Of the four face lines only the triangles 1 2 3 and 1 3 4 survive, making the 6
        // vertices. The two-coordinate v line, the vt with x, the four-corner face and the face
        // index 3/x are each dropped, with the log lines asserted below.
        assertEquals(1, mesh.groups.size());
        assertEquals(6, mesh.groups.get(0).count);
        // Width 1, because the kept triangles span x from 0 to 1.
        assertEquals(1, bounds(mesh, "square", false).getWidth(), 0);
        String log = ShadowLog.getLogsForTag("Object3DLoader").toString();
        assertTrue(log, log.contains("Error reading vertex"));
        assertTrue(log, log.contains("Could not parse vt on line"));
        assertTrue(log, log.contains("wrong parameters count"));
        assertTrue(log, log.contains("Could not parse face 3/x"));
    }
}
