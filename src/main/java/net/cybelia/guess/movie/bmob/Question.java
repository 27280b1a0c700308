/*
 * Bmob question row holding a title, a stills file and a visibility flag. translate rewrites the
 * title into the device's script so that it matches the option characters.
 */
package net.cybelia.guess.movie.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

import net.cybelia.guess.movie.util.ITranslate;
import net.cybelia.guess.movie.util.TranslateUtils;

/**
 * 题目：剧名、剧照和是否可见
 */
public class Question extends BmobObject implements ITranslate {

    private String name;                // 剧名
    private BmobFile stills;            // 剧照
    private Boolean visibility;         // 是否可见

    public String getName() {
        return name;
    }

    public BmobFile getStills() {
        return stills;
    }

    /**
     * 剧名转换为当前语言的字体，与选项字符一致
     */
    @Override
    public void translate(Context context) {
        // A missing title is left as null.
        if (name != null) {
            StringBuilder sb = new StringBuilder();
            // Each character is converted on its own, and TranslateUtils returns one char per
            // input, so the title keeps its length.
            for (int i = 0; i < name.length(); i++) {
                sb.append(TranslateUtils.translate(context, name.charAt(i)));
            }
            // Overwrites the field, so from here on the object holds the translated title.
            name = sb.toString();
        }
    }
}
