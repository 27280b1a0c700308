/*
 * Stand-in for the Bmob SDK's update screen: the newer version's log with "update now", reported
 * to the dialog listener as button 6, and "later", button 7. With storage permission held it
 * fetches the file itself, as the SDK does.
 */
package cn.bmob.v3.update;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpdateDialogActivity extends Activity implements View.OnClickListener {

    public static final int BUTTON_UPDATE = 6;
    public static final int BUTTON_LATER = 7;

    private Button mUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView log = new TextView(this);
        UpdateResponse response = BmobUpdateAgent.sResponse;
        log.setText(response.versionName + "\n" + response.updateLog);
        layout.addView(log);
        mUpdate = new Button(this);
        mUpdate.setText("立即更新");
        mUpdate.setOnClickListener(this);
        layout.addView(mUpdate);
        Button later = new Button(this);
        later.setText("以后再说");
        later.setOnClickListener(this);
        layout.addView(later);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        int buttonId = v == mUpdate ? BUTTON_UPDATE : BUTTON_LATER;
        if (BmobUpdateAgent.sDialogListener != null) {
            BmobUpdateAgent.sDialogListener.onClick(buttonId);
        }
        if (buttonId == BUTTON_UPDATE && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            BmobUpdateAgent.silentUpdate(getApplicationContext());
        }
        finish();
    }
}
