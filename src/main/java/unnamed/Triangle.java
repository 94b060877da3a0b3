package unnamed;

/**
 * Plain holder of three vertex indices with no validation.
 */
public class Triangle {

    /** First vertex index */
    public int a;
    /** Second vertex index */
    public int b;
    /** Third vertex index */
    public int c;
}
