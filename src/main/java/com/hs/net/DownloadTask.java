/*
 * Each start() spawns one thread, registered in a static map keyed by local path. The newest
 * thread for a path waits for the older one to end, then sends a Range request from the current
 * file length and appends or rewrites depending on the status code. Progress is reported at most
 * once per whole percent. Only the thread still registered at the end sends the final report.
 */
package com.hs.net;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads info.url into info.localPath on its own thread, going on from the bytes already in
 * the file, and reports what=100 with obj=info. pause() and stop() only set info.state, so a
 * second task holding the same info stops the running one; that one then reports the state once.
 */
public class DownloadTask {
	public DownloadInfo info;
	private final Handler handler;
	private Thread worker;
	// 每个本地文件最后启动的下载线程：新线程等旧线程结束后再续传，旧线程随即退出
	private static final Map<String, Thread> workers = new HashMap<String, Thread>();

	public DownloadTask(DownloadInfo info, Handler handler) {
		this.info = info;
		this.handler = handler;
	}

	public void start() {
		// 每个任务只下载一次：ClassActivity继续下载时先后调用resume()和start()
		if (worker != null)
			return;
		// Set before the thread exists so the loop sees Starting on its first check, even if this
		// info was paused.
		info.state = DownloadState.Starting;
		synchronized (workers) {
			final Thread previous = workers.get(info.localPath);
			// previous is read and replaced under one lock, so two starts for the same path always
			// chain in order.
			worker = new Thread(() -> download(previous));
			workers.put(info.localPath, worker);
		}
		worker.start();
	}

	public void resume() {
		start();
	}

	public void pause() {
		info.state = DownloadState.Pause;
	}

	public void stop() {
		info.state = DownloadState.Terminal;
	}

	public void setState(DownloadState state) {
		info.state = state;
	}

	private boolean isCurrent() {
		synchronized (workers) {
			return workers.get(info.localPath) == Thread.currentThread();
		}
	}

	private void download(Thread previous) {
		try {
			if (previous != null)
				previous.join();
			File file = new File(info.localPath);
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
			conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
			// 206 continues the file; 200 means the whole file is sent again
			boolean partial = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
			info.downloadedSize = partial ? file.length() : 0;
			// The content length is what is still to come: 300 bytes on disk and a 206 reply of
			// 700 bytes give 300 of 1000.
			info.totalSize = info.downloadedSize + conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, partial);
			handler.obtainMessage(100, info).sendToTarget();
			byte[] buf = new byte[8192];
			int n = 0;
			long percent = -1;
			try {
				// isCurrent is checked for every chunk, so a newer thread's join() returns soon
				// after it registers.
				while (info.state == DownloadState.Starting && isCurrent() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					info.downloadedSize += n;
					// Integer percent: 5 of 1000 bytes is still 0, so a message goes out only when
					// the value moves by a whole point; a totalSize of 0 or less sends none.
					if (info.totalSize > 0 && info.downloadedSize * 100 / info.totalSize != percent) {
						percent = info.downloadedSize * 100 / info.totalSize;
						handler.obtainMessage(100, info).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// Only a read that returned -1 marks Finish; leaving through pause, stop or a newer
			// thread keeps the state as it was.
			if (n < 0)
				info.state = DownloadState.Finish;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			// 网络出错时按暂停处理，保存进度以便继续
			if (info.state == DownloadState.Starting)
				info.state = DownloadState.Pause;
		}
		synchronized (workers) {
			if (workers.get(info.localPath) != Thread.currentThread())
				return; // 已有新线程接着下载，由它报告
			workers.remove(info.localPath);
		}
		// Earlier reports hold the same info object, so drop any still queued before the last one.
		handler.removeMessages(100, info);
		handler.obtainMessage(100, info).sendToTarget();
	}
}
