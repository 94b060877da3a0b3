package unnamed;

/**
 * A range of vertices drawn with one material, as a usemtl line of an OBJ opens it. No
 * validation.
 */
public class Triangle {

    /** Material index */
    public int materialIndex;
    /** First vertex */
    public int first;
    /** Number of vertices */
    public int count;
}
