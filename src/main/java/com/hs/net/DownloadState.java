/*
 * Only Starting keeps a download loop reading; any other value ends it.
 */
package com.hs.net;

// 下载状态
public enum DownloadState {
	Starting, Pause, Finish, Terminal
}
