/*
 * Float version of Quad that always allocates its own four-slot values array, filled with zeros or
 * with the four given components in order.
 */
package unnamed;

public class FloatQuad extends Quad<Float> {

    /**
     * Constructor
     */
    public FloatQuad() {

        values = new Float[4];
        values[0] = 0.0f; values[1] = 0.0f;
        values[2] = 0.0f; values[3] = 0.0f;
    }

    /**
     * Constructor
     */
    public FloatQuad(Float r, Float g, Float b, Float a) {

        values = new Float[4];
        values[0] = r;
        values[1] = g;
        values[2] = b;
        values[3] = a;
    }
}
