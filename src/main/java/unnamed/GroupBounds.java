/*
 * Computes the 2D bounding box of one render group of a mesh, over either vertex positions (x and
 * y only) or texture coordinates. selectGroup must be called first to pick the group by its index
 * in the mesh's group list. vertexBounds and uvBounds then scan just that group's slice of the
 * matching buffer. Each method fills and returns the same Box2 object on every call, so a later
 * call overwrites an earlier result.
 */
package unnamed;

/**
 * Class used to calculate Vertex bounds of a RenderGroup
 */
public class GroupBounds
{
	private RenderGroup group;
	private Mesh model = null;
	private Box2 vertexBox = new Box2(), uvBox = new Box2();
	public GroupBounds() {}
	public GroupBounds(Mesh the_model)
	{
		model = the_model;
	}
	public void selectGroup(int index)
	{
		group = model.groups.get(index);
	}
	/**
		* Calculates group's vertices bounds
	 * @return The Box2 describing coordinates bounds
	 */
	public Box2 vertexBounds()
	{
		// first and count are in vertices and each position takes three floats, so for first 2 and
		// count 4 the scan covers floats 6 up to 18.
		int i_begin = group.first * 3;
		int i_end = group.count * 3 + i_begin;
		vertexBox.set(model.vertexBuffer.get(i_begin), model.vertexBuffer.get(i_begin + 1), 0, 0);
		float val_x, val_y;
		for (int counter = i_begin + 3; counter < i_end; counter += 3)
		{
			val_x = model.vertexBuffer.get(counter);
			val_y = model.vertexBuffer.get(counter+1);
			if (val_x < vertexBox.getLeft()) vertexBox.setLeft(val_x);
			else if (val_x > vertexBox.getRight()) vertexBox.setRight(val_x);
			if (val_y < vertexBox.getBottom()) vertexBox.setBottom(val_y);
			else if (val_y > vertexBox.getTop()) vertexBox.setTop(val_y);
		}
		vertexBox.updateSize();
		return vertexBox;
	}
	public Box2 uvBounds()
	{
		int i_begin = group.first * 2;
		int i_end = group.count * 2 + i_begin;
		uvBox.set(model.uvBuffer.get(i_begin), model.uvBuffer.get(i_begin + 1), 0, 0);
		float val_x, val_y;
		for (int counter = i_begin + 2; counter < i_end; counter += 2)
		{
			val_x = model.uvBuffer.get(counter);
			val_y = model.uvBuffer.get(counter+1);
			if (val_x < uvBox.getLeft()) uvBox.setLeft(val_x);
			else if (val_x > uvBox.getRight()) uvBox.setRight(val_x);
			if (val_y < uvBox.getBottom()) uvBox.setBottom(val_y);
			else if (val_y > uvBox.getTop()) uvBox.setTop(val_y);
		}
		uvBox.updateSize();
		return uvBox;
	}
}
