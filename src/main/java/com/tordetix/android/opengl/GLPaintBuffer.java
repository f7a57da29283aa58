/*
 * Growable staging arrays that hold triangles before they are wrapped into GL buffers. Each part
 * is one triangle taking six entries (three x,y pairs) in textureCoords and in vertex, at matching
 * indices. Callers read getPosition, reserve parts with slice, then fill from that index; reset
 * discards everything at once.
 */
package com.tordetix.android.opengl;

public class GLPaintBuffer {
  public int[] textureCoords;
  public short[] vertex;
  public int partCount;

  /**
   * The argument is the starting capacity in triangles; the field counts used parts and starts at
   * zero.
   */
  public GLPaintBuffer(int partCount) {
    this.textureCoords = new int[partCount * 6];
    this.vertex = new short[partCount * 6];
    this.partCount = 0;
  }

  public final void slice(int partCount) {
    // Both arrays grow together to one length; for example capacity 24 with 3 parts held and
    // slice(2) needs 30, giving max(48, 30) = 48.
    if ((this.partCount + partCount) * 6 > this.textureCoords.length) {
      int newLength = Math.max(this.textureCoords.length * 2, (this.partCount + partCount) * 6);
      int[] newArray = new int[newLength];
      System.arraycopy(this.textureCoords, 0, newArray, 0, this.textureCoords.length);
      this.textureCoords = newArray;
      short[] newArray2 = new short[newLength];
      System.arraycopy(this.vertex, 0, newArray2, 0, this.vertex.length);
      this.vertex = newArray2;
    }
    this.partCount += partCount;
  }

  public int getPosition() {
    return partCount * 6;
  }

  public GLFloatBuffer getTexCoordBuffer() {
    return GLPaint.wrap(textureCoords, 0, partCount * 6);
  }

  public GLShortBuffer getVertexBuffer() {
    return GLPaint.wrap(vertex, 0, partCount * 6);
  }

  public void reset() {
    partCount = 0;
  }
}
