/* Stand-in for Umeng's update SDK: told how the download of an update ended (1 done, 0 failed). */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
