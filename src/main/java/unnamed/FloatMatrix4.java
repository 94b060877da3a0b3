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
     * The perspective frustum of glFrustum: the near plane spans left..right and bottom..top,
     * and the eye looks down the negative Z axis.
     */
    public void set(float left, float right, float bottom, float top, float near, float far) {

        java.util.Arrays.fill(values, 0.0f);
        set(0, 0, 2.0f * near / (right - left));
        set(1, 1, 2.0f * near / (top - bottom));
        set(0, 2, (right + left) / (right - left));
        set(1, 2, (top + bottom) / (top - bottom));
        set(2, 2, -(far + near) / (far - near));
        set(2, 3, -2.0f * far * near / (far - near));
        set(3, 2, -1.0f);
    }
}
