/*
 * Keeps static registries of GL textures: named dynamic pools that pack images into shared
 * fixed-size mutable textures, a per-size cache of font textures, and a list of emptied mutable
 * textures for reuse. init must run first because it creates the pool map and sets the cache
 * directory. update records the current GL and binds every pool texture, and clear destroys
 * everything. onContextChanged reloads the pool textures and, when Canvas.useSystemGLSurfaceView
 * is set, uploads images again from the files that registration wrote to the cache directory.
 * Images are keyed by pool name plus an md5 string.
 */
package com.tordetix.android.opengl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;

public class GLTextureManager {
    /**
     * Set by init; cache files are named key + ".cache" inside it.
     */
    protected static File cacheDir;
    /**
     * Last GL passed to update or onContextChanged, stored even when null; clear and the pools'
     * clear destroy textures against it.
     */
    protected static GL10 latestGL;

    /**
     * Pools listed here give their new textures setSmoothScale(false); textures they already hold
     * are not changed.
     */
    protected static Set<String> nonSmoothPools = new HashSet<String>();

    protected static Map<Integer, GLFontTexture> fontTextureCache = new HashMap<Integer, GLFontTexture>();

    /**
     * Emptied or cleared mutable textures waiting to be reused by createMutableTexture.
     */
    protected static List<GLMutableTexture> recycledTexture = new ArrayList<GLMutableTexture>();

    /**
     * Raised and lowered by GLTexture bind and destroy, and reset to 0 on a context change.
     */
    public static int textureCounter = 0;

    public static void init(Context context){
        // Every pool method dereferences dynamicPool, so none of them may run before init.
        dynamicPool = new HashMap<String, DynamicTexturePool>();

        cacheDir = context.getFilesDir();
    }

    public static void update(GL10 gl){
        latestGL = gl;
        if(gl==null)return;

        for(DynamicTexturePool pool : dynamicPool.values()){
            pool.applyAll(gl);
        }
    }

    protected static GLMutableTexture createMutableTexture(int width, int height){
        // Takes the first texture of exactly the requested size: a 1024x1024 request never reuses
        // a 512x512 one. Because the method returns right after removing at i, the shifted indices
        // are never read.
        for(int i=0; i<recycledTexture.size(); i++){
            GLMutableTexture t = recycledTexture.get(i);
            if(t.getWidth() != width || t.getHeight()!= height)continue;

            recycledTexture.remove(i);

            return t;
        }

        return new GLMutableTexture(width, height);
    }

    public static void clear(){
        for(DynamicTexturePool pool : dynamicPool.values()){
            // true means each pool texture is destroyed against latestGL rather than moved to
            // recycledTexture.
            pool.clear(true);
        }

        dynamicPool = new HashMap<String, DynamicTexturePool>();

        for(GLFontTexture ft : fontTextureCache.values()){
            ft.destroy(latestGL);
        }
        fontTextureCache.clear();

        // Recycled textures are destroyed as well, so nothing survives for reuse.
        for(GLMutableTexture t : recycledTexture){
            t.destroy(latestGL);
        }
        recycledTexture.clear();
    }

    /**
     * Texture IDs from the old context are meaningless in the new one. Font textures are therefore
     * destroyed with null and rebuilt on demand. Recycled textures are simply dropped. None of
     * the old context's textures lives on, so the live count starts again from 0.
     */
    public static void onContextChanged(GL10 gl){
        latestGL = gl;
        textureCounter = 0;
        // Each pool reloads its textures and then puts its cached images back into them using the
        // new GL.
        for(DynamicTexturePool pool : dynamicPool.values()){
            pool.onContextChanged(gl);
        }

        //for font texture
        for(GLFontTexture ft : fontTextureCache.values()){
            ft.destroy(null);
        }
        fontTextureCache.clear();

        recycledTexture.clear();
    }

    /*
    dynamic texture
     */
    public static final int IMAGE_TEXTURE_WIDTH = 1024;
    public static final int IMAGE_TEXTURE_HEIGHT = 1024;
    public static final int FONT_TEXTURE_WIDTH = 1024;
    public static final int FONT_TEXTURE_HEIGHT = 1024;

    protected static Map<String, DynamicTexturePool> dynamicPool;

    /**
     * Creates the pool if it does not exist. The size applies only to textures the pool creates
     * from now on; existing ones keep their size.
     */
    public static void setTextureSize(String poolName, int width, int height){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool == null){
            pool = new DynamicTexturePool();
            pool.name = poolName;
            dynamicPool.put(poolName, pool);
        }

