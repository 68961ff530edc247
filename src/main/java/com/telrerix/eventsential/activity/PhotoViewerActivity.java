package com.telrerix.eventsential.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrerix.eventsential.R;
import com.telrerix.eventsential.util.PicassoProvider;

/**
 * Shows one photo (the "URL" extra) full screen, with a spinner while it loads and a close button.
 */
public class PhotoViewerActivity extends BaseActivity {

	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);

		ImageView photo = (ImageView) findViewById(R.id.photo);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.close).setOnClickListener(new PhotoViewerCloseClickListener(this));

		String url = getIntent().getStringExtra("URL");
		if(TextUtils.isEmpty(url)) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(this, R.string.ErrorUnableToLoadPhoto, Toast.LENGTH_SHORT).show();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			PicassoProvider.getPicasso(getApplicationContext())
					.load(url)
					.into(photo, new PhotoLoadCallback(this));
		}
	}
}
