/*
 * Contract for camera controllers, where both capture and image viewing take their inputs as a
 * string-keyed parameter map.
 */
package com.sh.collectiondata.ui.controller;

import java.util.HashMap;

public interface ICameraCtrl {

	public void takePhoto(HashMap<String, Object> params);

	public void lookImage(HashMap<String, Object> params);

}
