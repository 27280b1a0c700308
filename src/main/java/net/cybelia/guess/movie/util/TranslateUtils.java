/*
 * Decides from the current configuration locale whether to convert, then converts one character at
 * a time with opencc4j and keeps the result only if it is still a single character.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.Locale;

/**
 * 简繁转换：繁体中文环境下转为繁体，其他保持不变
 */
public class TranslateUtils {

    public static char translate(Context context, char c) {
        if (isTraditional(context.getResources().getConfiguration().locale)) {
            String traditional = ZhConverterUtil.toTraditional(String.valueOf(c));
            // A null or multi-character result falls back to the original, so callers always get
            // exactly one char back.
            if (traditional != null && traditional.length() == 1) {
                return traditional.charAt(0);
            }
        }
        return c;
    }

    private static boolean isTraditional(Locale locale) {
        String country = locale.getCountry();
        // Traditional means language zh with either the Hant script or a TW, HK or MO region;
        // zh-rTW qualifies, zh-rCN does not.
        return "zh".equals(locale.getLanguage()) && ("Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country));
    }
}
