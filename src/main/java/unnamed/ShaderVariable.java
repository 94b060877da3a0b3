/*
 * Represents one named attribute or uniform of a GL program. It records the program handle, the
 * kind and a parsed GLSL data type, and looks up its location when created and on refreshLocation.
 * Each typed setter uploads only when the parsed type matches; otherwise it shows an alert and
 * sends nothing.
 */
package unnamed;

import android.opengl.GLES20;

public class ShaderVariable {

	private static MessageBox log = new MessageBox("GLEffectElement");
	
	private String name;
	private int location = -1;
	private int program = -1;
	private int type = ShaderVariableType.UNIFORM;
	private int dataType = ShaderDataType.UNKNOWN;

    /**
     * Constructor
     */
    public ShaderVariable(int program, int type, String dataType, String name) {

        init(program, type, dataType, name);
	}

	/**
	 * Attributes and uniforms need different GL queries. GL returns -1 for a name that is not
	 * active in the program, and that -1 is stored as the location.
	 */
	public int refreshLocation() {

		if(ShaderVariableType.ATTRIBUTE == type) {

			location = GLES20.glGetAttribLocation(program, name);

        } else {

			location = GLES20.glGetUniformLocation(program, name);
        }

		return location;
	}

	protected void init(int pr, int t, String dt, String n) {

        // parseDataType also stores dataType, so this check sets the field. An unknown type only
        // raises an alert, and construction continues.
        if (ShaderDataType.UNKNOWN == parseDataType(dt)) {

            log.showAlert("Unknown data type '" + dt + "'");
        }

		program = pr;
		name = n;
		type = t;

		// Must come after program, name and type are assigned, because the lookup reads all three.
		refreshLocation();
	}

    /**
     * Get shader data variable location
     *
     * @return Variable location
     */
    public final int getLocation() {

        return location;
    }

	/**
	 * The String switch is exact and case-sensitive, so "vec3" gives VEC3 but "Vec3" gives
	 * UNKNOWN; a null string throws NullPointerException.
	 */
	public final int parseDataType(String dt) {

        switch (dt){

            case "float":
                dataType = ShaderDataType.FLOAT;
                break;

            case "int":
                dataType = ShaderDataType.INT;
                break;

            case "vec2":
                dataType = ShaderDataType.VEC2;
                break;

            case "vec3":
                dataType = ShaderDataType.VEC3;
                break;

            case "vec4":
                dataType = ShaderDataType.VEC4;
                break;

            case "mat3":
                dataType = ShaderDataType.MAT3;
                break;

            case "mat4":
                dataType = ShaderDataType.MAT4;
                break;

            case "sampler2D":
                dataType = ShaderDataType.SAMPLER_2D;
                break;

            default:
                dataType = ShaderDataType.UNKNOWN;
                break;
        }

		return dataType;
	}

	/**
	 * glUniform calls affect the program currently in use, so the owning program must be made
	 * active with use() first.
	 */
	public void set(float value) {

		if(ShaderDataType.FLOAT == dataType) {

			GLES20.glUniform1f(location, value);

		} else {

			log.showAlert("set(): element " + name + " is not of 'float' type");
		}
	}

	public void setInt(int value) {

		// Sampler uniforms are also accepted here, because GLSL samplers are set with glUniform1i
		// to a texture unit index.
		if(ShaderDataType.INT == dataType || ShaderDataType.SAMPLER_2D == dataType) {

			GLES20.glUniform1i(location, value);

		} else {

			log.showAlert("set(): element " + name + " is not of 'int' type");
		}
	}

	public void set(Vec2 value) {

		if(ShaderDataType.VEC2 == dataType) {

			GLES20.glUniform2f(location, value.getX(), value.getY());

		} else {

			log.showAlert("set(): element " + name + " is not of 'fvec2' type");
		}
	}

	public void set(float x, float y) {

		if(ShaderDataType.VEC2 == dataType) {

			GLES20.glUniform2f(location, x, y);

		} else {

			log.showAlert("set(): element " + name + " is not of 'vec2' type");
		}
	}

	public void set(float x, float y, float z) {

		if(ShaderDataType.VEC3 == dataType) {

			GLES20.glUniform3f(location, x, y, z);

		} else {

			log.showAlert("set(): element " + name + " is not of 'vec3' type");
		}
	}

	public void set(Vec3 value) {

		if(ShaderDataType.VEC3 == dataType) {

			GLES20.glUniform3f(location, value.getX(), value.getY(), value.getZ());

		} else {

			log.showAlert("set(): element " + name + " is not of 'vec3' type");
		}
	}

	public void set(Matrix4 value) {

		if(ShaderDataType.MAT4 == dataType) {

			// Sends one matrix with transpose false, so GL reads the 16 floats as column-major.
			GLES20.glUniformMatrix4fv(location, 1, false, value.getValues(), 0);

		} else {

			log.showAlert("set(): element " + name + " is not of 'mat4' type");
		}
	}
}
