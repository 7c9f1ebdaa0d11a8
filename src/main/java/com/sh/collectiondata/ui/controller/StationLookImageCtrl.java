/*
 * Hands the image viewer the image list, extras and params given at construction, and getActivity
 * returns null. The image-loaded callback looks the loaded URL up in extras as a StationPhoto and
 * returns when none is found.
 */
package com.sh.collectiondata.ui.controller;

import android.app.Activity;

import com.sh.collectiondata.bean.StationPhoto;

import java.util.HashMap;
import java.util.List;

public class StationLookImageCtrl implements ILookImageCtrl{

	private List<String> images;
	private ImageLoadedInterface imageLoadedInterface;
	private HashMap<String, Object> params;
	private HashMap<String, Object> extras;

	/**
	 * extras is keyed by image URL; its values are cast to StationPhoto, so another type there
	 * throws ClassCastException.
	 */
	public StationLookImageCtrl(final HashMap<String,Object> extras,List<String> images,HashMap<String, Object> params) {
		this.extras = extras;
		this.images = images;
		this.params = params;
		imageLoadedInterface = new ImageLoadedInterface() {
			
			@Override
			public void imageloaded(String url, Object view) {
				StationPhoto photo = (StationPhoto) extras.get(url);
				if (photo == null) {
					return;
				}
				
			}
		};
	}
	@Override
	public Class<? extends Activity> getActivity() {
		return null;
	}

	@Override
	public List<String> getImages() {
		return images;
	}

	@Override
	public HashMap<String, Object> getImageExtras() {
		return extras;
	}

	@Override
	public HashMap<String, Object> getParams() {
		return params;
	}

	@Override
	public ImageLoadedInterface getImageLoadedInterface() {
		return imageLoadedInterface;
	}

}
