/*
 * Draws a textured quad as a four-vertex triangle fan. The constructor copies positions and
 * texture coordinates into direct native-order float buffers. setAttributePointers hands these to
 * GL for the position and texture-coordinate attributes after enableAttributes has enabled them.
 * Subclasses implement prepare to set up shader state, and draw calls it just before issuing the
 * draw.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Egy negyszögalapú textúramintát jelenít meg.
 */
public abstract class TexturedQuad extends MeshBase
{
	protected final int indexOffset = 0;
	protected final int vertexCount = 4;
	public float scale = 1;
	
	private float lightAmbient = 1;
	private float lightDiffuse = 1;
	private float lightSpecular = 1;
	private float lightShininess = 1;
	
	private float offsetX = 0;
	private float offsetY = 0;
	
	protected int texCoordLocation = -1;
	protected int textureHandle = -1;
	protected int normalHandle = -1;
	
	public float rotation = 0;
	protected float translateX = 0;
	protected float translateY = 0;
	float[] vertices = new float[] {
		-1f,  1f, 10f, // vertexA
		-1f, -1f, 10f, // vertexB
		 1f, -1f, 10f, // vertexC
		 1f,  1f, 10f, // vertexD
	};
	private short[] indices = new short[] { 0, 1, 2, 0, 2, 3 }; // order to draw vertices
	
	/**
	 * (0,0) is paired with upper-left vertex A and (1,1) with lower-right vertex C, following the
	 * vertex order above.
	 */
	float[] texCoords = {
		0f, 0f,
		0f, 1f,
		1f, 1f,
		1f, 0f,
	};
	protected FloatBuffer texCoordBuffer;
	public TexturedQuad() {
		super();
		
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        setDepth(10);
        
        ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tbb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
	}
	/**
	 * Stores the depth in tint's z and writes it into the z float of each vertex, at buffer
	 * offsets 2, 5, 8 and 11.
	 */
	public void setDepth(float the_depth)
	{
		tint.setZ(the_depth);
		int el_count = 9;
		for (int i = 2; i < el_count + 3; i += 3)
		{
			vertexBuffer.put(i, tint.getZ());
		}
	}
	@Override
	public void enableAttributes() {
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);
	}
	@Override
	public void setAttributePointers() {
		GLES20.glVertexAttribPointer(
				positionLocation, 3, GLES20.GL_FLOAT, false, 
				0, vertexBuffer);
		GLES20.glVertexAttribPointer(
				texCoordLocation, 2, GLES20.GL_FLOAT, false, 
				0, texCoordBuffer);
	}
	public void draw(RenderState renderState)
	{
		prepare(renderState);
		// A fan over A, B, C, D draws triangles ABC and ACD, the same pair the indices array
		// lists.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
	}
	public abstract void prepare(RenderState renderState);
}