        pool.textureWidth = width;
        pool.textureHeight = height;
    }

    /**
     * A new pool starts at 1024x1024; registering an md5 that is already present replaces the old
     * entry.
     */
    public static GLTexture registerDynamicImage(String poolName, String md5, GLBitmap[] bitmaps, int[][] pos){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool == null){
            pool = new DynamicTexturePool();
            pool.name = poolName;
            dynamicPool.put(poolName, pool);
        }

        return pool.registerImage(md5, bitmaps, pos);
    }

    public static boolean isRegisteredImage(String poolName, String md5){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool == null) return false;

        if(pool.imageToTextureMap.containsKey(md5))return true;
        return false;
    }

    public static GLTexture getRegisteredTexture(String poolName, String md5){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool == null) return null;

        return pool.imageToTextureMap.get(md5);
    }

    public static int[][] getRegisteredPos(String poolName, String md5){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool == null) return null;

        return pool.imageToAreasMap.get(md5);
    }

    public static void unregisterDynamicImage(String poolName, String md5){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        if(pool!=null)pool.unregisterImage(md5);
    }

    /**
     * true removes the name and false adds it.
     */
    public static void setNonSmoothPool(String poolName, boolean smooth){
        if(smooth){
            nonSmoothPools.remove(poolName);
        }else{
            nonSmoothPools.add(poolName);
        }
    }

    public static void clearDynamicPool(String poolName){
        DynamicTexturePool pool = dynamicPool.get(poolName);
        // false reinitialises each texture and moves it to recycledTexture instead of destroying
        // it.
        if(pool!=null)pool.clear(false);
    }

    /*
    font texture
     */
    public static float fontScale = 1.0f;     //scale passed to newly created font textures

    public static GLFontTexture registerFont(Typeface tf, int size){
        // The cache is keyed by size alone, so a second call with the same size and another
        // Typeface returns the first texture.
        if(fontTextureCache.containsKey(size)){
            return fontTextureCache.get(size);
        }else{
            int width;
            int height;
            // Sizes up to 16 get a 512x512 texture and larger sizes 1024x1024; for example, size
            // 16 gives 512 and size 17 gives 1024.
            if(size<=16){
                width = 512;
                height = 512;
            }else{
                width = FONT_TEXTURE_WIDTH;
                height = FONT_TEXTURE_HEIGHT;
            }

            // fontScale is read only here, so changing it later does not affect fonts already
            // cached.
            GLFontTexture t = new GLFontTexture(tf, size, width, height, fontScale);
            fontTextureCache.put(size, t);
            return t;
        }
    }

    protected static void saveTextureToCache(String key, GLBitmap[] bitmaps){
        File file = new File(cacheDir, key + ".cache");
        // The file holds an int count followed by each bitmap's own save output, the layout
        // loadTextureFromCache reads back. Errors are printed and swallowed, so a failed save
        // shows up only when a later reload finds no usable file.
        try(FileOutputStream fos = new FileOutputStream(file)){
            DataOutputStream bos = new DataOutputStream(new BufferedOutputStream(fos, 8192));

            bos.writeInt(bitmaps.length);
            for(int i=0; i<bitmaps.length; i++){
                bitmaps[i].save(bos);
            }

            bos.flush();
            bos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected static void deleteTextureFromCache(String key){
        File file = new File(cacheDir, key + ".cache");
        // The result of delete is ignored, so a missing file is not treated as an error.
        file.delete();
    }

    protected static GLBitmap[] loadTextureFromCache(String key){
        File file = new File(cacheDir, key + ".cache");
        try(FileInputStream fis = new FileInputStream(file)){
            DataInputStream bis = new DataInputStream(new BufferedInputStream(fis, 8192));

            int size  = bis.readInt();
            GLBitmap[] bitmaps = new GLBitmap[size];
            for(int i=0; i<bitmaps.length; i++){
                bitmaps[i] = GLBitmap.load(bis);
            }

            bis.close();
            return bitmaps;
        }catch (Exception e){
            e.printStackTrace();
            // A null result tells the pool's onContextChanged to skip that image.
            return null;
        }
    }

    /*
    inner class
     */
    protected static class DynamicTexturePool{
        protected String name;

        protected List<GLMutableTexture> pool = new ArrayList<GLMutableTexture>();
        /**
         * Index of the texture tried first; -1 means the pool holds no texture and the next
         * registration creates one.
         */
        protected int head = -1;
        /**
         * This map and imageToAreasMap are updated together, so each md5 is in both maps or in
         * neither.
         */
        protected Map<String, GLMutableTexture> imageToTextureMap = new HashMap<String, GLMutableTexture>();
        protected Map<String, int[][]> imageToAreasMap = new HashMap<String, int[][]>();

        protected int textureWidth = IMAGE_TEXTURE_WIDTH;
        protected int textureHeight = IMAGE_TEXTURE_HEIGHT;

        /**
         * Tries the head texture, then the others in ring order from head+1, then a brand-new
         * texture; whichever accepts the image becomes head. With three textures and head 1, the
         * order is 1, 2, 0, then a new texture at index 3.
         */
        public GLTexture registerImage(String md5, GLBitmap[] bitmaps, int[][] pos){
            if(imageToTextureMap.containsKey(md5)){
                // Releases the old areas first, so one md5 never holds space twice.
                unregisterImage(md5);
            }

            //create new pool
            if(head == -1){
                pool.add(createMutableTexture(textureWidth, textureHeight));
                if(nonSmoothPools.contains(name)){
                    pool.get(pool.size() - 1).setSmoothScale(false);
                }

                head = 0;
            }

            GLMutableTexture t = pool.get(head);
            if(t.addImage(bitmaps, pos)){
                imageToTextureMap.put(md5, t);
                imageToAreasMap.put(md5, pos);

                // The bitmaps are written to disk only in this mode, because onContextChanged can
                // restore an image only from such a file.
                if(Canvas.useSystemGLSurfaceView){
                    GLTextureManager.saveTextureToCache(md5, bitmaps);
                }
                return t;
            }

            //find free place
            for(int i=(head+1)%pool.size(); i!=head; i=(i+1)%pool.size()){
                t = pool.get(i);
                if(t.addImage(bitmaps, pos)){
                    imageToTextureMap.put(md5, t);
                    imageToAreasMap.put(md5, pos);
                    head = i;

                    if(Canvas.useSystemGLSurfaceView){
                        GLTextureManager.saveTextureToCache(md5, bitmaps);
                    }
                    return t;
                }
            }

            //create new pool
            t = createMutableTexture(textureWidth, textureHeight);
            pool.add(t);
            if(nonSmoothPools.contains(name)){
                pool.get(pool.size() - 1).setSmoothScale(false);
            }

            if(t.addImage(bitmaps, pos)){
                imageToTextureMap.put(md5, t);
                imageToAreasMap.put(md5, pos);
                head = pool.size() - 1;

                if(Canvas.useSystemGLSurfaceView){
                    GLTextureManager.saveTextureToCache(md5, bitmaps);
                }
                return t;
            }else{
                // Even an empty new texture rejected the image; that texture stays in the pool.
                throw new IllegalArgumentException("Image file is too large.");
            }
        }

        public void unregisterImage(String md5){
            GLMutableTexture t = imageToTextureMap.remove(md5);
            if(t==null)return;
            t.releaseAreas(imageToAreasMap.remove(md5));

            if(Canvas.useSystemGLSurfaceView){
                GLTextureManager.deleteTextureFromCache(md5);
            }

            //recycle texture if empty
            if(t.isEmpty() && t!=pool.get(head)){
                recycledTexture.add(t);
                pool.remove(t);
                head = 0;
            }
        }

        public void clear(boolean releaseFully){
            for(int i=0; i<pool.size(); i++){
                if(releaseFully){
                    pool.get(i).destroy(latestGL);
                }else{
                    pool.get(i).reinit();
                    recycledTexture.add(pool.get(i));
                }
            }
            pool.clear();
            // -1 makes the next registration start a fresh texture.
            head = -1;

            if(Canvas.useSystemGLSurfaceView){
                // The keys come from imageToTextureMap, so the files must be deleted before that
                // map is cleared below.
                for(String key : imageToTextureMap.keySet()){
                    deleteTextureFromCache(key);
                }
            }

            imageToTextureMap.clear();
            imageToAreasMap.clear();
        }

        public void onContextChanged(GL10 gl){
            for(int i=0; i<pool.size(); i++){
                // Textures are reloaded before any image is put back into them.
                pool.get(i).reload();
            }

            //reload images
            for(String key : imageToTextureMap.keySet()){
                GLBitmap[] bitmaps = loadTextureFromCache(key);
                // An image whose cache file is missing or unreadable is skipped, but it stays
                // registered.
                if(bitmaps == null)continue;

                int[][] pos = imageToAreasMap.get(key);
                GLMutableTexture t = imageToTextureMap.get(key);

                t.reloadImages(bitmaps, pos);
                t.bind(gl);
            }
        }

        public void applyAll(GL10 gl){
            for(int i=0; i<pool.size(); i++){
                pool.get(i).bind(gl);
            }
        }
    }

    public static String getReport(){
        // The m value is the number of native heap bytes reported by
        // Debug.getNativeHeapAllocatedSize.
        return "p: " + dynamicPool.size() + ", f: " + fontTextureCache.size() + ", t: " + textureCounter + ", c:" + recycledTexture.size() + ", m: " + Debug.getNativeHeapAllocatedSize();
    }
}
