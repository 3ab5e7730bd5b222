/*
 * Loads from the local database the favourite table-of-contents entries for the magazine id and
 * category id stored in shared preferences, and binds that one list to two ListViews. The first
 * adapter also gets the open PDF core from DataModel, and the second is the menu adapter. reset
 * sets the layout before findView runs, because findViewById only finds views once the layout is
 * in place.
 */
package com.gardato.msme;

import android.widget.ListView;

import com.gardato.msme.adapter.FavListAdapter;
import com.gardato.msme.adapter.FavMenuListAdapter;
import com.gardato.msme.data.mo.MoMagazineToc;
import com.taltevel.frame.manager.DataModel;
import com.taltevel.frame.manager.ProjDbAdapter;
import com.taltevel.frame.manager.SharedPreferenceSetting;

import java.util.List;

/**
 * The favourite pages of the magazine and category being read: once with their page pictures,
 * once as a menu whose rows open the reader.
 */
public class FavouriteActivity extends SuperActivity {

	private final String TAG = FavouriteActivity.class.getSimpleName();

	private ListView lvFavList;
	private ListView lvMemuList;

	@Override
	protected void reset() {
		setContentView(R.layout.layout_favourite);
		findView();

		// Both adapters get the same list object.
		List<MoMagazineToc> favList = ProjDbAdapter.getInstance(this).getMagazineTocList(
				SharedPreferenceSetting.getSelectMid(this), SharedPreferenceSetting.getSelectCid(this));
		lvFavList.setAdapter(new FavListAdapter(this, favList, DataModel.mCore));
		favMenuListAdapter = new FavMenuListAdapter(this, favList);
		lvMemuList.setAdapter(favMenuListAdapter);
	}

	@Override
	protected void findView() {
		super.findView();
		lvFavList = (ListView) findViewById(R.id.lvFavList);
		lvMemuList = (ListView) findViewById(R.id.lvMemuList);
	}
}
