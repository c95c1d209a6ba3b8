/*
 * MyPicturesActivity for the private gallery: title, action, id key.
 */
package com.calmedex.meet;

public class PrivatePictureActivity extends MyPicturesActivity {
	public PrivatePictureActivity() {
		super(R.string.txt_my_private_pictures, "getPrivateGalleryImages", "privateId");
	}
}
