/*
 * Integer codes for GLSL variable types, with 0 for a type that is not recognised.
 */
package unnamed;

/**
 * Data types of shader variables, as ShaderVariable.parseDataType reads them from GLSL names.
 */
public class ShaderDataType {
    public static final int UNKNOWN = 0;
    public static final int FLOAT = 1;
    public static final int INT = 2;
    public static final int VEC2 = 3;
    public static final int VEC3 = 4;
    public static final int VEC4 = 5;
    public static final int MAT3 = 6;
    public static final int MAT4 = 7;
    public static final int SAMPLER_2D = 8;
}
