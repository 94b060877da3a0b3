package unnamed;

/**
 * Plain holder of three vertex indices with no validation.
 */
public class Triangle {

    /** First vertex index */
    public int vertexA;
    /** Second vertex index */
    public int vertexB;
    /** Third vertex index */
    public int vertexC;
}
