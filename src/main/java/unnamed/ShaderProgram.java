/*
 * Wraps a GL program handle and keeps the shader variables registered through addAttribute and
 * addUniform. The handle starts as the constructor value and is replaced when setSources or
 * setBinarySources builds a program through ShaderHelper. Variables should be added afterwards,
 * because each one looks up its location from the handle it is given.
 */
package unnamed;

import android.opengl.GLES20;
import android.util.SparseArray;

public class ShaderProgram {

	private int handle = -1;

    /**
     * Keyed by the GL location, not by name, so getUniform takes the value addUniform returned.
     * Two names that both resolve to -1 share one key, and the later one replaces the earlier.
     */
    private SparseArray<ShaderVariable> attributes, uniforms;

    /**
     *	Constructor
     */
    public ShaderProgram(int shaderHandle) {
		handle = shaderHandle;
        attributes = new SparseArray<ShaderVariable>();
        uniforms = new SparseArray<ShaderVariable>();
	}

    public void setSources(String vShader, String fShader){

        handle = ShaderHelper.createProgram(vShader, fShader, false);
	}

    public void setBinarySources(String vShader, String fShader){

        handle = ShaderHelper.createProgram(vShader, fShader, true);
    }

    public void use(){

        GLES20.glUseProgram(handle);
	}

    @Override
    protected void finalize() {

        clearElements();
    }

    public void clearElements() {

        attributes.clear();
        uniforms.clear();
    }

    /**
     * Re-query the locations of all attributes and uniforms
     */
    public void refreshElements() {

        // Locations are refreshed inside the variables, but the SparseArray keys stay at the
        // locations returned when each variable was added.
        int attrLength = attributes.size();
        for(int i = 0; i < attrLength; i++) {

            ShaderVariable a = attributes.valueAt(i);
            a.refreshLocation();
        }

        int uniLength = uniforms.size();
        for(int i = 0; i < uniLength; i++) {

            ShaderVariable u = uniforms.valueAt(i);
            u.refreshLocation();
        }
    }

	public ShaderVariable getUniform(int handle){

		// Returns null when no uniform was added at this location.
		return uniforms.get(handle);
	}

    public int addAttribute(String type, String name) {

        ShaderVariable e = new ShaderVariable(handle, ShaderVariableType.ATTRIBUTE, type, name);
        attributes.put(e.getLocation(), e);

        return e.getLocation();
    }

    public int addUniform(String type, String name){

        ShaderVariable e = new ShaderVariable(handle, ShaderVariableType.UNIFORM, type, name);
        uniforms.put(e.getLocation(), e);

        return e.getLocation();
	}
}
