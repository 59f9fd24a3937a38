/*
 * state and downloadedSize are volatile because the download thread writes them while the UI
 * thread reads them.
 */
package com.hs.net;

/**
 * One download, shared by its task and the UI.
 */
public class DownloadInfo {
	public volatile DownloadState state;
	public String url;
	public String localPath;
	public String fileType;
	public volatile long downloadedSize;
	public long totalSize;
}
