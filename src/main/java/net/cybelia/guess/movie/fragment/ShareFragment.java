/*
 * Shows a dialog with a grid of share targets and, on a tap, sends the ShareData from the
 * arguments to the matching app through an ACTION_SEND intent. Callers pass the data in with
 * setArguments(ShareData), and onCreateView reads it back under the same key and sets the title
 * from its subject. onCreateView then starts LoadDataAsyncTask, whose result becomes the
 * ShareAdapter behind the grid. onItemClick maps the tapped item's id to one of four share
 * methods, each aimed at one fixed package, and dismisses the dialog whatever the outcome. The
 * adapter uses the fragment's inflater and context, so it works only after onCreateView has run.
 */
package net.cybelia.guess.movie.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.data.ShareData;
import net.cybelia.guess.movie.data.ShareItem;
import net.cybelia.guess.movie.util.AbstractAsyncTask;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.ShareUtils;

/**
 * Handles grid taps itself; onCreateView registers it as the grid's item-click listener.
 */
public class ShareFragment extends DialogFragment implements GridView.OnItemClickListener {

    /**
     * Base context of the host activity, used for toasts, item icons, file URIs and loading the
     * share list; it is null until onCreateView runs.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private GridView mGridShare;
    private TextView mDialogTitle;
    private ShareAdapter mAdapter;
    private View mProgress;

    /**
     * Content to share, read from the arguments; it stays null with no arguments or no parcel
     * under the key, and then every tap shows the failure toast.
     */
    private ShareData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;

        View view = mLayoutInflater.inflate(R.layout.fragment_share, container, false);
        mProgress = view.findViewById(R.id.progress);
        mGridShare = (GridView) view.findViewById(R.id.gridShare);
        mDialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        mGridShare.setOnItemClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one written by setArguments(ShareData).
            mData = bundle.getParcelable("extra_data");
            if (mData != null) {
                CharSequence text = mData.getSubject();
                mDialogTitle.setText(text);
            }
        }

        // Loading restarts each time the view is rebuilt, and its result replaces mAdapter.
        loadData();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 90% of the screen width; for example, 1080 px gives (int)(1080 * 0.90f)
            // = 972, and the height wraps the content. getDialog() is null when the fragment is
            // embedded rather than shown as a dialog, so sizing is skipped then.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.90f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Overloads Fragment.setArguments by wrapping the data in a new Bundle under "extra_data".
     * Call it before the fragment is shown, because onCreateView reads the bundle from there.
     */
    public void setArguments(ShareData data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", data);
        setArguments(bundle);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void loadData() {
        LoadDataAsyncTask task = new LoadDataAsyncTask();
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // get returns null for an out-of-range position, which leads to the failure toast.
        ShareItem item = mAdapter.get(position);
        // Data that ShareData.isEmpty reports as empty is handled the same way as a missing item.
        if (item != null && mData != null && !mData.isEmpty()) {
            share(item, mData);
        } else {
            toast(mContext, R.string.share_failure);
        }
        // The dialog is dismissed after every tap, whether sharing started, failed, or the id
        // matched no method.
        dismiss();
    }

    /**
     * Ids 0 to 3 pick the target method; any other id does nothing, and the caller still dismisses
     * the dialog.
     */
    public void share(ShareItem item, ShareData data) {
        int id = item.getId();
        if (0 == id) {
            shareWeixin(data);
        } else if (1 == id) {
            shareWeibo(data);
        } else if (2 == id) {
            shareQZone(data);
        } else if (3 == id) {
            shareQQ(data);
        }
    }

    // 分享到微信吧
    private void shareWeixin(ShareData data) {
        // Type 1 sends the file at path as a stream with the subject; type 0 sends subject, text
        // and title as text; any other type sends an intent with only the package set.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Limiting the intent to one package makes startActivity throw when that app is absent,
        // and the catch below turns this into a toast.
        intent.setPackage("com.tencent.mm");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            // NormalUtils.fromFile converts the file into the URI placed in EXTRA_STREAM, which
            // the receiving app reads.
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (0 == type) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        // Added for both types, after the type branch; the other share methods do not set this
        // extra.
        intent.putExtra("Kdescription", text);

        // Any exception here, not only a missing app, ends in the not-installed toast.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_weixin);
        }
    }

    // 分享到QQ
    private void shareQQ(ShareData data) {
        // Same intent layout as shareWeixin, without the extra description field, with its own
        // package and not-installed message.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (0 == type) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_qq);
        }
    }

    // 分享到QQ空间
    private void shareQZone(ShareData data) {
        // Mirrors shareQQ, with its own package and not-installed message.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.qzone");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (0 == type) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_qzone);
        }
    }

    // 分享到微博
    private void shareWeibo(ShareData data) {
        // Same overall structure as the other share methods, with its own package and
        // not-installed message.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.sina.weibo");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (0 == type) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.not_installed_weibo);
        }
    }

    /**
     * Backs the grid with the loaded ShareItem list. It keeps the reference it is given rather
     * than a copy, and it uses the fragment's mLayoutInflater and mContext, so it is valid only
     * after onCreateView.
     */
    public class ShareAdapter extends BaseAdapter {

        public List<ShareItem> mAllData;

        public ShareAdapter(List<ShareItem> data) {
            mAllData = data;
        }

        public void clear() {
            mAllData.clear();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            int count = 0;
            if (mAllData != null) {
                count = mAllData.size();
            }
            return count;
        }

        /**
         * Typed lookup used by onItemClick and getView; it returns null instead of throwing when
         * the list is null or the position lies outside 0..size-1.
         */
        public ShareItem get(int position) {
            ShareItem item = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                item = mAllData.get(position);
            }
            return item;
        }

        @Override
        public Object getItem(int position) {
            Object object = null;
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                object = mAllData.get(position);
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids stay stable only while the list is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when the grid has none to recycle. Its views are cached in a
            // ViewHolder stored as the tag, so recycled rows skip findViewById.
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.share_item, parent, false);

                holder = new ViewHolder();
                holder.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                holder.mTextName = (TextView) convertView.findViewById(R.id.textName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareItem item = get(position);
            // A null item leaves a recycled row showing its previous icon and name.
            if (item != null) {
                // getIcon takes the context and returns a drawable resource id for
                // setImageResource.
                int image = item.getIcon(mContext);
                holder.mImageIcon.setImageResource(image);

                String name = item.getName();
                holder.mTextName.setText(name);
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView mImageIcon;
            public TextView mTextName;
        }
    }

    /**
     * Loads the share targets: onPreExecute shows the spinner, doInBackground asks ShareUtils for
     * the list, and onPostExecute installs the list and hides the spinner.
     */
    public class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ShareItem> doInBackground(Void... params) {
            return ShareUtils.getShares(mContext);
        }

        @Override
        protected void onPostExecute(List<ShareItem> list) {
            super.onPostExecute(list);
            // A null or empty result leaves the grid without an adapter and mAdapter unchanged, so
            // the dialog has nothing to tap.
            if (list != null && list.size() > 0) {
                mAdapter = new ShareAdapter(list);

                mGridShare.setAdapter(mAdapter);
            }

            // The spinner is hidden whether or not anything was loaded.
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows a long toast; a null context, as before onCreateView runs, is silently ignored.
     */
    public static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as the overload above, but for a string resource id.
     */
    public static void toast(Context context, int res) {
        if (context != null) {
            Toast.makeText(context, res, Toast.LENGTH_LONG).show();
        }
    }
}
