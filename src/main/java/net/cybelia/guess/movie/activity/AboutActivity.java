/*
 * Shows the about screen with its title and the installed version name, and closes itself when the
 * back button is tapped.
 */
package net.cybelia.guess.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.util.NormalUtils;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        TextView textVersion = (TextView) findViewById(R.id.textVersion);

        textTitle.setText(R.string.about);
        // The version name comes from the package manager; if that lookup fails it is null, and
        // the format string receives null.
        textVersion.setText(getString(R.string.version_format, NormalUtils.getAppVersionName(this)));
        mBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so taps on other views never reach here.
        if (v == mBtnBack) {
            finish();
        }
    }

    /**
     * Callers should pass an activity context, because the intent carries no
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
