/*
 * Integer codes telling attribute variables (0) from uniforms (1).
 */
package unnamed;

/**
 * Kinds of shader variables: an attribute is read per vertex, a uniform once per draw.
 */
public class ShaderVariableType {
    public static final int ATTRIBUTE = 0;
    public static final int UNIFORM = 1;
}
