// Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update): status 0 means an update was found.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
