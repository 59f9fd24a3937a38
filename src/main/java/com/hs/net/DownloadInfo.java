package com.hs.net;

/**
 * One download, shared by its task and the UI. currentPos, remotePath and ext are the names the
 * saved info file uses for downloadedSize, url and fileType; DownloadTask keeps each pair equal.
 */
public class DownloadInfo {
	public volatile DownloadState state;
	public String url;
	public String localPath;
	public String fileType;
	public volatile long downloadedSize;
	public long totalSize;
	public long currentPos;
	public String remotePath;
	public String ext;
}
