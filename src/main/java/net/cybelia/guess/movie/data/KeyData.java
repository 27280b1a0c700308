/*
 * One option character with its position and the TextView that shows it. In GameTest, an answer
 * cell's tag holds the KeyData whose view is the option it came from.
 */
package net.cybelia.guess.movie.data;

import android.widget.TextView;

/**
 * 选项字符：序号、字符和显示它的文本框
 */
public class KeyData {

    private int index;
    private char key;
    private TextView textView;

    public KeyData(int index, char key) {
        this.index = index;
        this.key = key;
    }

    public char getKey() {
        return key;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
