/*
 * Runs one guess-the-movie session. It fetches batches of up to 50 visible questions from Bmob and
 * shows each one as a stills image, a row of empty answer cells and a grid of 21 shuffled option
 * characters. The options mix the name's characters with random translated filler. Tapping options
 * fills the answer until it matches the name; answerCorrect then awards a point, saves the round
 * count and opens a popup whose next button calls nextQuestion again. Point changes go out as the
 * string "event_point_change" on EventBus and come back through onEventMainThread to refresh the
 * coin button. The help button first gets storage permission, then a background task draws the
 * stills with a caption into a JPEG and shares it.
 */
package net.cybelia.guess.movie.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.CustomDialog;
import net.cybelia.guess.movie.bmob.Question;
import net.cybelia.guess.movie.data.KeyData;
import net.cybelia.guess.movie.data.ShareData;
import net.cybelia.guess.movie.permission.PermissionAgent;
import net.cybelia.guess.movie.util.GlideDisplayUtils;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.TranslateUtils;
import net.cybelia.guess.movie.view.RatioImageView;

/**
 * Every question view is rebuilt in code, and one listener here dispatches the fixed buttons and
 * the stills image by comparing view identity.
 */
public class GameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Asked for before help runs, because the help image is written as a file under the image
     * root.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * Used by onEventOfRounds, which records an analytics event only when a new saved round count
     * is a positive multiple of this step.
     */
    private static final int RECORD_STEP = 10;          // 每多少轮记录一次统计事件

    /**
     * Size of the option grid and the length of the shuffled index array that decides which cell
     * gets which name character.
     */
    private static final int MAX_OPTIONS = 21;                  // 选项字符数
    /**
     * Fixed name for the image that is shared, so each help request replaces the last one; saved
     * images get a timestamped name from getImageName instead.
     */
    private static final String STILLS_IMAGE_NAME = "stills_image.jpg";                 // 帮助创建剧照图文件名

    private RatioImageView mImageStills;                // 剧照图
    private GridLayout mGridAnswer;                     // 答案表格
    private GridLayout mGridOptions;                    // 选项表格
    private ImageButton mBtnHelp;                       // 帮助按钮
    private ImageButton mBtnBack;
    private Button mBtnRight;
    private TextView mTextTitle;
    private View mProgress;

    /**
     * Position of the next question inside mQuestions. It is reset to 0 whenever a new batch is
     * fetched and moved on by initQuestion.
     */
    private int mRounds = 0;                            // 当前轮数
    /**
     * Total rounds started across all batches. It is the skip offset of the Bmob query and the
     * number in the title, and it is written to mConfig when it beats the stored value.
     */
    private int mAllRounds = 0;                         // 所有轮数

    private ImageButton mBtnAnswer;                     // 跳过（看答案）按钮
    private Question mCurrentQuestion;                  // 当前问题
    /**
     * Set once a fetch returns no questions. After that answerCorrect stops saving rounds and the
     * answer button reopens the finished popup.
     */
    private boolean mAnswerFinished = false;            // 是否完成游戏，即题都答完了
    private List<Question> mQuestions;                  // 所有问题

    private int mKeyAnswerTextSize = 0;                 // 答案文字大小
    private int mKeyOptionTextSize = 0;                 // 选项文字大小
    /**
     * Cleared by the Glide listener on a load failure; tapping the stills retries the load only
     * while this is false.
     */
    private boolean mStillsReady = true;                // 剧照加载完成否
    private PermissionAgent mPermissionAgent;           // 权限代理

    /**
     * Must wire the views and register on EventBus before nextQuestion, because the first fetch
     * and the point display use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mProgress = findViewById(R.id.progress);
        mBtnRight = (Button) findViewById(R.id.btnRight);
        mBtnAnswer = (ImageButton) findViewById(R.id.btnAnswer);
        mBtnHelp = (ImageButton) findViewById(R.id.btnHelp);
        mImageStills = (RatioImageView) findViewById(R.id.imageStills);
        mGridAnswer = (GridLayout) findViewById(R.id.gridAnswer);
        mGridOptions = (GridLayout) findViewById(R.id.gridOptions);
        mTextTitle.setText(R.string.app_name);

        mPermissionAgent = PermissionAgent.create(this);

        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing extra, which is what play(Context) produces.
            mAllRounds = intent.getIntExtra("extra_rounds", -1);
        }
        // For example, a stored count of 37 makes the query skip 37 questions and the title show
        // round 38.
        if (mAllRounds < 0) {                                           // 未指定轮数时使用本地记录
            mAllRounds = mConfig.getRounds();
        }

        mBtnAnswer.setOnClickListener(this);
        mBtnHelp.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mImageStills.setOnClickListener(this);

        mKeyAnswerTextSize = getResources().getDimensionPixelSize(R.dimen.key_answer_text_size);
        mKeyOptionTextSize = getResources().getDimensionPixelSize(R.dimen.key_option_text_size);

        mBtnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin, 0, R.drawable.ic_add, 0);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);
        // Paired with unregister in onDestroy. Without it, point changes posted by this or other
        // screens would not update the coin button.
        EventBus.getDefault().register(this);
        displayPoints();

        // On the first call mQuestions is null, so this starts a fetch rather than showing a
        // question.
        nextQuestion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is passed on; the agent decides whether to run the action queued
        // in onClick.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * EventBus calls this on the main thread for every posted String. Strings other than the
     * point-change one, such as "event_rounds_change", are ignored here.
     */
    public void onEventMainThread(String event) {
        if ("event_point_change".equals(event)) {                                   // 显示积分变更监听
            displayPoints();
        }
    }

    private void displayPoints() {
        mBtnRight.setText(String.valueOf(mPointsManager.queryPoints()));
    }

    /**
     * 查询下一题目
     */
    private void nextQuestion() {
        // A new batch is fetched when none is loaded or the batch is used up. For example, after
        // 50 questions mRounds is 50, so the next call fetches again with skip equal to
        // mAllRounds.
        if (mQuestions == null || mRounds < 0 || mRounds >= mQuestions.size()) {      // 所有都完成，下一批
            mRounds = 0;
            // The fetch callback later replaces the reference with the new list.
            if (mQuestions != null) {                                                 // 清空已做过的数据
                mQuestions.clear();
            }
            loadDataFromBmob();
        } else {
            // initQuestion increments mRounds, so each call here moves one question forward.
            mCurrentQuestion = mQuestions.get(mRounds);                                     // 取下一个问题
            initQuestion(mCurrentQuestion);                                                 // 初始化问题
        }
    }

    /**
     * 初始化问题
     * @param question
     */
    private void initQuestion(final Question question) {
        if (question != null) {
            question.translate(getBaseContext());                                       // 每次设置问题都翻译

            // The +1 is needed because the counters are only incremented at the end of this
            // method.
            mTextTitle.setText(getString(R.string.rounds_format, String.valueOf(mAllRounds + 1)));

            final BmobFile stills = question.getStills();
            String url = null;
            if (stills != null) {                                                       // 地址
                url = stills.getUrl();
            }
            mImageStills.setVisibility(View.VISIBLE);                                   // 显示剧照图
            mBtnAnswer.setVisibility(View.VISIBLE);
            mBtnHelp.setVisibility(View.VISIBLE);
            displayStills(url);                                                         // 显示剧照图片

            final String name = question.getName();                                     // 剧名

            // One answer cell per character of the name.
            final int length = name.length();
            final TextView[] textViews = new TextView[length];                          // 等待答案的文本框数组

            mGridAnswer.removeAllViews();
            for (int i = 0; i < length; i++) {                                          // 答案输入框
                TextView tv = new TextView(this);

                tv.setClickable(true);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mKeyAnswerTextSize);
                tv.setBackgroundResource(R.drawable.answer_input_selector);
                tv.setTextColor(getResources().getColor(R.color.black));
                textViews[i] = tv;
                mGridAnswer.addView(tv);
                // Tapping a filled answer cell empties it and makes its option cell, stored in the
                // tag, visible again. Tapping an empty cell does nothing.
                tv.setOnClickListener(new View.OnClickListener() {                              // 回退
                    @Override
                    public void onClick(View v) {
                        TextView tvKey = (TextView) v;
                        Object tag = tvKey.getTag();
                        if (tag != null) {
                            KeyData k = (KeyData) tag;
                            k.getTextView().setVisibility(View.VISIBLE);
                            tvKey.setTag(null);
                            tvKey.setText("");
                        }
                    }
                });
            }

            // Shuffled positions for the option cells; each value is shifted down by one below to
            // get an index.
            final int[] optionIndexes = NormalUtils.randomArray(MAX_OPTIONS);

            mGridOptions.removeAllViews();
            for (int i = 0; i < MAX_OPTIONS; i++) {                                     // 备选字词
                int j = optionIndexes[i] - 1;
                KeyData key = null;
                // For example, with a 4-character name, values 1 to 4 become indexes 0 to 3 and
                // place the name's characters; every other index gets a random character run
                // through TranslateUtils.
                if (j < length) {
                    key = new KeyData(j, name.charAt(j));
                } else {
                    char c = NormalUtils.getRandomChar();
                    key = new KeyData(j, TranslateUtils.translate(getBaseContext(), c));
                }
                TextView tv = new TextView(this);

                tv.setClickable(true);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mKeyOptionTextSize);
                tv.setBackgroundResource(R.drawable.answer_option_selector);
                tv.setTextColor(getResources().getColor(R.color.blue));
                key.setTextView(tv);
                // The tag ties the option view to its KeyData, which both the option tap and the
                // answer-cell undo read.
                tv.setTag(key);

                tv.setText(String.valueOf(key.getKey()));
                mGridOptions.addView(tv);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyData key = (KeyData) v.getTag();
                        int length = textViews.length;                              // 答案数组
                        StringBuffer sb = new StringBuffer();                       // 答案

                        // Only the lowest-index empty cell is filled and the tapped option is
                        // hidden. If every cell is already filled, nothing changes and the option
                        // stays visible.
                        for (int i = 0; i < length; i++) {                          // 选中，往答案设置文字
                            TextView tv = textViews[i];
                            Object tag = tv.getTag();
                            char c = key.getKey();
                            if (tag == null) {
                                v.setVisibility(View.INVISIBLE);
                                tv.setTag(key);
                                tv.setText(String.valueOf(c));
                                break;
                            }
                        }

                        // The guess is rebuilt from the filled cells in order. Empty cells are
                        // skipped, so the string is shorter than the name until all cells hold a
                        // character.
                        for (int i = 0; i < length; i++) {                          // 计算答案
                            TextView tv = textViews[i];
                            Object tag = tv.getTag();
                            if (tag != null) {
                                KeyData k = (KeyData) tag;
                                sb.append(k.getKey());
                            }
                        }

                        // The guess is checked only once every cell is filled. A wrong full guess
                        // just shows a toast and leaves the characters in place for the player to
                        // undo.
                        if (length == sb.length()) {                                // 字数正确
                            String answer = sb.toString();
                            if (answer.equals(question.getName())) {                // 答案也正确
                                answerCorrect(name);                                // 回答正确
                            } else {
                                toast(R.string.answer_error);
                            }
                        }
                    }
                });
            }

            // Both counters move on when the question is shown, so mAllRounds already includes
            // this round when answerCorrect compares it with the stored count.
            mRounds++;
            mAllRounds++;
        }
    }

    /**
     * 从数据库加载数据
     *
     */
    public void loadDataFromBmob() {
        mProgress.setVisibility(View.VISIBLE);
        mBtnAnswer.setEnabled(false);

        BmobQuery<Question> bmobQuery = new BmobQuery<>();

        // A stable order is what lets the skip value act as an offset into the whole question list
        // across batches.
        bmobQuery.order("updatedAt");
        bmobQuery.addWhereEqualTo("visibility", true);
        bmobQuery.setLimit(50);
        // For example, after 50 rounds the next batch starts at the 51st visible question.
        bmobQuery.setSkip(mAllRounds);
        bmobQuery.findObjects(new FindListener<Question>() {
            @Override
            public void done(List<Question> list, BmobException e) {
                if (e == null) {
                    mQuestions = list;
                    // An empty result means every question has been played, so the session ends
                    // with the finished popup.
                    if (isEmpty(mQuestions)) {
                        mAnswerFinished = true;
                        mCurrentQuestion = null;
                        answerFinished();
                    } else {
                        mBtnAnswer.setEnabled(true);
                        // mRounds was set to 0 before the fetch, so this shows the first question
                        // of the new batch.
                        nextQuestion();
                    }
                } else {
                    toast(R.string.no_data);
                }
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnAnswer) {                              // 显示答案
            displayAnswer();
        } else if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            PointsActivity.open(this);
        } else if (v == mBtnHelp) {
            // Help runs only through the permission agent, once both storage permissions are held.
            mPermissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                    .onHasPermission(new PermissionAgent.Action() {
                        @Override
                        public void call() {
                            seekHelp();
                        }
                    });
        } else if (v == mImageStills) {
            // Taps on the image count only after a failed load, so a loaded image is not fetched
            // again.
            if (!mStillsReady) {                                                // 图片没有加载成功，手动重新加载下
                if (mCurrentQuestion != null) {
                    BmobFile stills = mCurrentQuestion.getStills();
                    String url = null;
                    if (stills != null) {                                       // 地址
                        url = stills.getUrl();
                    }
                    displayStills(url);
                }
            }
        }
    }

    /**
     * 显示答案（每次5分）
     */
    private void displayAnswer() {
        // With no current question, either the questions ran out or a fetch is pending or has
        // failed.
        if (mCurrentQuestion != null) {
            // A cost of 5 is checked and then spent. If spendPoints still returns false, nothing
            // happens and no toast is shown.
            if (mPointsManager.queryPoints() >= 5) {                // 积分足够
                if (mPointsManager.spendPoints(5)) {                // 花费成功
                    EventBus.getDefault().post("event_point_change");                   // 显示积分变更通知

                    String name = mCurrentQuestion.getName();
                    // The name is written straight into the cells without tags, so those cells
                    // ignore taps, and the option cells stay visible.
                    for (int i = 0; i < mGridAnswer.getChildCount(); i++) {
                        View child = mGridAnswer.getChildAt(i);
                        if (child != null && child instanceof TextView) {
                            TextView tv = (TextView) child;
                            if (i < name.length()) {
                                char c = name.charAt(i);
                                tv.setText(String.valueOf(c));
                            }
                        }
                    }
                    // A revealed answer still goes through answerCorrect, so when the award
                    // succeeds the net cost is 5 − 1 = 4 points.
                    answerCorrect(name);
                }
            } else {                                                                    // 积分不足
                toast(R.string.point_no_enough);
            }
        } else {
            if (mAnswerFinished) {                                                          // 都完成了
                answerFinished();
            } else {
                toast(R.string.error);
            }
        }
    }

    /**
     * 当把所有问题都回答完后显示
     */
    private void answerFinished() {
        // Full-screen popup anchored to the stills view; its only button closes the activity.
        View popView = mLayoutInflater.inflate(R.layout.answer_finished, mGridOptions, false);
        Button btnKnow = (Button) popView.findViewById(R.id.btnKnow);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.answer_popup_anim_style);
        popupWindow.showAtLocation(mImageStills, Gravity.CENTER, 0, 0);

        btnKnow.setOnClickListener(new View.OnClickListener() {       // 不再玩，返回
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                finish();
            }
        });
    }

    /**
     * 答案正确后显示
     * @param answer    答案
     */
    private void answerCorrect(String answer) {
        // One point per answer. The change is posted only if the award succeeded.
        if (mPointsManager.awardPoints(1)) {                               // 答案正确加积分
            EventBus.getDefault().post("event_point_change");                                   // 显示积分变更通知
        }

        // The stored count only ever rises. For example, stored 12 and mAllRounds 13 saves 13, but
        // a session started with a lower extra round count leaves 12 alone until it passes it.
        if (!mAnswerFinished && mConfig.getRounds() < mAllRounds) {
            mConfig.setRounds(mAllRounds);
            EventBus.getDefault().post("event_rounds_change");
            // Called only when a new record is saved, so replayed rounds are not counted again.
            onEventOfRounds(mAllRounds);
        }

        View popView = mLayoutInflater.inflate(R.layout.answer_correct, mGridOptions, false);
        TextView textAnswer = (TextView) popView.findViewById(R.id.textAnswer);
        TextView textPoint = (TextView) popView.findViewById(R.id.textPoint);
        TextView textRounds = (TextView) popView.findViewById(R.id.textRounds);
        Button btnNoPlay = (Button) popView.findViewById(R.id.btnNoPlay);
        Button btnNextQuestion = (Button) popView.findViewById(R.id.btnNextQuestion);
        textAnswer.setText(getString(R.string.answer_format, answer));
        textPoint.setText(getString(R.string.point_format, String.valueOf(1)));
        // Shows mAllRounds, which already includes the round just answered.
        textRounds.setText(String.valueOf(mAllRounds));
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setClippingEnabled(false);
        popupWindow.setAnimationStyle(R.style.answer_popup_anim_style);
        popupWindow.showAtLocation(mImageStills, Gravity.CENTER, 0, 0);

        btnNoPlay.setOnClickListener(new View.OnClickListener() {       // 不再玩，返回
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                finish();
            }
        });
        btnNextQuestion.setOnClickListener(new View.OnClickListener() { // 下一题
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The only way to the next question is this button; it refetches when the batch is
                // used up.
                nextQuestion();
            }
        });
    }

    /**
     * 当记录轮数达到一定批次时记录事件
     * @param rounds
     */
    private void onEventOfRounds(int rounds) {
        // For example, 30 records the event with value "30", while 35 records nothing.
        if (rounds > 0 && rounds % RECORD_STEP == 0) {
            String strRounds = String.valueOf(rounds);
            MobclickAgent.onEvent(getBaseContext(), "rounds", strRounds);
        }
    }

    /**
     * 显示剧照图
     * @param url
     */
    private void displayStills(String url) {
        // mListener sets mStillsReady after each load, which is what allows the tap-to-retry.
        GlideDisplayUtils.display(this, mImageStills, url, R.drawable.ic_image_default, R.drawable.ic_image_loading, mListener);
    }

    /**
     * 寻求帮助
     */
    private void seekHelp() {
        // false selects the fixed file name and sharing instead of saving to the gallery path.
        createImageTask(false);
    }

    /**
     * 创建任务
     * @param saveImage
     */
    private void createImageTask(boolean saveImage) {
        // The task is an inner class, so it calls this activity's createImage, shareImage and
        // toast methods.
        CreateImageAsyncTask task =  new CreateImageAsyncTask(this, saveImage);
        task.execute();
    }

    /**
     * 创建图片
     * @return
     */
    private String createImage(String fileName) {
        // Reads the title and draws the stills view, so it has to run on the UI thread;
        // CreateImageAsyncTask arranges that.
        final int textSize = getResources().getDimensionPixelSize(R.dimen.help_text_size);
        String text = getString(R.string.what_movie_is_this, mTextTitle.getText().toString());
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(Color.RED);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        String ret = null;
        int width = mImageStills.getWidth();
        // The bitmap is as wide as the stills view and taller by twice the caption's text height,
        // which leaves a band for the caption below the picture.
        Bitmap bitmap = Bitmap.createBitmap(width, mImageStills.getHeight() + 2 * rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        mImageStills.draw(canvas);
        // Places the baseline so the font's top-to-bottom box sits centred in the band. For
        // example, a band of 40 with top −18 and bottom 5 gives (40 − 23) / 2 + 18 = 26.
        int y = (rect.height() * 2 - fm.bottom + fm.top) / 2 - fm.top;
        // Centres the caption horizontally; for example, a width of 720 and a text width of 300
        // give x = 210.
        canvas.drawText(text, (width / 2) - (rect.width() / 2), mImageStills.getHeight() + y, paint);
        File root = NormalUtils.getImageRoot(getBaseContext());
        if (!root.exists()) {
            root.mkdirs();
        }
        File file = new File(root, fileName);
        // The path is returned only when writing succeeded; otherwise the result is null.
        if (saveImage(bitmap, file)) {
            ret = file.getAbsolutePath();
        }
        return ret;
    }

    /**
     * 分享
     * @param path
     */
    private void shareImage(String path) {
        int type = 1;
        String subject = getString(R.string.seek_help);
        String title = getString(R.string.what_movie_is_this);
        String shareText = getString(R.string.what_movie_is_this);

        // The path is passed on exactly as received from the task.
        ShareData data = new ShareData(type, subject, title, shareText, path);
        share(data);
    }

    /**
     * 保存图片
     * @param bitmap
     * @param file
     * @return
     */
    private boolean saveImage(Bitmap bitmap, File file) {
        try {
            // Any existing file is replaced. The bitmap is recycled only on success, so callers
            // must not draw it again afterwards; on an I/O error false is returned.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取图片名称
     * @return
     */
    private String getImageName() {
        // In Android's DateFormat, kk is the hour of day from 1 to 24. Two saves within the same
        // second get the same name.
        String format = "yyyyMMdd_kkmmss";
        CharSequence string = DateFormat.format(format, System.currentTimeMillis());
        return getString(R.string.save_image_name, string);
    }

    /**
     * 创建图片
     */
    public class CreateImageAsyncTask extends AsyncTask<Void, Void, String> {

        private Activity mActivity;
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        private CustomDialog mDialog;
        private boolean mSaveImage;

        public CreateImageAsyncTask(Activity activity, boolean saveImage) {
            this.mActivity = activity;
            this.mSaveImage = saveImage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new CustomDialog(mActivity, getString(R.string.loading));
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Saving uses a timestamped name; sharing reuses the fixed name.
            final String fileName = mSaveImage ? getImageName() : STILLS_IMAGE_NAME;
            // The title is read and the stills view drawn on the UI thread, as views require; this
            // thread waits for the path.
            FutureTask<String> image = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                    return createImage(fileName);
                }
            });
            // Posted to the UI thread because this runs on a worker thread. get() blocks until
            // createImage has finished there, and any failure becomes a null path.
            runOnUiThread(image);
            try {
                return image.get();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // Save mode reports the outcome with a toast; share mode hands the path to shareImage
            // as is.
            if (mSaveImage) {
                if (result != null) {
                    updatePhotos(result);
                    toast(R.string.save_image_success);
                } else {
                    toast(R.string.save_image_failure);
                }
            } else {
                shareImage(result);
            }
        }
    }

    /**
     * 加载事件
     */
    private  RequestListener<String, GlideDrawable> mListener = new RequestListener<String, GlideDrawable>() {
        @Override
        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
            mStillsReady = false;
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
            mStillsReady = true;
            return false;
        }
    };

    /**
     * 直接进入游戏
     *
     * @param context
     */
    public static void play(Context context) {
        // -1 leaves the extra unset, so the game resumes from the stored round count.
        play(context, -1);
    }

    /**
     * 直接进行游戏
     * @param context
     * @param rounds    轮数
     */
    public static void play(Context context, int rounds) {
        Intent intent = new Intent(context, GameActivity.class);
        // Only non-negative counts are sent; for example, play(context, 0) starts from the first
        // question whatever the stored progress is.
        if (rounds >= 0) {
            intent.putExtra("extra_rounds", rounds);
        }
        context.startActivity(intent);
    }
}
