/*
 * Records 2D draw commands as a list of batches and replays them through GL10 fixed-function
 * calls. Quads and triangles first go as triangle lists into the GLPaintBuffer. endDraw turns the
 * pending triangles into one AtomicPaint whenever the texture or color changes, and before lines,
 * merges or drawing, so each atom has a single texture and its color sits at the same index in
 * atomicColors. draw sets the viewport and matrix from translation, scale and clip, then issues
 * one glDrawArrays per atom, skipping texture and color changes already recorded in GLGraphics'
 * static fields. destroy releases only the buffers of atoms this paint created.
 */
package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLPaint {

  /**
   * One draw call: vertexCount 2D short vertices drawn as triangles, or as a line strip when
   * isLines is set. A null texture means untextured, and texturePointer is then unused. owner is
   * the paint whose destroy releases the buffers.
   */
  protected static class AtomicPaint {
    public GLTexture texture;
    public GLFloatBuffer texturePointer;
    public GLShortBuffer vertexPointer;
    public int vertexCount;
    public GLPaint owner;
    public boolean isLines;
  }

  protected List<AtomicPaint> atomics;
  /**
   * Color per atom, kept parallel to atomics by index; it may be longer than the list, and entries
   * past atomics.size() are ignored.
   */
  protected int[] atomicColors;

  protected float transX;
  protected float transY;
  protected float scale;
  protected GLRectangle clip;
  /**
   * A second offset added to transX/transY in draw; clone copies neither it nor owner.
   */
  protected float transX2;
  protected float transY2;

  protected GLGraphics owner;
  protected GLPaintBuffer paintBuffer;

  /**
   * Texture and ARGB color of the quads pending in paintBuffer; after a flush they are null and -1
   * (opaque white, see setColorTrans). A change to either flushes the pending quads first.
   */
  protected GLTexture currentTexture;
  protected int colorTrans;

  /**
   * Resets pbuffer, discarding whatever parts it held, then uses it for every quad added here
   * until each flush.
   */
  public GLPaint(float tx, float ty, float scale, GLRectangle clip,
      GLPaintBuffer pbuffer) {
    atomics = new ArrayList<AtomicPaint>();
    atomicColors = new int[10];
    colorTrans = -1;
    this.paintBuffer = pbuffer;
    pbuffer.reset();
    this.transX = tx;
    this.transY = ty;
    this.scale = scale;
    this.clip = clip;
  }

  // CLONE
  protected GLPaint() {}

  /**
   * Flushes first, then copies the atom list and color array, so atoms added to this paint later
   * are not in the copy. The copy has no paint buffer, so its endDraw does nothing. It owns none
   * of the atoms, so its destroy releases no buffers.
   */
  public GLPaint clone() {
    endDraw();
    GLPaint paint = new GLPaint();
    paint.atomics = new ArrayList<AtomicPaint>(this.atomics);
    paint.atomicColors = this.atomicColors.clone();
    paint.transX = this.transX;
    paint.transY = this.transY;
    paint.scale = this.scale;
    paint.clip = this.clip;
    return paint;
  }

  public void setTranslateX(float value) {
    this.transX = value;
  }

  public void setTranslateY(float value) {
    this.transY = value;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public void setClip(GLRectangle clip) {
    this.clip = clip;
  }

  public void setTranslateX2(float value) {
    this.transX2 = value;
  }

  public void setTranslateY2(float value) {
    this.transY2 = value;
  }

  public float getTranslateX() {
    return this.transX;
  }

  public float getTranslateY() {
    return this.transY;
  }

  public float getScale() {
    return this.scale;
  }

  public GLRectangle getClip() {
    return this.clip;
  }

  public GLGraphics getOwner() {
    return this.owner;
  }

  public void setOwner(GLGraphics owner) {
    this.owner = owner;
  }

  public void clear() {
    // Pending quads are flushed into an atom, so destroy releases them with the rest.
    endDraw();
    this.destroy();
    currentTexture = null;
    colorTrans = -1;
  }

  public boolean isEmpty() {
    // Quads still pending in the buffer count as content, not only flushed atoms. A clone has no
    // buffer.
    return this.atomics.size() == 0 && (this.paintBuffer == null || this.paintBuffer.partCount == 0);
  }

  public void addDraw(GLTextureWrapper texture, int index,
      int trans, int destx, int desty, int colorTrans) {
    addDraw(texture, index,	trans, destx, desty, -1, -1, colorTrans);
  }

  public void addDraw(GLTextureWrapper texture, int index,
      int trans, int destx, int desty, int destw, int desth, int colorTrans) {
    // A quad joins the pending batch only if it shares its texture (compared by reference) and its
    // color.
    if (texture.texture != currentTexture || colorTrans != this.colorTrans) {
      endDraw();
      currentTexture = texture.texture;
      this.colorTrans = colorTrans;
    }
    // idx is the first free slot; slice(2) reserves two triangles (12 entries in each array),
    // which getAreaParam and addRectVertex then fill from idx.
    int idx = paintBuffer.getPosition();
    paintBuffer.slice(2);
    texture.getAreaParam(index, trans, paintBuffer.textureCoords, idx);
    // A width or height of -1 means the size of the texture area itself.
    int srcw = destw == -1 ? texture.getAreaWidth(index) : destw;
    int srch = desth == -1 ? texture.getAreaHeight(index) : desth;
    // Transforms 4 and above are laid out with width and height swapped.
    addRectVertex(srcw, srch, destx, desty, trans >= 4, idx);
  }

  /**
   * Corners are written as given, without the y negation of addRectVertex, as triangles (1,2,3)
   * and (2,3,4), so corners 1 and 4 are the opposite ones.
   */
  public void addDraw(GLTextureWrapper texture, int index,
      int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int colorTrans) {
    if (texture.texture != currentTexture || colorTrans != this.colorTrans) {
      endDraw();
      currentTexture = texture.texture;
      this.colorTrans = colorTrans;
    }
    int idx = paintBuffer.getPosition();
    paintBuffer.slice(2);
    texture.getAreaParam(index, 0, paintBuffer.textureCoords, idx);
    short[] vertex = paintBuffer.vertex;
    vertex[idx++] = (short)x1; vertex[idx++] = (short)y1;
    vertex[idx++] = (short)x2; vertex[idx++] = (short)y2;
    vertex[idx++] = (short)x3; vertex[idx++] = (short)y3;
    vertex[idx++] = (short)x2; vertex[idx++] = (short)y2;
    vertex[idx++] = (short)x3; vertex[idx++] = (short)y3;
    vertex[idx++] = (short)x4; vertex[idx++] = (short)y4;
  }

  public void addDrawRotate(GLTextureWrapper texture, int index,
      int anchorx, int anchory, int angle,
      int destx, int desty, int colorTrans) {
    if (texture.texture != currentTexture || colorTrans != this.colorTrans) {
      endDraw();
      currentTexture = texture.texture;
      this.colorTrans = colorTrans;
    }
    int idx = paintBuffer.getPosition();
    paintBuffer.slice(2);
    texture.getAreaParam(index, 0, paintBuffer.textureCoords, idx);
    int w = texture.getAreaWidth(index), h = texture.getAreaHeight(index);
    // Converts degrees to radians and rotates each corner about (destx+anchorx, desty+anchory):
    // corner 1 is local (0,h), 2 is (w,h), 3 is (0,0), 4 is (w,0). At angle 0, cos is 1 and sin is
    // 0, so vertex 1 is (destx, desty+h), the same as addRectVertex's first vertex once y is
    // negated.
    double rad = angle / 180.0 * Math.PI;
    double cos = Math.cos(rad), sin = Math.sin(rad);
    double vx1, vy1, vx2, vy2, vx3, vy3, vx4, vy4, diffx, diffy;
    diffx = (double)destx + anchorx;
    diffy = (double)desty + anchory;
    vx1 = diffx - anchorx * cos - (h - anchory) * sin;
    vy1 = diffy + (h - anchory) * cos - anchorx * sin;
    vx2 = diffx + (w - anchorx) * cos - (h - anchory) * sin;
    vy2 = diffy + (h - anchory) * cos + (w - anchorx) * sin;
    vx3 = diffx - anchorx * cos - (0 - anchory) * sin;
    vy3 = diffy + (0 - anchory) * cos - anchorx * sin;
    vx4 = diffx + (w - anchorx) * cos - (0 - anchory) * sin;
    vy4 = diffy + (0 - anchory) * cos + (w - anchorx) * sin;

    // y is negated as in addRectVertex; the cast to short truncates toward zero rather than
    // rounding.
    short[] vertex = paintBuffer.vertex;
    vertex[idx++] = (short)vx1; vertex[idx++] = (short)-vy1;
    vertex[idx++] = (short)vx2; vertex[idx++] = (short)-vy2;
    vertex[idx++] = (short)vx3; vertex[idx++] = (short)-vy3;
    vertex[idx++] = (short)vx2; vertex[idx++] = (short)-vy2;
    vertex[idx++] = (short)vx3; vertex[idx++] = (short)-vy3;
    vertex[idx++] = (short)vx4; vertex[idx++] = (short)-vy4;
  }

  /**
   * Untextured triangles: each triangle is six shorts (three x,y pairs), so len/6 parts are
   * reserved and len is expected to be a multiple of 6.
   */
  public void addDraw(short[] vert, int off, int len, int colorTrans) {
    if (this.currentTexture != null || colorTrans != this.colorTrans) {
      endDraw();
      currentTexture = null;
      this.colorTrans = colorTrans;
    }
    int idx = paintBuffer.getPosition();
    paintBuffer.slice(len / 6);
    System.arraycopy(vert, off, paintBuffer.vertex, idx, len);
  }

  /**
   * Lines never join the pending buffer. They become their own atom with a newly allocated vertex
   * buffer, len/2 vertices drawn as one connected strip, owned and later released by this paint.
   */
  public void drawLines(short[] vert, int off, int len, int colorTrans) {
    endDraw();
    AtomicPaint paint = new AtomicPaint();
    paint.owner = this;
    paint.texture = null;
    paint.vertexCount = len / 2;
    paint.vertexPointer = wrap(vert, off, len);
    paint.isLines = true;
    addAtom(paint, colorTrans);
  }

  /**
   * Atoms arrive one at a time, so a single doubling of the color array always makes room for the
   * new index.
   */
  protected void addAtom(AtomicPaint newAtom, int color) {
    atomics.add(newAtom);
    if (atomics.size() > atomicColors.length) {
      int[] newArray = new int[atomicColors.length * 2];
      System.arraycopy(atomicColors, 0, newArray, 0, atomicColors.length);
      atomicColors = newArray;
    }
    atomicColors[atomics.size() - 1] = color;
  }

  /**
   * A clone has no buffer, so nothing is pending. Each part is a triangle, so vertexCount =
   * partCount * 3; for example 5 quads make 10 parts and 30 vertices.
   */
  protected void endDraw() {
    if (paintBuffer == null) return;
    if (paintBuffer.partCount > 0) {
      AtomicPaint paint = new AtomicPaint();
      paint.owner = this;
      paint.texture = currentTexture;
      paint.vertexCount = paintBuffer.partCount * 3;
      if (currentTexture != null) {
        // Texture coordinates are wrapped only for textured batches, because draw reads them only
        // when the atom has a texture.
        paint.texturePointer = paintBuffer.getTexCoordBuffer();
      }
      paint.vertexPointer = paintBuffer.getVertexBuffer();
      paint.isLines = false;
      addAtom(paint, colorTrans);
      // Clearing the pending state makes the next add start a fresh batch, and reset lets the next
      // quads be written from index 0 of the arrays.
      currentTexture = null;
      colorTrans = -1;
      paintBuffer.reset();
    }
  }

  /**
   * Appends another paint's atoms after flushing both. The atoms keep paint as their owner, so
   * this paint's destroy does not release them, while paint's destroy releases buffers this list
   * still holds.
   */
  public void addDraw(GLPaint paint) {
    this.endDraw();
    paint.endDraw();

    if (atomics.size() + paint.atomics.size() > atomicColors.length) {
      // Grows in one step to at least the combined count; for example 10 slots with 8 atoms here
      // and 15 incoming gives max(20, 23) = 23.
      int[] newArray = new int[Math.max(atomicColors.length * 2,
          atomics.size() + paint.atomics.size())];
      System.arraycopy(atomicColors, 0, newArray, 0, atomicColors.length);
      atomicColors = newArray;
    }
    System.arraycopy(paint.atomicColors, 0, atomicColors, atomics.size(),
        paint.atomics.size());
    atomics.addAll(paint.atomics);
  }

  /**
   * The same merge, but every appended atom gets the single given color instead of its own.
   */
  public void addDraw(GLPaint paint, int color) {
    this.endDraw();
    paint.endDraw();

    if (atomics.size() + paint.atomics.size() > atomicColors.length) {
      int[] newArray = new int[Math.max(atomicColors.length * 2,
          atomics.size() + paint.atomics.size())];
      System.arraycopy(atomicColors, 0, newArray, 0, atomicColors.length);
      atomicColors = newArray;
    }
    Arrays.fill(atomicColors, atomics.size(), atomics.size() + paint.atomics.size(), color);
    atomics.addAll(paint.atomics);
  }

  /**
   * Appends one atom as it stands and keeps its owner; the flush keeps pending quads ahead of it
   * in drawing order.
   */
  public void addDraw(AtomicPaint paint, int color) {
    this.endDraw();
    if (atomics.size() + 1 > atomicColors.length) {
      int[] newArray = new int[atomicColors.length * 2];
      System.arraycopy(atomicColors, 0, newArray, 0, atomicColors.length);
      atomicColors = newArray;
    }
    atomicColors[atomics.size()] = color;
    atomics.add(paint);
  }

  /**
   * Writes an axis-aligned rectangle as two triangles with y negated. For destx 10, desty 20, srcw
   * 30, srch 40 unrotated the result is (10,-60), (40,-60), (10,-20), then (40,-60), (10,-20),
   * (40,-20). When rotated, srcw spans y and srch spans x, in a different corner order.
   */
  protected void addRectVertex(int srcw, int srch, int destx, int desty, boolean rotate, int idx) {
    desty = -desty;
    short[] vertex = paintBuffer.vertex;
    if (!rotate) {
      vertex[idx++] = (short)destx; vertex[idx++] = (short)(desty - srch);
      vertex[idx++] = (short)(destx + srcw); vertex[idx++] = (short)(desty - srch);
      vertex[idx++] = (short)destx; vertex[idx++] = (short)desty;

      vertex[idx++] = (short)(destx + srcw); vertex[idx++] = (short)(desty - srch);
      vertex[idx++] = (short)destx; vertex[idx++] = (short)desty;
      vertex[idx++] = (short)(destx + srcw); vertex[idx++] = (short)desty;
    } else {
      vertex[idx++] = (short)destx; vertex[idx++] = (short)desty;
      vertex[idx++] = (short)destx; vertex[idx++] = (short)(desty - srcw);
      vertex[idx++] = (short)(destx + srch); vertex[idx++] = (short)desty;

      vertex[idx++] = (short)destx; vertex[idx++] = (short)(desty - srcw);
      vertex[idx++] = (short)(destx + srch); vertex[idx++] = (short)desty;
      vertex[idx++] = (short)(destx + srch); vertex[idx++] = (short)(desty - srcw);
    }
  }

  /**
   * Allocates a len-sized buffer from GLBufferManager and fills it from buf starting at off; such
   * buffers are given back through GLBufferManager.release, as destroy does.
   */
  public static GLFloatBuffer wrap(int[] buf, int off, int len) {
    GLFloatBuffer bb = GLBufferManager.allocFloatBuffer(len);
    bb.put(buf, off, len);
    bb.reset();
    return bb;
  }

  public static GLShortBuffer wrap(short[] buf, int off, int len) {
    GLShortBuffer bb = GLBufferManager.allocShortBuffer(len);
    bb.put(buf, off, len);
    bb.reset();
    return bb;
  }

  public void draw(GL10 gl) {
    this.endDraw();

    // New clip mode keeps the matrix and viewport left by the previous paint when scale, clip (by
    // reference) and total translation all match the values cached in GLGraphics.
    if (GLGraphics.newClipMode) {
      float tx = this.transX + transX2;
      float ty = this.transY + transY2;
      if (this.scale != GLGraphics.paintScale || this.clip != GLGraphics.paintClip ||
          tx != GLGraphics.paintTransX || ty != GLGraphics.paintTransY) {
        gl.glLoadIdentity();
        if (this.clip == null) {
          gl.glViewport(0, 0, GLGraphics.screenWidth, GLGraphics.screenHeight);
          gl.glScalef(this.scale, this.scale, 1.0f);
          gl.glTranslatef(tx, -ty, 0.0f);
        } else {
          // The GL viewport origin is bottom-left, so y is measured from the bottom: screenHeight
          // 480, clip (10,20,100,50) and scale 2 give viewport (20, 340, 200, 100).
          gl.glViewport(
              (int)(this.clip.x * this.scale),
              (int)(GLGraphics.screenHeight - this.clip.y * this.scale -
                  this.clip.height * this.scale),
              (int)(this.clip.width * this.scale),
              (int)(this.clip.height * this.scale));
          gl.glScalef((float)GLGraphics.screenWidth / this.clip.width,
              (float)GLGraphics.screenHeight / this.clip.height, 1.0f);
          gl.glTranslatef(-(-tx + this.clip.x), -ty + this.clip.y, 0.0f);
        }
        GLGraphics.paintScale = this.scale;
        GLGraphics.paintClip = this.clip;
        GLGraphics.paintTransX = tx;
        GLGraphics.paintTransY = ty;
      }
    } else {
      // Old mode loads identity every time, so scale and translation are always reapplied; only
      // the viewport is skipped when scale and clip match.
      gl.glLoadIdentity();
      if (this.scale != GLGraphics.paintScale || this.clip != GLGraphics.paintClip) {
        if (this.clip == null) {
          gl.glViewport(0, 0, GLGraphics.screenWidth, GLGraphics.screenHeight);
          // Maps to normalized device coordinates. With screenWidth 480, scale 1 and no
          // translation, diffx is 240, so x = 0 becomes (0 - 240) * 2 / 480 = -1, the left edge.
          // With screenHeight 800, y = 0 becomes +1 (top) and a negated desty of 800 becomes -1
          // (bottom).
          gl.glScalef(this.scale * 2 / GLGraphics.screenWidth, this.scale * 2 / GLGraphics.screenHeight, 1.0f);
          float diffx = GLGraphics.screenWidth / 2.0f - transX - transX2;
          float diffy = GLGraphics.screenHeight / 2.0f - transY - transY2;
          gl.glTranslatef(-diffx / this.scale, diffy / this.scale, 0.0f);
        } else {
          gl.glViewport(this.clip.x, GLGraphics.screenHeight - this.clip.y - this.clip.height,
              this.clip.width, this.clip.height);
          gl.glScalef(this.scale * 2 / this.clip.width, this.scale * 2 / this.clip.height, 1.0f);
          float diffx = this.clip.x + this.clip.width / 2.0f - transX - transX2;
          float diffy = this.clip.y + this.clip.height / 2.0f - transY - transY2;
          gl.glTranslatef(-diffx / this.scale, diffy / this.scale, 0.0f);
        }
      } else {
        // The viewport stands, but the identity loaded above drops the scale, so it is set again.
        if (this.clip == null) {
          gl.glScalef(this.scale * 2 / GLGraphics.screenWidth, this.scale * 2 / GLGraphics.screenHeight, 1.0f);
          float diffx = GLGraphics.screenWidth / 2.0f - transX - transX2;
          float diffy = GLGraphics.screenHeight / 2.0f - transY - transY2;
          gl.glTranslatef(-diffx / this.scale, diffy / this.scale, 0.0f);
        } else {
          gl.glScalef(this.scale * 2 / this.clip.width, this.scale * 2 / this.clip.height, 1.0f);
          float diffx = this.clip.x + this.clip.width / 2.0f - transX - transX2;
          float diffy = this.clip.y + this.clip.height / 2.0f - transY - transY2;
          gl.glTranslatef(-diffx / this.scale, diffy / this.scale, 0.0f);
        }
      }
    }

    // Texture binding and color setting are skipped when GLGraphics already holds those values
    // from an earlier atom or paint; a null texture turns texturing off.
    for (int i = 0, size = atomics.size(); i < size; i++) {
      AtomicPaint paint = atomics.get(i);
      if (paint.texture != GLGraphics.paintTexture) {
        GLGraphics.paintTexture = paint.texture;
        if (GLGraphics.paintTexture != null) {
          gl.glEnable(GL10.GL_TEXTURE_2D);
          GLGraphics.paintTexture.bind(gl);
        } else {
          gl.glDisable(GL10.GL_TEXTURE_2D);
        }
      }
      if (this.atomicColors[i] != GLGraphics.paintColor) {
        GLGraphics.paintColor = this.atomicColors[i];
        this.setColorTrans(gl, GLGraphics.paintColor);
      }
      if (GLGraphics.paintTexture != null) {
        // Texture coordinates are pointed at only for textured atoms; lines and untextured
        // triangles have none.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, paint.texturePointer.getBuffer());
      }
      gl.glVertexPointer(2, GL10.GL_SHORT, 0, paint.vertexPointer.getBuffer());
      if (!paint.isLines)
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, paint.vertexCount);
      else
        gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, paint.vertexCount);
    }
  }

  /**
   * Unpacks ARGB: 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255 ≈ 0.5, while -1 gives
   * opaque white.
   */
  private void setColorTrans(GL10 gl, int colorTrans) {
    gl.glColor4f(((colorTrans >> 16) & 0xFF) / 255f,
        ((colorTrans >> 8) & 0xFF) / 255f,
        (colorTrans & 0xFF) / 255f,
        ((colorTrans >> 24) & 0xFF) / 255f);
  }

  /**
   * Releases only the buffers of atoms this paint made itself; merged atoms stay with their
   * owners. atomicColors is left as is, since entries past the list size are ignored, and pending
   * quads are not flushed here.
   */
  public void destroy() {
    for (int i = 0, size = atomics.size(); i < size; i++) {
      AtomicPaint paint = atomics.get(i);
      if (paint.owner == this) {
        if (paint.texturePointer != null)
          GLBufferManager.release(paint.texturePointer);
        GLBufferManager.release(paint.vertexPointer);
      }
    }
    atomics.clear();
  }

}
