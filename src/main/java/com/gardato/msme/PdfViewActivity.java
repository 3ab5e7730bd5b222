package com.gardato.msme;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.SharedPreferenceSetting;
import com.taltevel.frame.ui.widget.TouchTaltevelPageImageView;

/**
 * The page reader: PageTotal pages from StartPageNo (1-based) of the PDF open in DataModel.mCore,
 * one per swipe, opened at the page stored as the selected page position.
 */
public class PdfViewActivity extends SuperActivity {

	private final String TAG = PdfViewActivity.class.getSimpleName();

	private ViewPager viewPager;
	private int startPageNo;
	private int pageTotal;

	@Override
	protected void reset() {
		setContentView(R.layout.layout_pdfview);

		// Both extras default to 1, so an intent without them shows only the first page.
		startPageNo = getIntent().getIntExtra("StartPageNo", 1);
		pageTotal = getIntent().getIntExtra("PageTotal", 1);

		findView();
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pageTotal;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TouchTaltevelPageImageView page = new TouchTaltevelPageImageView(PdfViewActivity.this);
				// Same page index rule as the article strip: page number n is index n - 1.
				page.setPage(DataModel.mCore, startPageNo + position - 1);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the pager drop pages that leave its offscreen range.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own view, so the object instantiateItem returns matches only
				// that view.
				return view == object;
			}
		});
		// The stored position uses the same numbering as StartPageNo, so the difference is the
		// pager index. With 11 stored and StartPageNo 9, item 2 opens, at page index 10. ViewPager
		// clamps a result outside 0..PageTotal-1.
		viewPager.setCurrentItem(SharedPreferenceSetting.getSelectPagePostion(this) - startPageNo);
	}

	@Override
	protected void findView() {
		super.findView();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}
}
