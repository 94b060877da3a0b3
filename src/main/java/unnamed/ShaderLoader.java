/*
 * Builds named ShaderProgram objects, first from paired in-memory sources in the static maps, then
 * from asset subfolders that each hold vertex_shader.txt and fragment_shader.txt. The constructor
 * stores the Context statically and passes it to ShaderHelper, so a loader must exist before
 * loadShaders runs. Programs are cached by name for getProgram, and refreshAll re-reads every
 * cached program's variable locations.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShaderLoader {

    /**
     * Shared by all loaders. A name is built from these only when both maps contain it; a name
     * with vertex source alone is skipped.
     */
    public static Map<String, String> vertexSources = new HashMap<>();
    public static Map<String, String> fragmentSources = new HashMap<>();

    private Map<String, ShaderProgram> programs;

    private static Context context;


    public ShaderLoader(Context ctx){

        context = ctx;
        ShaderHelper.setContext(context);

        programs = new HashMap<>();
    }

    public void loadShaders(String folderName) {

        String[] libShaders = null;

        try {
            // Each listed entry is treated as one shader directory inside the folder.
            libShaders = context.getAssets().list(folderName);

        } catch (IOException e) {

            e.printStackTrace();
        }

        for (String shaderName : vertexSources.keySet()){

            if (fragmentSources.containsKey(shaderName)){

                ShaderProgram sp = new ShaderProgram(-1);
                sp.setBinarySources(vertexSources.get(shaderName), fragmentSources.get(shaderName));

                programs.put(shaderName, sp);
            }
        }

        for (String shaderItem : libShaders){

            // Keeps the text after the last slash; "a/basic" becomes "basic", and "basic" stays as
            // it is because lastIndexOf returns -1.
            String shaderName = shaderItem.substring(shaderItem.lastIndexOf("/") + 1);

            // Names with both in-memory sources were already built by the first loop, so the
            // in-memory version wins over the asset folder.
            if (vertexSources.containsKey(shaderName) && fragmentSources.containsKey(shaderName)){

                continue;
            }

            ShaderProgram sp = new ShaderProgram(-1);
            sp.setSources(folderName + "/" + shaderItem + "/vertex_shader.txt", folderName + "/" + shaderItem + "/fragment_shader.txt");

            programs.put(shaderName, sp);
        }
    }

    public ShaderProgram getProgram(String name){

        return programs.get(name);
    }

    public void refreshAll(){

        Iterator it = programs.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry pair = (Map.Entry)it.next();
            ShaderProgram program = (ShaderProgram)pair.getValue();

            // Each program re-queries its stored variables against its current handle.
            program.refreshElements();
        }
    }
}
