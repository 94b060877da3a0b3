package unnamed;

/**
 * 2-dimensional {@code float} vector
 */
public class Vec2 {

    /** Vector values */
    float[] values;

    /**
     * Default constructor.
     */
    public Vec2() {
        // X is stored at index 0 and Y at index 1. The array is package-visible, so other classes
        // here can reach it directly.
        values = new float[2];
        values[0] = 0;
        values[1] = 0;
    }

    /**
     * Constructor with initializers
     */
    public Vec2(float x, float y){

        values = new float[2];
        values[0] = x;
        values[1] = y;
    }

    /**
     * Get the X value of this vector
     *
     * @return Vector's X value
     */
    public float getX(){

        return values[0];
    }

    /**
     * Get the Y value of this vector
     *
     * @return Vector's Y value
     */
    public float getY(){

        return values[1];
    }

    /**
     * Set the X value of this vector
     *
     * @param x new X value
     */
    public void setX(float x){

        values[0] = x;
    }

    /**
     * Set the Y value of this vector
     *
     * @param y new Y value
     */
    public void setY(float y){

        values[1] = y;
    }

    /**
     * Set all values of this vector
     *
     * @param x new X value
     * @param y new Y value
     */
    public void set(float x, float y){

        // Writes both components in place, keeping the same array.
        values[0] = x;
        values[1] = y;
    }
}
