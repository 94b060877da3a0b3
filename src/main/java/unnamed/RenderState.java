/*
 * Keeps a camera copied from a Projection and the matrices derived from it, which are recomputed
 * only when setProjection is called.
 */
package unnamed;

/**
 * Leírja, hogy a grafikus rendszer milyen leképezéseket használ.
 */
public class RenderState
{
	public Pose camera;
	public Matrix3 viewMatrix;
	public Matrix4 viewProjectionMatrix;
	public Matrix4 projectionMatrix;
	private Projection projection;
	public final Projection getProjection()
	{
		return projection;
	}
	public void setProjection(Projection the_projection)
	{
		projection = the_projection;
		camera = projection.copy();
		viewMatrix = camera.getMatrix();
		projectionMatrix = viewMatrix.toMatrix4();
		// The frustum used is whichever one the projection set last.
		viewProjectionMatrix = projection.getFrustum().multiply(projectionMatrix);
	}
}
