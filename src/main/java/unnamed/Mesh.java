package unnamed;

import android.content.res.AssetManager;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Vector;

/**
 * Abstract mesh class
 */
public abstract class Mesh extends MeshBase {

    /** Debug messages */
    private static MessageBox log = new MessageBox("Object3D");

    /** Normal vector data */
    public FloatBuffer normalBuffer = null;
    /** Index buffer */
	public IntBuffer indexBuffer = null;
	
	/** Texture coordinate buffer */
	public FloatBuffer uvBuffer = null;

    /** Number of vertices */
	public int vertexCount;

    /** Buffers */
	int[] buffers = new int[3];

    /** Location of normal attribute in shader, -1 while the shader has none */
    protected int normalLocation = -1;

	/** Location of texture coordinates attribute in shader */
	protected int uvLocation;

	/** Object coordinates */
	public Vec3 offset;

	/** Rotation matrix */
	protected Matrix3 rotation;

	/** Transformation matrix */
	protected Matrix4 transform;

	/**
	 * Staging lists filled by the add methods. buildBuffers reads them into direct buffers.
	 */
	Vector<Vec3> positions = new Vector<>(0);
    Vector<Vec3> normals = new Vector<>(0);
    Vector<Vec2> uvs = new Vector<>(0);
    Vector<Integer> indices = new Vector<>(0);

    /** Materials */
	public Vector<Material> materials = new Vector<>(0);
	public Vector<Triangle> triangles = new Vector<>(0);
	public Vector<RenderGroup> groups = new Vector<>(0);

    /** Selected group */
	public int selectedGroup;

    /** Mesh color */
	protected Vec3 color;
    /** Mesh transparency */
	protected float alpha;

    /** Bounding box */
	public Box2 boundingBox;

	public Mesh(){

		vertexBuffer = null;
		
		normalBuffer = null;
		indexBuffer = null;
		uvBuffer = null;

		offset = new Vec3();
		rotation = new Matrix3();
		transform = new Matrix4();

		// Color defaults to white and alpha to 1.
		color = new Vec3(1, 1, 1);
		alpha = 1.0f;
		
		boundingBox = new Box2();

		selectedGroup = 0;
	}

    /**
     * Render geometry
     *
     * @param renderState Render state
     */
    public void render(RenderState renderState) {

        prepare(renderState);
        // Binding 0 clears the buffer binding left by prepare.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void drawGroup(RenderGroup group, ShaderProgram shaderProgram, int diffuseSamplerLocation, int maskSamplerLocation, int hasMaskUniLoc){

        // The mask flag is reset before every group, so a previous masked group does not carry
        // over. It becomes 1 only when this material has a mask.
        shaderProgram.getUniform(hasMaskUniLoc).set(0.0f);

        Material mat = materials.get(group.materialIndex);

        if (mat.diffusePath.length() > 0) {

            TextureHelper tex = mat.diffuseTexture;

            // A location below 0 means the texture is not bound.
            if (null != tex && diffuseSamplerLocation > -1) {

                tex.bindToUnit(diffuseSamplerLocation, 0);
            }

            if(mat.hasMask) {

                shaderProgram.getUniform(hasMaskUniLoc).set(1.0f);
                tex = mat.maskTexture;

                if (null != tex && maskSamplerLocation > -1) {

                    // The second argument is 3 for the mask, 0 for diffuse, 1 for bump and 2 for
                    // specular, so each map gets its own index.
                    tex.bindToUnit(maskSamplerLocation, 3);
                }
            }
        }

        // No sampler location is given for the bump and specular maps, so they are only bound to
        // their units; GL ignores the uniform location -1.
        if (mat.bumpPath.length() > 0) {

            TextureHelper tex = mat.bumpTexture;
            tex.bindToUnit(-1, 1);
        }

        if (mat.specularPath.length() > 0) {

            TextureHelper tex = mat.specularTexture;
            tex.bindToUnit(-1, 2);
        }

        // Non-indexed draw of group.count vertices starting at group.first, so each group must be
        // a contiguous vertex range.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, group.first, group.count);
    }

    /**
     * Draw a single group
     *
     * @param index Group index
     * @param shaderProgram Material shader program
     * @param diffuseSamplerLocation Location of the diffuse texture's sampler in shader program
     * @param maskSamplerLocation Location of the mask texture's sampler in shader program
     * @param hasMaskUniLoc Location of bool uniform in shader program
     */
    public void drawGroup(int index, ShaderProgram shaderProgram, int diffuseSamplerLocation, int maskSamplerLocation, int hasMaskUniLoc){

        // Handles the -1 that findGroup returns. An index past the end still throws from
        // Vector.get.
        if (index < 0){

            log.showToastWhen("Rendering group failed: invalid handle!", true);
            return;
        }

        drawGroup(groups.get(index), shaderProgram, diffuseSamplerLocation, maskSamplerLocation, hasMaskUniLoc);
    }

	/**
	 * Find a group by name
	 *
	 * @param name Group name, or part of it when not exact
	 * @param exact Whether the name must match exactly
	 * @return Group index, or -1 if not found
	 */
	public int findGroup(String name, boolean exact){

		// Returns the first match in list order. With exact false, an empty name matches the first
		// group.
		for (int i = 0, length = groups.size(); i < length; i++){

			RenderGroup rg = groups.get(i);

			if (exact){

				if(rg.name.equals(name)){

					return i;
				}

			} else {

				if(rg.name.contains(name)){

					return i;
				}
			}
		}
		
		return -1;
	}

