/*
 * Holds an axis-aligned rectangle as four edges plus a stored width and height, with y growing
 * from bottom to top. set keeps all six fields consistent, but each single-edge setter changes one
 * edge only, so width and height stay stale until updateSize recomputes them.
 */
package unnamed;

public class Box2 {

    private float left = 0, right = 0, top = 0, bottom = 0;
    private float width = 0, height = 0;

    public float getWidth(){

        return width;
    }

    public float getHeight(){

        return height;
    }

    public float getLeft() {

        return left;
    }

    public float getRight() {

        return right;
    }

    public float getTop() {

        return top;
    }

    public float getBottom() {

        return bottom;
    }

    public void set(float x, float y, float w, float h){

        width = w;
        height = h;

        left = x;
        bottom = y;
        right = left + width;
        // Right and top are derived from the origin and size; for example, set(1, 2, 3, 4) gives
        // left 1, right 4, bottom 2 and top 6.
        top = bottom + height;
    }

    public void setLeft(float value){

        left = value;
    }

    public void setRight(float value){

        right = value;
    }

    public void setTop(float value){

        top = value;
    }

    public void setBottom(float value){

        bottom = value;
    }

    /**
     * Call this after the edge setters, because getWidth and getHeight return the stored fields,
     * not values computed from the edges.
     */
    public void updateSize(){

        width = right - left;
        height = top - bottom;
    }

    /**
     * With intersect true a point lying on an edge counts as inside; with false only strictly
     * interior points do, so x equal to left fails.
     */
    public boolean contains(float x, float y, boolean intersect) {

        if (intersect){

            return !(x < left || x > right || y < bottom || y > top);

        } else {

            return !(x <= left || x >= right || y <= bottom || y >= top);
        }
    }

    public boolean contains(Vec2 p){

        return contains(p.getX(), p.getY(), true);
    }
}
