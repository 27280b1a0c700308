/*
 * Shows a grid of game rounds and lets the player start any unlocked one. onCreate binds the
 * views, registers for bus events and starts a Bmob count of visible Question rows. That count
 * sets how many cells the grid gets, while the saved round level from mConfig decides which cells
 * are open and which show a lock. A rounds-change event refreshes that level and redraws the grid,
 * and tapping an open cell hands its 0-based position to GameActivity.
 */
package net.cybelia.guess.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;

import de.greenrobot.event.EventBus;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.bmob.Question;

/**
 * 関数：ラウンドの選択
 */

public class RoundsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView mTextTitle, mTextEmpty;
	private ImageButton mBtnBack;
	private Button mBtnRight;
	private GridView mGridRounds;
	private RoundsAdapter mAdapter;
	/**
	 * Highest 0-based grid position that is playable, copied from mConfig; positions above it are
	 * drawn locked.
	 */
	private int mRounds;
	private View mProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rounds);
		initViews();
		// Registered before the query starts, so a rounds-change event during loading still
		// updates mRounds; paired with the unregister in onDestroy so the bus stops calling this
		// activity once it is gone.
		EventBus.getDefault().register(this);
		displayRounds();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread, so refreshing the adapter here is allowed. Before the count query
	 * returns mAdapter is null and only mRounds is saved, which initRounds then uses.
	 */
	public void onEventMainThread(String event) {
		if ("event_rounds_change".equals(event)) {
			mRounds = mConfig.getRounds();
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mProgress = findViewById(R.id.progress);
		mBtnRight = (Button) findViewById(R.id.btnRight);
		mGridRounds = (GridView) findViewById(R.id.gridRounds);

		mTextTitle.setText(R.string.select_rounds);

		mBtnBack.setOnClickListener(this);
		mGridRounds.setOnItemClickListener(this);
		mBtnRight.setVisibility(View.VISIBLE);
		// Used only as a label for the total round count, so it stays disabled.
		mBtnRight.setEnabled(false);
	}

	private void displayRounds() {
		if (mProgress != null) {
			mProgress.setVisibility(View.VISIBLE);
		}
		// Read before the query so that initRounds can scroll to this level when the count
		// arrives.
		mRounds = mConfig.getRounds();

		BmobQuery<Question> query = new BmobQuery<Question>();
		// Counts only questions whose visibility is true; each counted question becomes one grid
		// cell.
		query.addWhereEqualTo("visibility", true);
		query.count(Question.class, new CountListener() {

			@Override
			public void done(Integer count, BmobException e) {
				if (e != null) { // エラー時は0件として扱う
					count = 0;
				}
				if (mProgress != null) { // Progressを非表示
					mProgress.setVisibility(View.GONE);
				}
				// A failed or zero count never creates the adapter, so the grid stays blank and
				// only the empty text shows.
				if (count == 0) {
					mTextEmpty.setVisibility(View.VISIBLE);
				} else {
					initRounds(count.intValue());
				}
			}
		});

	}


	private void initRounds(int count) {
		mAdapter = new RoundsAdapter(count);
		mGridRounds.setAdapter(mAdapter);
		// Scrolls to the highest unlocked round; with mRounds 4 that is the cell labeled 5.
		mGridRounds.setSelection(mRounds);
		mBtnRight.setText(getString(R.string.rounds_count_format,
				String.valueOf(count)));
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Same lock rule as getItemViewType, but read fresh from mConfig: with a saved level of 2,
		// positions 0 to 2 (labels 1 to 3) open GameActivity and position 3 shows the lock toast.
		if (position > mConfig.getRounds()) {
			toast(R.string.lock_rounds_error);
		} else {
			GameActivity.play(this, position);
		}
	}

	/**
	 * Feeds the grid one cell per counted question with two layouts, a numbered cell for open
	 * rounds and a lock icon for closed ones, split by the outer mRounds.
	 */
	public final class RoundsAdapter extends BaseAdapter {

		public static final int TYPE_NORMAL = 0, TYPE_LOCK = 1;

		private int mAllRounds;

		public RoundsAdapter(int rounds) {
			mAllRounds = rounds;
		}

		@Override
		public int getCount() {
			return mAllRounds;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make the grid recycle a view only into a cell of the same kind, which
			// keeps the holder casts below matching the inflated layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position > mRounds) {
				return TYPE_LOCK;
			}
			return TYPE_NORMAL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			TextHolder textHolder = null;
			ImageHolder imageHolder = null;
			// A new view gets its holder stored as its tag and a recycled view hands it back;
			// whichever holder is non-null decides what gets bound.
			if (convertView == null) {
				switch (type) {
				case TYPE_NORMAL:
					convertView = mLayoutInflater.inflate(R.layout.rounds_item,
							parent, false);
					textHolder = new TextHolder();
					textHolder.textRounds = (TextView) convertView
							.findViewById(R.id.textRounds);
					convertView.setTag(textHolder);
					break;
				case TYPE_LOCK:
					convertView = mLayoutInflater.inflate(
							R.layout.rounds_lock_item, parent, false);
					imageHolder = new ImageHolder();
					imageHolder.imageRounds = (ImageView) convertView
							.findViewById(R.id.imageRounds);
					convertView.setTag(imageHolder);
					break;
				}
			} else if (convertView.getTag() instanceof TextHolder) {
				textHolder = (TextHolder) convertView.getTag();
			} else if (convertView.getTag() instanceof ImageHolder) {
				imageHolder = (ImageHolder) convertView.getTag();
			}

			// Labels are 1-based: position 0 shows 1.
			String rounds = String.valueOf(position + 1);
			if (textHolder != null) {
				textHolder.textRounds.setText(rounds);
			} else if (imageHolder != null) {
				imageHolder.imageRounds.setImageResource(R.drawable.ic_lock);
			}

			return convertView;
		}

		public class TextHolder {
			public TextView textRounds;
		}

		public class ImageHolder {
			public ImageView imageRounds;
		}
	}

	/**
	 * Starts this screen from the given Context with no extras.
	 */
	public static void open(Context context) {
		context.startActivity(new Intent(context, RoundsActivity.class));
	}
}
