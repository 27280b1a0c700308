/*
 * Copies text to, and reads text from, the system clipboard's primary clip.
 */
package net.cybelia.guess.movie.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        // Null text is ignored; other text is stored trimmed, under a null label.
        if (text != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text.trim()));
        }
    }

    /**
     * 粘贴剪贴板内容
     */
    public static String paste(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the first item's text, or null when there is no primary clip or that item holds
        // no text.
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            CharSequence text = item.getText();
            return text != null ? text.toString() : null;
        }
        return null;
    }
}
