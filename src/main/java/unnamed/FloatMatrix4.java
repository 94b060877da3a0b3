/*
 * A 4x4 matrix over a column-major array of sixteen floats, starting as the identity, with
 * in-place multiplication and an orthographic projection setter.
 */
package unnamed;

/**
 * 4x4 float matrix stored column by column, the order glUniformMatrix4fv takes without
 * transposing: cell (row, column) is entry column * 4 + row.
 */
public class FloatMatrix4 {

    private final float[] values = new float[16];

    /**
     * Starts as the identity.
     */
    public FloatMatrix4() {

        values[0] = values[5] = values[10] = values[15] = 1.0f;
    }

    public void set(int row, int column, float value) {

        // Row 0, column 3, the x translation, lands at index 12.
        values[column * 4 + row] = value;
    }

    public void set(FloatMatrix4 source) {

        System.arraycopy(source.values, 0, values, 0, 16);
    }

    public float[] getArray() {

        return values;
    }

    /**
     * Replaces this matrix with this times operand, so operand applies to a vector first.
     */
    public void multiply(FloatMatrix4 operand) {

        // The product goes to a fresh array, as the sums read entries that writing in place would
        // already have changed; this also lets a matrix multiply itself.
        float[] product = new float[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += values[k * 4 + row] * operand.values[column * 4 + k];
                }
                product[column * 4 + row] = sum;
            }
        }
        System.arraycopy(product, 0, values, 0, 16);
    }

    /**
     * The orthographic projection: left..right and bottom..top map linearly to -1..1 whatever
     * the depth, near..far maps to -1..1 with depth growing away from the viewer, and w stays 1.
     */
    public void set(float left, float right, float bottom, float top, float near, float far) {

        // Cleared first so no earlier entry survives outside the cells set below; with left 0 and
        // right 100, x gets scale 0.02 and offset -1, so 0 maps to -1 and 100 to 1.
        java.util.Arrays.fill(values, 0.0f);
        set(0, 0, 2.0f / (right - left));
        set(1, 1, 2.0f / (top - bottom));
        set(2, 2, 2.0f / (far - near));
        set(0, 3, -(right + left) / (right - left));
        set(1, 3, -(top + bottom) / (top - bottom));
        set(2, 3, -(far + near) / (far - near));
        set(3, 3, 1.0f);
    }
}
