/*
 * MyPicturesActivity for the public gallery: title, action, id key.
 */
package com.calmedex.meet;

public class PublicPictureActivity extends MyPicturesActivity {
	public PublicPictureActivity() {
		super(R.string.txt_my_pictures, "getPublicGalleryImages", "publicId");
	}
}
