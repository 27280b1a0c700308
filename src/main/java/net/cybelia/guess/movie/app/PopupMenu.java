/*
 * Shows a list of icon-and-title entries in a PopupWindow anchored below a given view. Items are
 * appended to a list that the inner adapter reads directly, so after adding or editing items
 * notifyDataSetChanged must be called for a list already on screen to refresh. Clicks go to a
 * listener set on the list view, and the id it receives comes from getItemId, which is the item's
 * own id. The width and the x and y offsets come from dimension resources read once in the
 * constructor.
 */
package net.cybelia.guess.movie.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import net.cybelia.guess.movie.R;

public class PopupMenu {

    private ArrayList<PopupMenuItem> mItemList;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private PopupWindow mPopupWindow;
    private int mXOff;
    private int mYOff;
    private PopupMenuAdapter mAdapter;

    public PopupMenu(Context context) {
        Resources res = context.getResources();
        int width = res.getDimensionPixelSize(R.dimen.popup_menu_width);
        mXOff = res.getDimensionPixelSize(R.dimen.popup_menu_xoff);
        mYOff = res.getDimensionPixelSize(R.dimen.popup_menu_yoff);
        mLayoutInflater = LayoutInflater.from(context);
        mItemList = new ArrayList<PopupMenuItem>();

        View rootView = mLayoutInflater.inflate(R.layout.popup_menu, null);

        mListView = (ListView)rootView.findViewById(R.id.listMenu);
        mAdapter = new PopupMenuAdapter();
        mListView.setAdapter(mAdapter);
        // Height wraps its content, so the popup grows with the number of rows.
        mPopupWindow = new PopupWindow(rootView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setAnimationStyle(R.style.popup_menu_anim_style);
    }

    public void notifyDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * Items are appended in array order and duplicates are kept; nothing refreshes until
     * notifyDataSetChanged is called.
     */
    public void addItems(PopupMenuItem[] itemList) {
        for (PopupMenuItem item : itemList) {
            mItemList.add(item);
        }
    }

    public void addItem(PopupMenuItem item) {
        mItemList.add(item);
    }

    public void showAsDropDown(View view) {
        mPopupWindow.showAsDropDown(view, mXOff, mYOff);
        // Focusable and outside-touchable are set after the window is shown, so update() is needed
        // to apply them to the window already on screen.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    private final class PopupMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mItemList != null) {
                return mItemList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end of the list return null instead of throwing.
            if (mItemList != null && position < mItemList.size()) {
                return mItemList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The result is the item's stored id, not its position. A position past the end, or a
            // null entry, gives -1.
            if (mItemList != null && position < mItemList.size()) {
                PopupMenuItem item = mItemList.get(position);
                if (item != null) {
                    return item.getId();
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered. The holder caches the title
            // view in the row's tag so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.popup_menu_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PopupMenuItem item = mItemList.get(position);
            holder.textTitle.setText(item.getTitle());
            // The icon is a drawable resource id drawn to the left of the title. An id of 0 draws
            // no icon.
            holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);

            return convertView;
        }

        private final class ViewHolder {
            TextView textTitle;
        }
    }

    /**
     * Holds one menu entry. Its fields can be changed after the item is added, but a change shows
     * on screen only after notifyDataSetChanged.
     */
    public final static class PopupMenuItem {

        private long id;
        private int icon;
        private String title;

        public PopupMenuItem(long id, int icon, String title) {
            this.id = id;
            this.icon = icon;
            this.title = title;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
