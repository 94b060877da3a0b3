/*
 * Holds a pose plus one reusable frustum matrix whose bounds depend on a screen size kept in
 * static fields and shared by every instance, so setScreenSize must run before getAspectFrustum.
 */
package unnamed;

public class Projection extends Pose
{
	public static float screenWidth, screenHeight;
	private static float aspectRatio, inverseAspectRatio;
	private float nearPlane = 1f;
	private float farPlane = 100f;
	private Matrix4 frustum = null;
	public Projection()
	{
		super();
		frustum = new Matrix4();
	}
	public static void setScreenSize(float the_width, float the_height)
	{
		screenWidth = the_width;
		screenHeight = the_height;
		aspectRatio = screenWidth / screenHeight;
		inverseAspectRatio = screenHeight / screenWidth;
	}
	public Matrix4 getAspectFrustum()
	{
		// The longer screen side spans plus or minus the aspect ratio: for 1920 by 1080 the x
		// bounds are about -1.78 to 1.78 and y stays -1 to 1.
		if (screenWidth > screenHeight)
			frustum.set(-aspectRatio, aspectRatio, -1, 1, nearPlane, farPlane);
		else
			frustum.set(-1, 1, -inverseAspectRatio, inverseAspectRatio, nearPlane, farPlane);
		return frustum;
	}
	public Matrix4 getSquareFrustum()
	{
		frustum.set(-1, 1, -1, 1, nearPlane, farPlane);
		return frustum;
	}
	public final Matrix4 getFrustum()
	{
		return frustum;
	}
}
