/*
 * Holds a bitmap until the first bind, which uploads it to a new OpenGL texture with linear
 * filtering and edge clamping, recycles the bitmap and marks the texture loaded; later binds only
 * rebind the stored ID. destroy deletes the texture only when it is loaded and a GL is given. Both
 * paths adjust the shared GLTextureManager.textureCounter so that it follows the number of
 * uploaded textures.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class GLTexture {
    protected Bitmap bitmap;

    protected int width;
    protected int height;

    protected int textureID;
    protected boolean loaded;

    protected GLTexture(){
    }

    public GLTexture(Bitmap bitmap){
        this.bitmap = bitmap;

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        loaded = false;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public void destroy(GL10 gl){
        // With a null GL nothing happens: loaded stays true and the counter is not decremented.
        if(loaded && gl!=null){
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glDeleteTextures(1, new int[]{textureID}, 0);
            loaded = false;
            GLTextureManager.textureCounter--;
        }
    }

    public void bind(GL10 gl){
        if(!loaded){
            int[] textureIDs = new int[1];
            // Generate texture.
            gl.glGenTextures(1, textureIDs, 0);
            textureID = textureIDs[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

            // Set filtering.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            // Set wrapping mode.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            // Load the bitmap.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
            // After upload the pixels exist only in the GL texture, so this object cannot upload
            // them again itself.
            bitmap.recycle();
            bitmap = null;
            loaded = true;

            GLTextureManager.textureCounter++;
        }else{
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        }
    }
}
