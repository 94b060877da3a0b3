/*
 * Wraps a FloatMatrix4. multiply builds a new result and leaves both operands unchanged, while set
 * overwrites this matrix from six bounds and returns it.
 */
package unnamed;

/**
 * Concrete Matrix4 class
 */
public class Matrix4 extends AbstractMatrix {

    protected FloatMatrix4 matrix;

    public Matrix4() {

        matrix = new FloatMatrix4();
    }

    public final float[] getValues() {

        // ShaderVariable.set(Matrix4) passes this array to glUniformMatrix4fv.
        return matrix.getArray();
    }

    /**
     * Sets one cell, as Matrix3.setAt does.
     */
    public void setElement(int row, int column, float value) {

        matrix.set(row, column, value);
    }

    public Matrix4 multiply(Matrix4 operand) {

        Matrix4 result = new Matrix4();

        // This matrix is copied into the result first, so the following multiply changes only the
        // new object.
        result.matrix.set(matrix);
        result.matrix.multiply(operand.matrix);

        return result;
    }

    public Matrix4 set(float left, float right, float bottom, float top, float near, float far) {

        matrix.set(left, right, bottom, top, near, far);

        return this;
    }
}
