/*
 * Stand-in for the Bmob SDK's BmobUpdateListener: 0 with the newer version, 1 when up to date,
 * -1 when the check failed.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
