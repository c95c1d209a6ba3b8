/*
 * Reads an array of image URLs and a start index from the intent and shows one full-screen picture
 * per ViewPager page. Each page's ImageView is created only when the pager asks for it, and the
 * universal image loader fills it. instantiateItem returns the view itself as the page key, which
 * is why isViewFromObject compares by identity and destroyItem can remove that object directly.
 */
package com.calmedex.meet;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen pictures, one a page, over the "images" URLs, opened at "position".
 */
public class FullImageView extends AppCompatActivity {
	String[] images;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image_view);
		images = getIntent().getStringArrayExtra("images");
		// One placeholder drawable covers loading, an empty URL and a failed load. Caching in
		// memory and on disk lets pages that are built again load quickly.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.kuch_bi)
				.showImageForEmptyUri(R.drawable.kuch_bi).showImageOnFail(R.drawable.kuch_bi)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(FullImageView.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(images[position], image, options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Opens at the picture that was tapped, or at the first page when the intent has no
		// position extra.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