    /**
     * Counts staged positions, which is zero after buildBuffers(true) even though the buffers hold
     * data.
     */
    public final int getVertexCount(){

        return positions.size();
    }

    public final boolean isEmpty(){

        return positions.size() == 0;
    }

    public void clear(){

        positions.clear();
        normals.clear();
        uvs.clear();
        indices.clear();

        // Also drops the materials and deletes the GL buffers.
        releaseResources();

        triangles.clear();
        groups.clear();

        // Native buffers are only reset, not freed, and keep their capacity.
        if (null != vertexBuffer){

            vertexBuffer.clear();
        }

        if (null != normalBuffer){

            normalBuffer.clear();
        }

        if (null != uvBuffer){

            uvBuffer.clear();
        }
    }

    public void releaseResources(){

        for(Material m : materials) {

            m.releaseTextures();
        }

        materials.clear();

        // Deletes all three names. GL silently ignores names that are zero.
        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
    }

    public void addPosition(Vec3 position){

        positions.add(position);
    }

    public void addNormal(Vec3 normal){

        normals.add(normal);
    }

    public void addIndex(Integer indice){

        indices.add(indice);
    }

    public void addUv(Vec2 u){

        uvs.add(u);
    }

    /**
     * Build native buffers from the collected vertex data
     */
    public void buildBuffers(boolean clearArrays){

        boolean hasNormals = normals.size() > 0;

        // All arrays are sized by the index count, so positions, uvs and any normals need at least
        // that many entries, or get() throws. For example, 6 indices give 18 position floats and
        // 12 uv floats.
        int length = indices.size();

        float[] vertexData = new float[length * 3];
        float[] normalData = null;

        if (hasNormals){

            normalData = new float[length * 3];
        }

        float[] uvData = new float[length * 2];
        int[] indexData = new int[length];

        int n = 0, i = 0, index = 0, dataN = 0;

        // Positions are copied in list order, not looked up through indices. The indices only fill
        // indexBuffer.
        while (n < length){

            Vec3 currPos = positions.get(n);

            vertexData[index++] = currPos.getX();
            vertexData[index++] = currPos.getY();
            vertexData[index++] = currPos.getZ();
            n++;
        }

        index = 0;

        if (hasNormals){

            while (i < length){

                Vec3 currNormal = normals.get(i);

                normalData[index++] = currNormal.getX();
                normalData[index++] = currNormal.getY();
                normalData[index++] = currNormal.getZ();
                i++;
            }
        }

        i = 0;
        dataN = 0;

        while (i < length) {

            Vec2 currUv = uvs.get(i);

            uvData[dataN++] = currUv.getX();
            uvData[dataN++] = currUv.getY();

            i++;
        }

        int k = 0;
        int j = 0;

        while (j < length) {

            indexData[k++] = indices.get(j);
            j++;
        }

        // 3 floats of 4 bytes each is 12 bytes per vertex; 100 vertices need 1200 bytes. Native
        // byte order lets GL read the data as it is. Rewinding to position 0 lets the upload start
        // at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(length * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexData).position(0);

        indexBuffer = ByteBuffer.allocateDirect(length * 12).order(ByteOrder.nativeOrder()).asIntBuffer();
        indexBuffer.put(indexData).position(0);

        if (hasNormals){

            normalBuffer = ByteBuffer.allocateDirect(length * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
            normalBuffer.put(normalData).position(0);
        }

        // 2 floats of 4 bytes each is 8 bytes per vertex.
        uvBuffer = ByteBuffer.allocateDirect(length * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uvData).position(0);

        // After clearing, getVertexCount and isEmpty report zero even though the buffers are
        // built.
        if (clearArrays){

            positions.clear();
            indices.clear();
            uvs.clear();
            normals.clear();
        }
    }

    public void setAttributePointers(){

        // Requires upload to have generated and filled the buffers. Stride and offset are 0
        // because each attribute has its own tightly packed buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);

        GLES20.glEnableVertexAttribArray(uvLocation);
        GLES20.glVertexAttribPointer(uvLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

        // Normals use the third buffer name and are bound only when they were built and the
        // shader has a normal attribute.
        if (null != normalBuffer && normalLocation > -1) {

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);

            GLES20.glEnableVertexAttribArray(normalLocation);
            GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, 0);
        }
    }

    public void enableAttributes(){

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(uvLocation);

        // A normal location of -1 means the shader has no normal attribute.
        if (normalLocation > -1) {

            GLES20.glEnableVertexAttribArray(normalLocation);
        }
    }

    /**
     * Upload vertex buffers to the GPU and load material textures
     */
    public void upload(AssetManager assetManager) {

        if (null != vertexBuffer) {

            // The third name is generated only when the shader has a normal attribute, the same
            // condition that guards the normal upload below.
            GLES20.glGenBuffers(normalLocation > -1 ? 3 : 2, buffers, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
            // The capacity counts floats; multiplying by 4 gives bytes.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, uvBuffer.capacity() * 4, uvBuffer, GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            if (normalLocation > -1){

				// Both checks are needed, because the shader may use normals while the mesh built
				// none.
				if(null != normalBuffer) {

					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, normalBuffer.capacity() * 4, normalBuffer, GLES20.GL_STATIC_DRAW);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				}
            }
		}

		// Textures load even when no vertex buffer exists.
		for(Material m : materials) {

			m.loadTextures(assetManager);
		}
	}

    /**
     * This method is used by subclasses to prepare the mesh before rendering
     */
	public abstract void prepare(RenderState renderState);
}
