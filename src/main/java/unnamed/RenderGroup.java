package unnamed;

/**
 * Part of model having common material
 */
public class RenderGroup {

    /** Group name */
    public String name;
    /** Material index */
    public int materialIndex;
    /** First vertex */
	public int first;
    /** Number of vertices */
	public int count;
}
