/*
 * Shows a list of recommended apps. onCreate starts a background task, which shows a progress
 * view, fetches the list off the main thread, then builds the adapter on the main thread and hides
 * the progress. A tap opens the item's URL in BrowserActivity or shows a toast when it has none,
 * and the back button finishes.
 */
package net.cybelia.guess.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.ad.data.AbstractAdData;
import net.cybelia.guess.movie.ad.data.MyAppAdData;
import net.cybelia.guess.movie.ad.util.MyAppsAdsUtils;
import net.cybelia.guess.movie.util.AbstractAsyncTask;

public class MyAppsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Visible only while the load task runs.
	 */
	private View mProgress;
	private ListView mListApps;
	
	private ImageButton mBtnBack;
	private TextView mTextTitle;
	
	private MyAppAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apps);
		
		mProgress = findViewById(R.id.progress);
		mListApps = (ListView) findViewById(R.id.listApps);
		mTextTitle = (TextView) this.findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) this.findViewById(R.id.btnBack);
		
		mListApps.setOnItemClickListener(mOnItemClickListener);
		mBtnBack.setOnClickListener(this);
		
		mTextTitle.setText(R.string.recommend);
		
		loadData();
	}

	private void loadData() {
		LoadDataAsyncTask task = new LoadDataAsyncTask();
		task.execute();
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// mAdapter is set only after loading, and the list has no rows before then, so this
			// cannot run while it is null. getApp returns null for an out-of-range position, which
			// is ignored.
			AbstractAdData data = mAdapter.getApp(position);
			if (data != null) {
				String url = data.getUrl();
				if (url != null) {
					BrowserActivity.open(MyAppsActivity.this, url, true);
				} else {
					toast(R.string.open_failure);
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	
	public static void open(Context context) {
		Intent intent = new Intent(context, MyAppsActivity.class);
		context.startActivity(intent);
	}
	
	
	/**
	 * Holds the loaded list as given; a null list counts as empty, and positions outside 0 to size
	 * - 1 give null.
	 */
	private final class MyAppAdapter extends BaseAdapter {

		private ArrayList<MyAppAdData> mAllMyApps;
		
		public MyAppAdapter(ArrayList<MyAppAdData> apps) {
			mAllMyApps = apps;
		}
		
		@Override
		public int getCount() {
			if (mAllMyApps != null) {
				return mAllMyApps.size();
			}
			
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				return mAllMyApps.get(position);
			}
			
			return null;
		}
		
		public MyAppAdData getApp(int position) {
			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				return mAllMyApps.get(position);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Rows are recycled: a row is inflated only when none is offered, and its views are
			// cached in a ViewHolder tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_apps_item, parent, false);
				holder = new ViewHolder();
				
				holder.imageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textDesc = (TextView) convertView.findViewById(R.id.textDesc);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null entry leaves whatever the recycled row showed before.
			if (mAllMyApps != null && position >= 0 && position < mAllMyApps.size()) {
				MyAppAdData data = mAllMyApps.get(position);
				if (data != null) {
					if (data instanceof MyAppAdData) {
						holder.imageIcon.setImageResource(data.getIcon());
					}
					
					holder.textName.setText(data.getName());
					holder.textDesc.setText(data.getDesc());
				}
			}
			
			return convertView;
		}
		
		
		private class ViewHolder {
			public ImageView imageIcon;
			public TextView textName;
			public TextView textDesc;
		}
	}
	
	
	private class LoadDataAsyncTask extends AbstractAsyncTask<Void, ArrayList<MyAppAdData>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected ArrayList<MyAppAdData> doInBackground(Void... params) {
			// Runs off the main thread, using the base context.
			return MyAppsAdsUtils.getMyAppsAds(MyAppsActivity.this.getBaseContext());
		}

		@Override
		protected void onPostExecute(ArrayList<MyAppAdData> myApps) {
			super.onPostExecute(myApps);

			// Runs on the main thread; attaching the adapter here is what makes the rows, and taps
			// on them, appear.
			mAdapter = new MyAppAdapter(myApps);
			mListApps.setAdapter(mAdapter);
			
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}

	}
}
