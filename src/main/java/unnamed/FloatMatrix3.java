/*
 * A 3x3 matrix over a row-major array of nine floats, starting as the identity, with an in-place
 * inverse.
 */
package unnamed;

/**
 * 3x3 float matrix stored row by row: cell (row, column) is entry row * 3 + column.
 */
public class FloatMatrix3 {

    private final float[] values = new float[9];

    /**
     * Starts as the identity.
     */
    public FloatMatrix3() {

        values[0] = values[4] = values[8] = 1.0f;
    }

    public float get(int row, int column) {

        return values[row * 3 + column];
    }

    public void set(int row, int column, float value) {

        values[row * 3 + column] = value;
    }

    public void set(FloatMatrix3 source) {

        System.arraycopy(source.values, 0, values, 0, 9);
    }

    public float[] getArray() {

        // The backing array itself, so writes to it change the matrix.
        return values;
    }

    /**
     * Inverts in place through the adjugate divided by the determinant.
     */
    public void invert() {

        // All nine entries are read first, since the writes below overwrite them.
        float a = values[0], b = values[1], c = values[2];
        float d = values[3], e = values[4], f = values[5];
        float g = values[6], h = values[7], i = values[8];
        // Cofactors of the first row; they give the determinant and, transposed, the first column
        // of the inverse.
        float c00 = e * i - f * h, c01 = f * g - d * i, c02 = d * h - e * g;
        float det = a * c00 + b * c01 + c * c02;

        // For diag(2, 4, 5) the determinant is 40, and the diagonal becomes 20/40 = 0.5, 10/40 =
        // 0.25 and 8/40 = 0.2.
        values[0] = c00 / det;
        values[1] = (c * h - b * i) / det;
        values[2] = (b * f - c * e) / det;
        values[3] = c01 / det;
        values[4] = (a * i - c * g) / det;
        values[5] = (c * d - a * f) / det;
        values[6] = c02 / det;
        values[7] = (b * g - a * h) / det;
        values[8] = (a * e - b * d) / det;
    }
}
