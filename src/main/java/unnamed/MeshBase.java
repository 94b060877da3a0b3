package unnamed;

import java.nio.FloatBuffer;

/**
 * Holds the position buffer and shader locations. A location of -1 means it has not been set.
 */
public abstract class MeshBase {

	/** Vertex position buffer */
	protected FloatBuffer vertexBuffer;

	/** Location of position attribute in shader */
	protected int positionLocation = -1;
	/** Location of tangent attribute in shader */
	protected int tangentLocation = -1;
	
	/** Location of color attribute in shader */
	protected int colorLocation = -1;
	/** Tint color of the object */
	protected Vec3 tint;

	/**
	 * Constructor
	 */
	public MeshBase(){

		tint = new Vec3();
	}

	/** Enables the vertex attribute arrays of the shader locations */
	public abstract void enableAttributes();

	/** Points the enabled attributes at the vertex data */
	public abstract void setAttributePointers();
}
