/*
 * Parcelable description of one share: type, subject, title, text and an image path, so it can be
 * passed through a Bundle or Parcel. isEmpty uses the type to decide whether there is anything to
 * share.
 */
package net.cybelia.guess.movie.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 分享内容：类型1分享path处的图片，类型0分享文字
 */
public class ShareData implements Parcelable {

    private int type;
    private String subject;
    private String title;
    private String text;
    private String path;

    public ShareData(int type, String subject, String title, String text, String path) {
        this.type = type;
        this.subject = subject;
        this.title = title;
        this.text = text;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPath() {
        return path;
    }

    /**
     * 图片分享没有图片，或文字分享没有文字
     */
    public boolean isEmpty() {
        // Any type other than 1 counts as text. So type 0 with text "" is empty, while type 1 with
        // a path and no text is not.
        return type == 1 ? TextUtils.isEmpty(path) : TextUtils.isEmpty(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there is nothing special to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, or values land in
        // the wrong fields.
        dest.writeInt(type);
        dest.writeString(subject);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(path);
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads line up with the constructor's
            // type, subject, title, text, path order.
            return new ShareData(source.readInt(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
