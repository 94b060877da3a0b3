/*
 * Wraps a FloatMatrix3 and adds a vector transform, widening to Matrix4, copying and in-place
 * inversion. set and invert return this so calls can chain.
 */
package unnamed;

/**
 * Matrix3 class
 */
public class Matrix3 extends AbstractMatrix {

    protected FloatMatrix3 matrix;

    public Matrix3() {

        matrix = new FloatMatrix3();
    }

    public void setAt(int row, int column, float value) {

        matrix.set(row, column, value);
    }

    public Matrix3 set(Matrix3 source) {

        matrix.set(source.matrix);

        return this;
    }

    public Vec3 transform(Vec3 vec) {

        Vec3 result = new Vec3();
        // Treats array elements 0-2, 3-5 and 6-8 as rows, so each result component is one row's
        // dot product with the vector; the input vector is not changed.
        result.setX(matrix.getArray()[0] * vec.values[0] + matrix.getArray()[1] * vec.values[1] + matrix.getArray()[2] * vec.values[2]);
        result.setY(matrix.getArray()[3] * vec.values[0] + matrix.getArray()[4] * vec.values[1] + matrix.getArray()[5] * vec.values[2]);
        result.setZ(matrix.getArray()[6] * vec.values[0] + matrix.getArray()[7] * vec.values[1] + matrix.getArray()[8] * vec.values[2]);

        return result;
    }

    public Matrix4 toMatrix4() {

        Matrix4 result = new Matrix4();
        // Only the top-left 3x3 cells are written, so the rest keep whatever a new Matrix4 starts
        // with.
        for(int i = 0; i < 3; i ++) {
            for(int j = 0; j < 3; j ++) {
                result.matrix.set(i, j, matrix.get(i, j));
            }
        }

        return result;
    }

    /**
     * Changes this matrix itself; Pose.copy relies on the returned reference to chain transform
     * onto the inverted matrix.
     */
    public Matrix3 invert() {

        matrix.invert();

        return this;
    }
}
