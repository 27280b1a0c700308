/*
 * Stand-in for the Bmob SDK's UpdateResponse: the newer version that the update check found.
 */
package cn.bmob.v3.update;

import cn.bmob.v3.datatype.BmobFile;

public class UpdateResponse {

    public int versionCode;
    public String versionName;
    public String updateLog;
    public BmobFile path;
}
