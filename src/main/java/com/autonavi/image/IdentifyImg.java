/*
 * Loads a native library when the class loads and exposes one native call taking an image file
 * path.
 */
package com.autonavi.image;

public class IdentifyImg {
	static{
		try {
			System.loadLibrary("Identify_Img");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public native static double getImgResult(String filepath);
}
