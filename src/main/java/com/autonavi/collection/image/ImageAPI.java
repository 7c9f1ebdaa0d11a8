/*
 * Lazily creates a single shared instance and loads the native library "imageapi" when the class
 * initializes. The native methods, which are implemented outside Java, each take a file name.
 */
package com.autonavi.collection.image;

public class ImageAPI { 
    private static ImageAPI instance = null;
    private ImageAPI() {
    }

    public static ImageAPI getInstance() {
        if (instance == null) {
            instance = new ImageAPI();
        }
        return instance;
    }
    static {
        try {
            System.loadLibrary("imageapi");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    

    public native int GetThumbnailPos(String filename);

    public native int Encode(String filename, String loc); 
    }
