package com.tordetix.android.opengl;

/**
 * Rectangle with integer coordinates, used by the OpenGL renderer.
 */
public class GLRectangle
{
    /*
     ***********************************************************************
     * Fields
     ***********************************************************************
     */

    /**
     * The x-coordinate of this rectangle's upper-left corner.
     */
    public int x;

    /**
     * The y-coordinate of this rectangle's upper-left corner.
     */
    public int y;

    /**
     * The width of this rectangle, in pixels.
     */
    public int width;

    /**
     * The height of this rectangle, in pixels.
     */
    public int height;

    /*
     ***********************************************************************
     * Constructors
     ***********************************************************************
     */

    public GLRectangle(int x, int y, int width, int height){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Grows this rectangle in place to the bounding box of both. An empty or negative-size r is
     * not skipped, so its corner still stretches the box. Example: {0,0,10,10} add {5,5,10,10}
     * gives {0,0,15,15}.
     */
    public void add(GLRectangle r) {
        int tx1 = this.x;
        int ty1 = this.y;
        int tx2 = this.x + this.width;
        int ty2 = this.y + this.height;

        int rx1 = r.x;
        int ry1 = r.y;
        int rx2 = r.x + r.width;
        int ry2 = r.y + r.height;

        if (tx1 > rx1) tx1 = rx1;
        if (ty1 > ry1) ty1 = ry1;
        if (tx2 < rx2) tx2 = rx2;
        if (ty2 < ry2) ty2 = ry2;

        this.x = tx1;
        this.y = ty1;
        this.width = tx2 - tx1;
        this.height = ty2 - ty1;
    }

    /**
     * Checks whether or not this <code>Rectangle</code> contains the
     * point at the specified location {@code (x,y)}.
     *
     * @param x the specified X coordinate
     * @param y the specified Y coordinate
     * @return <code>true</code> if the point {@code (x,y)} is inside this
     * <code>Rectangle</code>;
     * <code>false</code> otherwise.
     */
    public boolean contains(int x, int y) {
        int cx = this.x;
        int cy = this.y;
        if (x < cx || y < cy) {
            return false;
        }
        // Right and bottom edges are exclusive. For {0,0,10,10}, (9,9) is inside and (10,10) is
        // not. A width or height of zero or less never contains any point.
        return (x - cx < this.width) && (y - cy < this.height);
    }

    /**
     * Checks whether or not this <code>Rectangle</code> entirely contains
     * the rectangle at the specified location {@code (X,Y)} with the
     * specified dimensions {@code (W,H)}.
     *
     * @param X the specified X coordinate
     * @param Y the specified Y coordinate
     * @param W the width of the <code>Rectangle</code>
     * @param H the height of the <code>Rectangle</code>
     * @return <code>true</code> if the <code>Rectangle</code> specified by
     * {@code (X,Y,W,H)}
     * is entirely enclosed inside this <code>Rectangle</code>;
     * <code>false</code> otherwise.
     */
    public boolean contains(int X, int Y, int W, int H) {
        int cx = this.x;
        int cy = this.y;
        if (X < cx || Y < cy) {
            return false;
        }
        // Touching edges still count as enclosed, so a rectangle ending exactly at this one's
        // right edge passes. W and H are not checked for sign.
        return (X + W <= cx + this.width) && (Y + H <= cy + this.height);
    }

    /**
     * Checks whether the <code>GLRectangle</code> is inside
     * the <code>GLRectangle</code>.
     *
     * @param r the specified <code>GLRectangle</code>
     * @return <code>true</code> if the <code>GLRectangle</code>
     * is inside the <code>GLRectangle</code>;
     * <code>false</code> otherwise.
     */
    public boolean contains(GLRectangle r) {
        return contains(r.x, r.y, r.width, r.height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof GLRectangle) {
            GLRectangle r = (GLRectangle) obj;
            return ((r.x == this.x) &&
                    (r.y == this.y) &&
                    (r.width == this.width) &&
                    (r.height == this.height));
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal rectangles hash alike. Because XOR ignores
        // order, {1,2,3,4} and {2,1,4,3} collide.
        return (x ^ y ^ width ^ height);
    }

    /**
     * Intersects this <code>Rectangle</code> with the specified
     * <code>Rectangle</code> and stores the result in this object.
     * If they do not overlap on an axis, the position and size on
     * that axis become zero.
     *
     * @param r the second specified source <code>Rectangle</code>
     */
    public void intersect(GLRectangle r) {
        // Intersecting with itself changes nothing, so this returns early.
        if (this == r) return;
        int tx1 = this.x;
        int ty1 = this.y;
        int rx1 = r.x;
        int ry1 = r.y;

        int tx2 = tx1 + this.width;
        int ty2 = ty1 + this.height;
        int rx2 = rx1 + r.width;
        int ry2 = ry1 + r.height;

        if (tx1 < rx1) tx1 = rx1;
        if (ty1 < ry1) ty1 = ry1;
        if (tx2 > rx2) tx2 = rx2;
        if (ty2 > ry2) ty2 = ry2;
        // With no horizontal overlap, x and width both become 0. Example: {0,0,10,10} with
        // {20,0,5,10} gives x=0, width=0. Rectangles that only touch (tx2 == tx1) keep that x with
        // width 0.
        if (tx2 < tx1) {  // no overlap horizontally
            tx1=tx2=0;
        }
        if (ty2 < ty1) {  // no overlap vertically
            ty1=ty2=0;
        }
        this.x = tx1;
        this.y = ty1;
        this.width = tx2 - tx1;
        this.height = ty2 - ty1;
    }

    /**
     * Same result as intersect, but both operands stay unchanged and a new rectangle is returned.
     * Passing this gives a copy.
     */
    public GLRectangle intersection(GLRectangle r) {
        if (this == r) return new GLRectangle(this.x, this.y, this.width, this.height);
        int tx1 = this.x;
        int ty1 = this.y;
        int rx1 = r.x;
        int ry1 = r.y;

        int tx2 = tx1 + this.width;
        int ty2 = ty1 + this.height;
        int rx2 = rx1 + r.width;
        int ry2 = ry1 + r.height;

        if (tx1 < rx1) tx1 = rx1;
        if (ty1 < ry1) ty1 = ry1;
        if (tx2 > rx2) tx2 = rx2;
        if (ty2 > ry2) ty2 = ry2;
        if (tx2 < tx1) {  // no overlap horizontally
            tx1=tx2=0;
        }
        if (ty2 < ty1) {  // no overlap vertically
            ty1=ty2=0;
        }

        return new GLRectangle(tx1, ty1, tx2 - tx1, ty2 - ty1);
    }

    /**
     * Determines whether <code>GLRectangle</code> specified by the
     * {@code (x,y,w,h)} arguments intersects the
     * <code>GLRectangle</code>, i.e. if the two
     * rectangles have a non-empty intersection.
     *
     * @param x the specified X coordinate
     * @param y the specified Y coordinate
     * @param w the width of the <code>GLRectangle</code>
     * @param h the height of the <code>GLRectangle</code>
     * @return <code>true</code> if the specified <code>GLRectangle</code>
     * intersects
     * the <code>GLRectangle</code>; <code>false</code> otherwise.
     */
    public boolean intersects(int x, int y, int w, int h) {
        int tx = this.x;
        int ty = this.y;
        // Strict comparisons mean rectangles sharing only an edge do not intersect.
        return (x < this.width + tx) &&
                (y < this.height + ty) &&
                (x + w > tx) &&
                (y + h > ty);
    }

    /**
     * Determines whether or not the specified <code>GLRectangle</code>
     * intersects the <code>GLRectangle</code>.
     *
     * @param r the specified <code>GLRectangle</code>
     * @return <code>true</code> if the specified <code>GLRectangle</code>
     * and the <code>GLRectangle</code>
     * intersect each other; <code>false</code> otherwise.
     */
    public boolean intersects(GLRectangle r) {
        // A rectangle always intersects itself here, even when empty. Called with its own fields
        // through the four-int form, an empty one would return false.
        return (r == this) || intersects(r.x, r.y, r.width, r.height);
    }

    /**
     * Returns true if this Rectangle has zero width or height, or if width or height is negative.
     */
    public boolean isEmpty() {
        return (width <= 0) || (height <= 0);
    }

    /**
     * Returns a <code>String</code> representing this
     * <code>Rectangle</code> object's position and size.
     *
     * @return a <code>String</code> representing this <code>Rectangle</code>.
     */
    @Override
    public String toString() {
        return "Rectangle {" + x + ", " + y + ", " + width + ", " + height + "}";
    }

    /**
     * Returns a new <code>GLRectangle</code> that is the smallest
     * rectangle containing both this <code>GLRectangle</code> and the
     * specified one.
     *
     * @param r the second specified source <code>GLRectangle</code>
     */
    public GLRectangle union(GLRectangle r) {
        // Same bounding box as add, but returned as a new object, and neither operand changes.
        // Empty rectangles are included too.
        int x1 = this.x < r.x ? this.x : r.x;
        int y1 = this.y < r.y ? this.y : r.y;
        int x2 = this.x + this.width;
        int rx2 = r.x + r.width;
        if(x2<=rx2){
            x2 = rx2;
        }
        int y2 = this.y + this.height;
        int ry2 = r.y + r.height;
        if(y2<=ry2) y2 = ry2;
        return new GLRectangle(x1, y1, x2 - x1, y2 - y1);
    }
}
