package net.cybelia.guess.movie.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.guess.movie.R;

/**
 * Dialog built from a Builder's fields. The builder is read in onCreate, not copied, so builder
 * changes made before the first show still take effect.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {

    private Builder mBuilder;
    private Context mContext;
    private View mGroupTitle, mLine, mLine2;
    private ImageView mDialogIcon;
    private TextView mDialogTitle, mDialogMessage;
    private LinearLayout mDialogView;
    private ListView mDialogItems;
    private ImageButton mDialogClose;

    private Button mButton1, mButton2, mButton3;
    private LinearLayout mButtonList;

    private ItemsAdapter mAdapter;
    private ArrayList<ItemData> mItems;
    private View mBottomLine, mTopLine;

    public AlertDialog(Context context, Builder builder) {
        super(context, R.style.Theme_Dialog_Custom);
        mContext = context;
        mBuilder = builder;
        mItems = new ArrayList<ItemData>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isShowButtons = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.alert_dialog, null);
        final DisplayMetrics metrics = getDisplayMetrics(mContext);
        // The width comes from the shorter screen side, so it stays the same in portrait and
        // landscape. For example, on a 1080x1920 screen the content is 0.9 * 1080 = 972 px wide.
        final int dialogWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        setContentView(rootView, new ViewGroup.LayoutParams((int) (dialogWidth * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT));
        mGroupTitle = findViewById(R.id.groupTitle);
        mLine = findViewById(R.id.line);
        mLine2 = findViewById(R.id.line2);
        mDialogIcon = (ImageView) findViewById(R.id.dialogIcon);
        mDialogTitle = (TextView) findViewById(R.id.dialogTitle);
        mDialogClose = (ImageButton) findViewById(R.id.dialogClose);
        mDialogMessage = (TextView) findViewById(R.id.dialogMessage);
        mDialogView = (LinearLayout) findViewById(R.id.dialogView);
        mDialogItems = (ListView) findViewById(R.id.dialogItems);
        mBottomLine = findViewById(R.id.bottomLine);
        mTopLine = findViewById(R.id.topLine);
        mDialogClose.setOnClickListener(this);
        // Cancelable is applied here rather than in the constructor, so it can't be set on the
        // dialog before onCreate runs.
        setCancelable(mBuilder.mCancelable);
        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
        mButton3 = (Button) findViewById(R.id.button3);
        mButtonList = (LinearLayout) findViewById(R.id.buttonList);
        // A zero icon id leaves the layout's own image in place.
        if (mBuilder.mIconId != 0) {
            mDialogIcon.setImageResource(mBuilder.mIconId);
        }
        // A null or empty title hides the whole title group and the line under it.
        if (!TextUtils.isEmpty(mBuilder.mTitle)) {
            mDialogTitle.setText(mBuilder.mTitle);
        } else {
            mGroupTitle.setVisibility(View.GONE);
            mTopLine.setVisibility(View.GONE);
        }
        // The message, custom view and item list are each shown only when supplied. Several of
        // them can be visible at once.
        if (!TextUtils.isEmpty(mBuilder.mMessage)) {
            mDialogMessage.setText(mBuilder.mMessage);
            mDialogMessage.setVisibility(View.VISIBLE);
        }
        if (mBuilder.mView != null) {
            mDialogView.addView(mBuilder.mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialogView.setVisibility(View.VISIBLE);
        }
        // Items are added to mItems on every onCreate without clearing it first. The ItemData
        // objects are the builder's own, so setChecked below changes the builder's array too.
        if (mBuilder.mItems != null) {
            for (int i = 0; i < mBuilder.mItems.length; i++) {
                ItemData item = mBuilder.mItems[i];
                // The item whose index equals mSelectIndex (default 0) is checked, so with select
                // mode on the first item shows as selected unless told otherwise. An out-of-range
                // index checks nothing.
                if (i == mBuilder.mSelectIndex) {
                    item.setChecked(true);
                }
                mItems.add(item);
            }
            mAdapter = new ItemsAdapter(mContext);
            mDialogItems.setAdapter(mAdapter);
            mDialogItems.setVisibility(View.VISIBLE);
        }
        // The listener gets the clicked position as "which". It is attached even when there are no
        // items.
        mDialogItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mBuilder.mOnItemClickListener != null) {
                    mBuilder.mOnItemClickListener.onClick(AlertDialog.this, position);
                }
                if (mBuilder.mAutoDismiss) {
                    AlertDialog.this.dismiss();
                }
            }
        });
        if (!TextUtils.isEmpty(mBuilder.mButton1)) {
            isShowButtons = true;
            mButton1.setText(mBuilder.mButton1);
            mButton1.setVisibility(View.VISIBLE);
            mButtonList.setVisibility(View.VISIBLE);
        }
        // With no listener the button only dismisses. With a listener it dismisses only if
        // mAutoDismiss is set. A button listener always receives 0 as "which", so it can't tell
        // which button was pressed from that argument.
        mButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener1 != null) {
                    mBuilder.mOnClickListener1.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });
        // Each extra button also shows the divider line before it.
        if (!TextUtils.isEmpty(mBuilder.mButton2)) {
            isShowButtons = true;
            mButton2.setText(mBuilder.mButton2);
            mButton2.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mButtonList.setVisibility(View.VISIBLE);
        }
        mButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener2 != null) {
                    mBuilder.mOnClickListener2.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });
        if (!TextUtils.isEmpty(mBuilder.mButton3)) {
            isShowButtons = true;
            mButton3.setText(mBuilder.mButton3);
            mButton3.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mButtonList.setVisibility(View.VISIBLE);
        }
        mButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBuilder.mOnClickListener3 != null) {
                    mBuilder.mOnClickListener3.onClick(AlertDialog.this, 0);
                    if (mBuilder.mAutoDismiss) {
                        AlertDialog.this.dismiss();
                    }
                } else {
                    AlertDialog.this.dismiss();
                }
            }
        });
        // The bottom line is shown only when at least one button has text.
        mBottomLine.setVisibility(isShowButtons ? View.VISIBLE : View.GONE);
        if (mBuilder.mOnDismissListener != null) {
            setOnDismissListener(mBuilder.mOnDismissListener);
        }
        if (mBuilder.mOnCancelListener != null) {
            setOnCancelListener(mBuilder.mOnCancelListener);
        }
    }

    /**
     * Valid only after onCreate, when the items were given. Before that, or without items,
     * mAdapter is null and the call throws. Checking one item does not uncheck the others.
     */
    public void setChecked(int index, boolean checked) {
        mItems.get(index).setChecked(checked);
        mAdapter.notifyDataSetChanged();
    }

    /*
     * 获取自定义的view
     */
    public View getView() {
        // Returns the first child of the custom view container, or null when no view was set or
        // onCreate has not run.
        return mDialogView.getChildAt(0);
    }

    public static final DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Public mutable settings read once by AlertDialog.onCreate. Defaults: cancelable,
     * auto-dismiss, no select mode, select index 0.
     */
    public static final class Builder {

        public int mIconId;
        public String mTitle;
        public String mMessage;
        public boolean mCancelable;
        public boolean mSelectMode;
        public boolean mAutoDismiss;
        public View mView;
        public String mButton1, mButton2, mButton3;
        public DialogInterface.OnClickListener mOnClickListener1, mOnClickListener2,
                mOnClickListener3, mOnItemClickListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public ItemData[] mItems;
        public int mSelectIndex;
        /**
         * The same context is used for resource lookups, inflating views and the dialog itself.
         */
        private Context mContext;

        /**
         * Constructor using a context for this builder and the
         * <code>AlertDialog</code> it creates.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mIconId = 0;
            this.mCancelable = true;
            this.mSelectMode = false;
            this.mAutoDismiss = true;
            this.mSelectIndex = 0;
        }

        /**
         * Set the Dialog icon from a resource id of an Image.
         *
         * @param iconId The resource id of the Image.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogIcon(int iconId) {
            this.mIconId = iconId;
            return this;
        }

        /**
         * Set the Dialog title from a resource id of a String.
         *
         * @param title The resource id of the String to use as the title.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogTitle(int title) {
            return setDialogTitle(mContext.getString(title));
        }

        /**
         * Set the Dialog title from a String.
         *
         * @param title The title for this Dialog.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Set the Dialog message from a resource id.
         *
         * @param message The resource id for this Dialog message.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogMessage(int message) {
            return setDialogMessage(mContext.getString(message));
        }

        /**
         * Set the Dialog message from a String.
         *
         * @param message The message for this Dialog.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Set the cancelable for this Dialog.
         *
         * @param cancelable The identifier for whether this Dialog be cancelable.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Set the click auto dismiss.
         *
         * @param autoDismiss auto dismiss after click.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        /**
         * Set the Dialog view.
         *
         * @param view The Dialog view.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogView(View view) {
            mView = view;
            return this;
        }

        /**
         * Set the Dialog view.
         *
         * @param layoutId The Dialog view layout id.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        @SuppressLint("InflateParams")
        public Builder setDialogView(int layoutId) {
            // Inflated with no parent, because onCreate gives the view its own layout params when
            // it is added.
            View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return setDialogView(contentView);
        }

        /**
         * Set the Dialog items.
         *
         * @param arrayId  The String id array.
         * @param listener A listener to call back when the user selects select.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogItems(int arrayId, OnClickListener listener) {
            return setDialogItems(mContext.getResources().getStringArray(arrayId), listener);
        }

        /**
         * Set the Dialog items.
         *
         * @param items    The String array.
         * @param listener A listener to call back when the user selects select.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setDialogItems(String[] items, OnClickListener listener) {
            // A null or empty array leaves any earlier items unchanged, but the listener is still
            // replaced.
            if (items != null && items.length > 0) {
                mItems = new ItemData[items.length];
                for (int i = 0; i < items.length; i++) {
                    mItems[i] = new ItemData(false, items[i]);
                }
            }
            mOnItemClickListener = listener;
            return this;
        }

        /*
         * Set the Dialog items.
         *
         * @param items The item array.
         *
         * @param listener
         *            A listener to call back when the user selects select.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setDialogItems(ItemData[] items, OnClickListener listener) {
            // The array is used as is, not copied, so onCreate's setChecked changes the caller's
            // ItemData.
            mItems = items;
            mOnItemClickListener = listener;
            return this;
        }

        /*
         * Set the select mode.
         *
         * @param selectMode true to show the items with radio buttons.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder selectMode(boolean selectMode) {
            mSelectMode = selectMode;
            return this;
        }

        /*
         * Set the default select index.
         *
         * @param index The list select index.
         *
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setSelectIndex(int index) {
            // Also marks that item checked in onCreate, whether or not select mode is on. Only the
            // radio icon depends on select mode.
            mSelectIndex = index;
            return this;
        }

        /**
         * Set the Button text from a resource id and add a listener.
         *
         * @param buttonText The resource id of the String to use for the Button text.
         * @param listener   A listener to call back when the user clicks a Button.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setButton1(int buttonText, OnClickListener listener) {
            return setButton1(mContext.getString(buttonText), listener);
        }

        /**
         * Set the Button text from a String and add a listener.
         *
         * @param buttonText The String for the Button text.
         * @param listener   A listener to call back when the user clicks a Button.
         * @return This Builder object to allow for chaining of calls to set
         * methods
         */
        public Builder setButton1(String buttonText, OnClickListener listener) {
            mButton1 = buttonText;
            mOnClickListener1 = listener;
            return this;
        }

        public Builder setButton2(int buttonText, OnClickListener listener) {
            return setButton2(mContext.getString(buttonText), listener);
        }

        public Builder setButton2(String buttonText, OnClickListener listener) {
            mButton2 = buttonText;
            mOnClickListener2 = listener;
            return this;
        }

        public Builder setButton3(int buttonText, OnClickListener listener) {
            return setButton3(mContext.getString(buttonText), listener);
        }

        public Builder setButton3(String buttonText, OnClickListener listener) {
            mButton3 = buttonText;
            mOnClickListener3 = listener;
            return this;
        }

        /**
         * Sets the listener to be called when the dialog is dismissed.
         *
         * @param onDismissListener the listener.
         */
        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * Sets the listener to be called when the dialog is cancelled.
         *
         * @param onCancelListener the listener.
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * Creates a {@link AlertDialog} with the arguments supplied to this builder.
         */
        public AlertDialog create() {
            return new AlertDialog(mContext, this);
        }

        /**
         * Creates a {@link AlertDialog} with the arguments supplied to this builder. It will also
         * {@link Dialog#show()} the dialog.
         */
        public AlertDialog show() {
            // A new dialog each call, so showing twice builds two dialogs that share this
            // builder's items.
            AlertDialog dialog = new AlertDialog(mContext, this);
            dialog.show();
            return dialog;
        }

    }

    /**
     * Reads the dialog's mItems directly, so notifyDataSetChanged is enough after changing them.
     */
    private final class ItemsAdapter extends BaseAdapter {

        private Context mContext;

        public ItemsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Standard view recycling: the holder is stored as the row's tag, and recycled rows
            // reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_item, parent, false);
                holder = new ViewHolder();
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ItemData item = mItems.get(position);
            // Every row is reset each time, because recycled rows keep the drawable from their
            // last item.
            if (mBuilder.mSelectMode) {
                if (item.checked) {
                    holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_checked, 0);
                } else {
                    holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_button_unchecked, 0);
                }
            } else {
                // Clears any radio drawable left on a recycled row.
                holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.textTitle.setText(item.name);
            return convertView;
        }
    }

    private static final class ViewHolder {

        public TextView textTitle;
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v == mDialogClose) {
            dismiss();
        }
    }

    public static final class ItemData {

        private boolean checked;
        private String name;

        public ItemData(boolean checked, String name) {
            this.checked = checked;
            this.name = name;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }
}
