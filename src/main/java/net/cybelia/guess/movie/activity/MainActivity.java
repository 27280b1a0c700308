/*
 * Acts as the home screen: it wires four buttons and a menu icon to the game, points, rounds and
 * help screens, builds a popup menu, starts the update check and records when the app was first
 * used. Back needs two presses within two seconds to exit. The first press may also show a rating
 * prompt once two days have passed since that recorded time, and either rating choice sets a
 * stored flag that stops later prompts.
 */
package net.cybelia.guess.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.PopupMenu;
import net.cybelia.guess.movie.permission.PermissionAgent;
import net.cybelia.guess.movie.update.AppUpdateAgent;
import net.cybelia.guess.movie.util.NormalUtils;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Ids given to popup items; the click handler matches on the reported id, not the row
     * position.
     */
    public static final int ID_FEEDBACK = 1;
    public static final int ID_SHARE_APP = 2;
    public static final int ID_LIKE_APP = 3;
    public static final int ID_ABOUT = 4;

    /**
     * Created before AppUpdateAgent.update receives it; it also gets every
     * onRequestPermissionsResult call.
     */
    private PermissionAgent mPermissionAgent;

    private Button mBtnPlayGame;
    private ImageButton mImageMenu;

    private Button mBtnGetPoint;
    private Button mBtnRounds;
    private Button mBtnHelp;

    private PopupMenu mPopupMenu;

    /**
     * Set once the rating prompt shows, so it appears at most once per activity instance.
     */
    private boolean mLikeApp = false;
    /**
     * Time of the last back press that did not exit; the starting 0 sends the first press into the
     * toast branch.
     */
    private long mExitTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mBtnPlayGame = (Button) findViewById(R.id.btnPlayGame);
        mBtnRounds = (Button) findViewById(R.id.btnRounds);
        mBtnGetPoint = (Button) findViewById(R.id.btnGetPoint);
        mBtnHelp = (Button) findViewById(R.id.btnHelp);
        mImageMenu = (ImageButton) findViewById(R.id.imageMenu);

        mBtnPlayGame.setOnClickListener(this);
        mImageMenu.setOnClickListener(this);
        mBtnGetPoint.setOnClickListener(this);
        mBtnRounds.setOnClickListener(this);
        mBtnHelp.setOnClickListener(this);

        mPermissionAgent = PermissionAgent.create(this);

        initMenu();

        // 更新新版本。
        AppUpdateAgent.update(getBaseContext(), mPermissionAgent);

        // 记录第一次进入程序的时间。
        recordStartAppTime();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    private void recordStartAppTime() {
        // Writes the clock only while no time is stored (0) and the app is not rated, so the
        // two-day window counts from first use.
        if (!mConfig.getLikeAppOfVersion() && mConfig.getStartAppTime() == 0) {
            long startTime = System.currentTimeMillis();
            mConfig.setStartAppTime(startTime);
        }
    }

    private void createShortCut() {
        if (!mConfig.getCreateShortCut()) {
            createShortCut(false);
        }
    }

    private void initMenu() {
        mPopupMenu = new PopupMenu(this);

        PopupMenu.PopupMenuItem likeApp = new PopupMenu.PopupMenuItem(ID_LIKE_APP, R.drawable.ic_menu_star, getString(R.string.like_the_version_app));
        PopupMenu.PopupMenuItem feedback = new PopupMenu.PopupMenuItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, getString(R.string.feedback));
        PopupMenu.PopupMenuItem shareApp = new PopupMenu.PopupMenuItem(ID_SHARE_APP, R.drawable.ic_menu_share, getString(R.string.share_app));
        PopupMenu.PopupMenuItem about = new PopupMenu.PopupMenuItem(ID_ABOUT, R.drawable.ic_menu_about, getString(R.string.about));

        mPopupMenu.addItem(likeApp);
        mPopupMenu.addItem(feedback);
        mPopupMenu.addItem(shareApp);
        mPopupMenu.addItem(about);

        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            if (ID_FEEDBACK == id) {
                NormalUtils.feedback(MainActivity.this);
            } else if (ID_SHARE_APP == id) {
                shareApp();
            } else if (ID_LIKE_APP == id) {
                NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.guess.movie");
            } else if (ID_ABOUT == id) {
                AboutActivity.open(MainActivity.this);
            }

            // The popup closes after any item, including ids that match no branch.
            mPopupMenu.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == mBtnPlayGame) {
            GameActivity.play(this);
        } else if (v == mImageMenu) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mImageMenu);
            }
        } else if (v == mBtnGetPoint) {
            PointsActivity.open(this);
        } else if (v == mBtnRounds) {
            RoundsActivity.open(this);
        } else if (v == mBtnHelp) {
            help();
        }
    }

    private Callback mEncourage = new Callback() {
        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.guess.movie");
            // Either rating choice stores this flag, which stops the forced prompt from returning.
            mConfig.setLikeAppOfVersion(true);
        }
    };

    private Callback mComplain = new Callback() {
        @Override
        public void callback() {
            NormalUtils.feedback(MainActivity.this);
            mConfig.setLikeAppOfVersion(true);
        }
    };

    @Override
    public void onBackPressed() {
        // For example, a first press at t shows the toast and stores t. A second press at t + 1500
        // ms gives 1500, not over 2000, so the app exits; a press at t + 2500 starts over.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            toast(R.string.exit_again);
            mExitTime = System.currentTimeMillis();

            // 返回时强制评价一次。
            boolean displayForceRating = displayForceRating();
            // The prompt also needs online ads to be enabled.
            if (!mConfig.getLikeAppOfVersion()
                    && !mLikeApp
                    && mOnlineDisplayAds
                    && displayForceRating) {
                evaluateApp(mEncourage, mComplain);
                mLikeApp = true;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 决定是否显示强制评价。
     */
    private boolean displayForceRating() {
        // Two days is 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int.
        long startAppTime = mConfig.getStartAppTime();

        // 使用2天后，如果未评价则强制评价一次。
        return System.currentTimeMillis() - startAppTime > 1000 * 60 * 60 * 24 * 2;
    }

    public static void open(Context context) {
        // Plain start with no extras; LoadingActivity finishes itself right after calling this.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
