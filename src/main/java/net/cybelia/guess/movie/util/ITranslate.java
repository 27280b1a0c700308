/*
 * One-method contract for objects that translate themselves given a Context.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;

public interface ITranslate {
    /**
     * 转换成业务对象
     */
    void translate(Context context);
}
