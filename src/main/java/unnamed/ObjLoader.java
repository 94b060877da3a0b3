/*
 * Parses a Wavefront OBJ text asset into a Mesh and loads any material library it names. loadObj
 * collects v, vt and vn records into local lists. For each f line it copies the referenced
 * position, texture coordinate and optional normal into the mesh with a new sequential index, so
 * no vertex is shared between faces. g and usemtl lines open RenderGroup and Triangle ranges at
 * the current vertex count, and each count is filled in when the next range opens or at end of
 * file. usemtl finds materials by name among those loadMtl has added, so mtllib must come before
 * the usemtl lines that use it.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class ObjLoader
{
	private static MessageBox logger = new MessageBox("Object3DLoader");
	/**
	 * Loads the .obj model from the assets.
	 * 
	 * @param asset_manager Reference to an AssetManager. Usually (Context.getAssets())
	 * @param asset_path Path to the model
	 * @param target Reference to the {@link Mesh} where the model will be loaded
	 * @param keep_index_buffer Passed on when the buffers are built
	 */
	public static void loadObj(AssetManager asset_manager, String asset_path, Mesh target, boolean keep_index_buffer)
	{
		// The try block closes the stream on every exit, but only IOException is handled here, so
		// runtime exceptions such as an out-of-range index in a face reach the caller.
		try (InputStream str = asset_manager.open(asset_path)) {
			if (str != null) {
				InputStreamReader str_reader = new InputStreamReader(str);
				BufferedReader reader = new BufferedReader(str_reader);
				String currentLine = "";
				Vector<Vec3> positions = new Vector<>();
				Vector<Vec2> uv = new Vector<>();
				Vector<Vec3> normals = new Vector<>();
				String[] splitted_line;
				// each polygon has three arrays of indices (vertex positions, texture coordinates, normals)
				int line_id = 0;
				// v_index is both the number of vertices written to the mesh and the next index to
				// add; facet_count counts lines whose keyword matches no case, such as comments
				// and blank lines.
				int facet_count = 0, v_index = 0;
				int vertex_count;
				Vec3 vertex_position;
				Vec2 vertex_uv;
				Vec3 normal_vector;
				// Clearing first lets v_index start at zero and lets the face rollback below
				// truncate the mesh lists to counts taken during this load.
				target.clear();
				while ((currentLine = reader.readLine()) != null) {
					// Counted first, so lines that are skipped with continue are counted too.
					line_id++;
					// Splitting on a single space turns repeated spaces into empty tokens, so "v
					// 1 2 3" gives five parts and is rejected by the length check.
					splitted_line = currentLine.split(" ");
					if (splitted_line.length == 0) continue;
					switch (splitted_line[0]) {
					case "v":
						// Exactly x, y and z are accepted; a line with an extra fourth value is
						// logged and skipped.
						if (splitted_line.length != 4) {
							logger.logMessage("Error reading vertex on line " + String.valueOf(line_id));
							continue;
						}
						vertex_position = new Vec3();
						try {
							vertex_position.setX(Float.parseFloat(splitted_line[1]));
							vertex_position.setY(Float.parseFloat(splitted_line[2]));
							// the Z axis is mirrored
							vertex_position.setZ(-Float.parseFloat(splitted_line[3]));
						} catch (NumberFormatException e)
						{
							logger.logMessage("Could not parse v on line " + String.valueOf(line_id) + ": " + e);
							continue;
						}
						positions.add(vertex_position);
						break;
					case "vn":
						if (splitted_line.length != 4) {
							logger.logMessage("Error reading normal coordinate on line " + String.valueOf(line_id));
							continue;
						}
						normal_vector = new Vec3();
						try {
							normal_vector.setX(Float.parseFloat(splitted_line[1]));
							normal_vector.setY(Float.parseFloat(splitted_line[2]));
							// the Z axis is mirrored
							normal_vector.setZ(-Float.parseFloat(splitted_line[3]));
						} catch (NumberFormatException e)
						{
							logger.logMessage("Could not parse vn on line " + String.valueOf(line_id) + ": " + e);
							continue;
						}
						normals.add(normal_vector);
						break;
					case "vt":
						if (splitted_line.length != 3) {
							logger.logMessage("Error reading texture coordinate on line " + String.valueOf(line_id));
							continue;
						}
						vertex_uv = new Vec2();
						try {
							vertex_uv.setX(Float.parseFloat(splitted_line[1]));
							vertex_uv.setY(Float.parseFloat(splitted_line[2]));
						} catch (NumberFormatException e)
						{
							logger.logMessage("Could not parse vt on line " + String.valueOf(line_id) + ": " + e);
							continue;
						}
						uv.add(vertex_uv);
						break;
					case "f":
						// Only triangles are read: a face with four or more corners has more parts
						// and is skipped whole.
						if (splitted_line.length != 4) {
							logger.logMessage("Error reading face on line " + String.valueOf(line_id) + ": wrong parameters count");
							continue;
						}
						// Each of the three face vertices is written out with its position,
						// texture coordinate, optional normal and a new index.
						
						if (target.groups.size() > 0 && target.triangles.size() > 0)
							target.groups.lastElement().materialIndex = target.triangles.lastElement().materialIndex;
						int normal_index = 0;
						// face_start and face_normals record the mesh sizes before this face so
						// that a rejected face can be undone. Normals are tracked apart because
						// corners written as p/t add no normal, so the normal list can be shorter
						// than the others.
						int face_start = v_index, face_normals = target.normals.size();
						for (int vertex = 1; vertex < 4; vertex++) {
							boolean local_has_normals;
							// "p/t/n" splits to three parts and "p/t" to two. "p//n" splits to
							// three with an empty middle, which fails to parse. A rejected corner
							// rejects the whole face, so the corners added before it are taken back
							// below and the vertices stay in whole triangles.
							String[] splitted_vertex = splitted_line[vertex].split("/");
							if (splitted_vertex.length == 3)
								local_has_normals = true;
							else if (splitted_vertex.length == 2)
								local_has_normals = false;
							else {
								logger.logMessage("Error reading face " + splitted_line[vertex] + " on line " + String.valueOf(line_id));
								break;
							}
							int v_pos = 0, v_uv = 0;
							try {
								// OBJ indices start at 1, so 1 maps to list slot 0; a negative
								// relative index or one past the list end makes the get calls
								// below throw.
								v_pos = Integer.parseInt(splitted_vertex[0]) - 1;
								v_uv = Integer.parseInt(splitted_vertex[1]) - 1;
								if (local_has_normals)
									normal_index = Integer.parseInt(splitted_vertex[2]) - 1;
							} catch (NumberFormatException e)
							{
								logger.logMessage("Could not parse face " + splitted_line[vertex] + " on line " + String.valueOf(line_id) + ": " + e);
								break;
							}
							target.addPosition(positions.get(v_pos));
							target.addUv(uv.get(v_uv));
							if (local_has_normals)
								target.addNormal(normals.get(normal_index));
							// The index always equals the vertex's position in the mesh, so three
							// faces give the index list 0 through 8.
							target.addIndex(v_index);
							v_index++;
						}
						// Fewer than three new vertices means a corner was rejected and the loop
						// broke early; if the second corner fails, one vertex was written and
						// every list is cut back to its size before the face.
						if (v_index - face_start < 3) {
							v_index = face_start;
							target.positions.setSize(face_start);
							target.uvs.setSize(face_start);
							target.indices.setSize(face_start);
							target.normals.setSize(face_normals);
						}
						break;
					case "g":
						// group - in any way, we should patch the previous group's length
						if (splitted_line.length == 1) {
							logger.logMessage("Error reading group name on line " + String.valueOf(line_id));
							continue;
						}
						// The previous group ends where this one starts, at the current vertex
						// count.
						vertex_count = target.getVertexCount();
						if (target.groups.size() > 0) target.groups.lastElement().count = vertex_count - target.groups.lastElement().first;
						
						RenderGroup new_group = new RenderGroup();
						new_group.name = splitted_line[1];
						// Group names containing spaces were split apart, so the remaining tokens
						// are joined back with single spaces.
						for (int i = 2, c = splitted_line.length; i < c; i++)
							new_group.name += " " + splitted_line[i];
						
						// if a material range exists, the group takes its material
						if (target.triangles.size() > 0)
							new_group.materialIndex = target.triangles.lastElement().materialIndex;
						else new_group.materialIndex = 0;
						new_group.first = vertex_count;
						new_group.count = 0;
						target.groups.add(new_group);
						continue;
					case "mtllib":
						// location of the material library
						if (splitted_line.length != 2) {
							logger.logMessage("Error reading mtllib file on line " + String.valueOf(line_id));
							continue;
						}
						// The library path is taken relative to the OBJ's folder: for
						// "models/cube.obj" and "cube.mtl" the prefix up to the last slash gives
						// "models/cube.mtl", and with no slash lastIndexOf returns -1, so the name
						// is used as is.
						loadMtl(asset_manager, asset_path.substring(0, asset_path.lastIndexOf('/') + 1)
								+ splitted_line[1], target);
						break;
					case "usemtl":
						// a new range in the buffer, using the named material
						if (splitted_line.length != 2) {
							logger.logMessage("Error using material on line " + String.valueOf(line_id));
							continue;
						}
						// Closes the previous range by storing its length.
						vertex_count = target.getVertexCount();
						if (target.triangles.size() > 0)
							target.triangles.lastElement().count = vertex_count - target.triangles.lastElement().first;
						
						// If no loaded material has this name, no range is added. The previous
						// range, though given a count here, is lengthened again at the next usemtl
						// or at end of file, so the following faces stay in it.
						for (int i = 0, c = target.materials.size(); i < c; i++)
						{
							if (target.materials.get(i).name.equals(splitted_line[1]))
							{
								Triangle new_triangle = new Triangle();
								new_triangle.materialIndex = i;
								new_triangle.first = vertex_count;
								new_triangle.count = 0;
								target.triangles.add(new_triangle);
								break;
							}
						}
						break;
					case "s":
						// smooth shading is ignored
						continue;
					default:
						facet_count++;
						break;
					}
				}
				// patch the last range's length
				vertex_count = target.getVertexCount();
				if (target.triangles.size() > 0)
					target.triangles.lastElement().count = vertex_count - target.triangles.lastElement().first;
				// if there's groups defined, finish the last's count
				if (target.groups.size() > 0) target.groups.lastElement().count = vertex_count - target.groups.lastElement().first;
				target.selectedGroup = target.groups.size();
				reader.close();
				str_reader.close();
				str.close();
				positions.removeAllElements();
				normals.removeAllElements();
				uv.removeAllElements();
				// Buffers are built only when isEmpty returns false, and keep_index_buffer is
				// passed through unchanged.
				if (!target.isEmpty()) target.buildBuffers(keep_index_buffer);
			}
			else {
				logger.showToastWhen("Couldn't load OBJ file " + asset_path, true);
			}
		} catch (IOException e) {
			logger.showToastWhen("Error loading OBJ file " + asset_path
					+ "\nError message: " + e.getMessage(), true);
			e.printStackTrace();
		}
	}
	/**
	 * Reads an MTL asset, appending one Material per newmtl line and applying color and texture
	 * lines to the material added last. Each call on the same mesh adds to its existing material
	 * list.
	 */
	public static void loadMtl(AssetManager asset_manager, String mtllib_path, Mesh parent_obj)
	{
		try (InputStream str = asset_manager.open(mtllib_path)) {
			if (str != null) {
				InputStreamReader str_reader = new InputStreamReader(str);
				BufferedReader reader = new BufferedReader(str_reader);
				String currentLine = "";
				String[] splitted_line;
				// currentMat stays empty until this file's first newmtl, so color or texture lines
				// before it are rejected even when the mesh already holds materials from an
				// earlier library.
				String currentMat = "";
				while ((currentLine = reader.readLine()) != null) {
					splitted_line = currentLine.split(" ");
					if (splitted_line.length == 0) continue;
					switch (splitted_line[0]) {
					case "newmtl":
						if (splitted_line.length != 2) {
							logger.logMessage("Error adding newmtl");
							continue;
						}
						currentMat = splitted_line[1];
						parent_obj.materials.add(new Material(currentMat));
						break;
					case "Ka":
					case "Kd":
					case "Ks":
						if (parent_obj.materials.size() == 0 || currentMat.length() == 0) {
							logger.logMessage("Error setting color " + splitted_line[0] + ": no current material");
							continue;
						}
						// Three or four numbers are accepted, and alpha stays 1 unless a fourth is
						// given, so "Kd 1 0 0" yields (1, 0, 0, 1).
						if (splitted_line.length != 4 && splitted_line.length != 5) {
							logger.logMessage("Error parsing color " + splitted_line[0]);
							continue;
						}
						FloatQuad new_color = new FloatQuad();
						new_color.setFourth(1f);
						try {
							new_color.setFirst(Float.parseFloat(splitted_line[1]));
							new_color.setSecond(Float.parseFloat(splitted_line[2]));
							new_color.setThird(Float.parseFloat(splitted_line[3]));
							if (splitted_line.length == 5) new_color.setFourth(Float.parseFloat(splitted_line[4]));
						} catch (NumberFormatException e)
						{
							logger.logMessage("Could not parse " + splitted_line[0] + ": " + e);
							continue;
						}
						// Each of Ka, Kd and Ks replaces a whole color on the last material, so a
						// repeated line overwrites the earlier value.
						if (splitted_line[0].equals("Ka")) parent_obj.materials.lastElement().ambientColor = new_color;
						else if (splitted_line[0].equals("Kd")) parent_obj.materials.lastElement().diffuseColor = new_color;
						else parent_obj.materials.lastElement().specularColor = new_color;
						break;
					case "map_Ka":
					case "map_Kd":
					case "map_Ks":
						if (parent_obj.materials.size() == 0 || currentMat.length() == 0) {
							logger.logMessage("Error setting " + splitted_line[0] + ": no current material");
							continue;
						}
						if (splitted_line.length != 2) {
							logger.logMessage("Error parsing " + splitted_line[0]);
							continue;
						}
						// Texture paths are relative to the MTL file's folder; map_Kd goes to the
						// diffuse texture, map_Ka to setBumpTexture and map_Ks to the specular
						// texture.
						if (splitted_line[0].equals("map_Kd"))
							parent_obj.materials.lastElement().setDiffuseTexture(asset_manager, mtllib_path.substring(0, mtllib_path.lastIndexOf('/') + 1)
									+ splitted_line[1]);
						else if (splitted_line[0].equals("map_Ka"))
							parent_obj.materials.lastElement().setBumpTexture(asset_manager, mtllib_path.substring(0, mtllib_path.lastIndexOf('/') + 1)
									+ splitted_line[1]);
						else
							parent_obj.materials.lastElement().setSpecularTexture(asset_manager, mtllib_path.substring(0, mtllib_path.lastIndexOf('/') + 1)
									+ splitted_line[1]);
					}
				}
				reader.close();
				str_reader.close();
				str.close();
			}
			else {
				logger.showToastWhen("Couldn't load MTL file " + mtllib_path, true);
			}
		} catch (IOException e) {
			logger.showToastWhen("Error loading MTL file " + mtllib_path
					+ "\nError message: " + e.getMessage(), true);
			e.printStackTrace();
		}
	}
}
