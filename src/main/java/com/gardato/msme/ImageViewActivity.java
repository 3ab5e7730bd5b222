package com.gardato.msme;

import android.util.Log;

import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.ui.widget.TouchTaltevelPageImageView;

/**
 * Shows one page of the PDF file given as the intent's data, the page given as "GotoPage".
 */
public class ImageViewActivity extends SuperActivity {

	private final String TAG = ImageViewActivity.class.getSimpleName();

	private TouchTaltevelPageImageView ivImageView;

	@Override
	protected void reset() {
		setContentView(R.layout.layout_image_view);
		findView();

		// Any failure to open the file or draw the page is only logged, and the screen stays
		// without a page.
		try {
			MuPDFCore core = new MuPDFCore(this, getIntent().getData().getPath());
			// Without a "GotoPage" extra the first page, index 0, is shown.
			ivImageView.setPage(core, getIntent().getIntExtra("GotoPage", 0));
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + getIntent().getData() + ": " + e.getMessage());
		}
	}

	@Override
	protected void findView() {
		super.findView();
		ivImageView = (TouchTaltevelPageImageView) findViewById(R.id.ivImageView);
	}
}
