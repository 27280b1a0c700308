/*
 * Shows a dialog built from the custom_progress layout with a single message line. The text can be
 * passed as a string or string resource when the dialog is constructed, and setMessage later
 * replaces both the stored string and the shown text.
 */
package net.cybelia.guess.movie.app;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.cybelia.guess.movie.R;

public class CustomDialog extends Dialog {
    private String mMessage;

    private LayoutInflater mLayoutInflater;
    private TextView mTextMessage;

    public CustomDialog(Context context) {
        // Casting null to String picks the String constructor over the int one; with no message,
        // the text view keeps whatever the layout gives it.
        this(context, (String) null);
    }

    public CustomDialog(Context context, int resId) {
        this(context, context.getString(resId));
    }

    public CustomDialog(Context context, String message) {
        super(context, R.style.Theme_Dialog_Custom);
        mLayoutInflater = LayoutInflater.from(context);
        mMessage = message;
        View rootView = mLayoutInflater.inflate(R.layout.custom_progress, null);
        mTextMessage = (TextView) rootView.findViewById(R.id.textMessage);
        setContentView(rootView);
        if (message != null) {
            mTextMessage.setText(message);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        mTextMessage.setText(message);
    }

    public String getMessage() {
        return mMessage;
    }
}
