/*
 * One share target: an id, a display name and the name of its drawable, which is resolved on
 * demand.
 */
package net.cybelia.guess.movie.data;

import android.content.Context;

/**
 * 分享目标：编号、名称和图标名
 */
public class ShareItem {

    private int id;
    private String name;
    private String icon;

    public ShareItem(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 图标名对应的drawable，没有时为0
     */
    public int getIcon(Context context) {
        // getIdentifier looks the name up at runtime among this package's drawables and returns 0
        // when nothing matches, so callers must check for 0 before use.
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }
}
