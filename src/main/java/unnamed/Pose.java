package unnamed;

/**
 * Pose class. A pose is a combined rotation matrix and translation vector.
 */
public class Pose {

    /** Rotation matrix */
    protected Matrix3 matrix;
    /** Translation vector */
    public Vec3 translation;

    /**
     * Constructor
     */
    public Pose() {

        matrix = new Matrix3();
        translation = new Vec3();
    }

    public Matrix3 getMatrix() { return matrix; }

    public Vec3 getTranslation() { return translation; }

    public void setTranslation(Vec3 value) {

        translation = value;
    }

    /**
     * The translation vector is shared with the source, not copied. The matrix contents are copied
     * into this pose's own matrix.
     */
    public Pose copyFrom(Pose source) {

        translation = source.translation;
        matrix.set(source.getMatrix());

        return this;
    }

    public Pose copy() {

        Pose result = new Pose();
        result.copyFrom(this);

        // The result is the inverse pose: its matrix is inverted in place, and its translation
        // becomes that inverse applied to the negated translation.
        result.setTranslation(result.getMatrix().invert().transform(result.getTranslation().negate()));

        return result;
    }
}
