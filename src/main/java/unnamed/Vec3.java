/*
 * Three-component float vector stored in a package-visible array. negate returns a new vector,
 * while addOrSubtract and setFromRgb change this one and return it for chaining.
 */
package unnamed;

public class Vec3 {

    /**
     * Package-visible, so Matrix3.transform reads it directly without the getters.
     */
    float[] values;

    public Vec3() {
        values = new float[3];
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
    }

    public Vec3(float x, float y, float z){

        values = new float[3];
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public float getX(){

        return values[0];
    }

    public float getY(){

        return values[1];
    }

    public float getZ(){

        return values[2];
    }

    public void setX(float x){

        values[0] = x;
    }

    public void setY(float y){

        values[1] = y;
    }

    public void setXY(float x, float y){

        // Recreates the array if it was set to null, with z zeroed; otherwise z keeps its value.
        if (values == null){
            values = new float [3];
            values[2] = 0;
        }
        values[0] = x;
        values[1] = y;
    }

    public void setZ(float z){

        values[2] = z;
    }

    public void set(float x, float y, float z){

        if (values == null){
            values = new float [3];
        }
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public void copyFrom(Vec3 source){

        values[0] = source.values[0];
        values[1] = source.values[1];
        values[2] = source.values[2];
    }

    public Vec3 setFromRgb(int rgb) {

        // Reads the low 24 bits as 0xRRGGBB with blue in the lowest byte; for example, 0xFF8000
        // gives (1.0, about 0.502, 0.0). Higher bits are ignored.
        values[2] = (rgb & 0xFF) / 255.0f;
        // The shift is arithmetic, but the bits it fills in never matter, because every read masks
        // with 0xFF.
        rgb = rgb >> 8;
        values[1] = (rgb & 0xFF) / 255.0f;
        rgb = rgb >> 8;
        values[0] = (rgb & 0xFF) / 255.0f;

        return this;
    }

    public Vec3 negate() {

        Vec3 result = new Vec3();
        result.values[0] = -values[0];
        result.values[1] = -values[1];
        result.values[2] = -values[2];

        return result;
    }

    /**
     * Works component by component on this vector itself; subtracting (1,1,1) from (1,2,3) leaves
     * (0,1,2).
     */
    public Vec3 addOrSubtract(Vec3 v, boolean add) {

        if (add) {

            for(int i = 0; i < 3; i++) {

                values[i] += v.values[i];
            }

        } else {

            for(int i = 0; i < 3; i++) {

                values[i] -= v.values[i];
            }
        }

        return this;
    }
}
