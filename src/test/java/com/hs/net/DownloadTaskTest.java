/*
 * Checks that a download paused at its first report leaves the partial file untouched, and that a
 * new task resuming the same DownloadInfo appends the rest. The handler's sendMessageAtTime
 * override records every report on the posting thread instead of queueing it. The first report
 * triggers the pause through a second task that shares the info.
 */
package com.hs.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hs.education.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class DownloadTaskTest extends AppTestCase {
	/**
	 * Copy-on-write, since reports are added on the download's thread while waitFor reads them on
	 * the test thread.
	 */
	final List<String> reports = new CopyOnWriteArrayList<>();

	/** Notes each report on the task's own thread as it is posted; at the first one a second task on the same info pauses it. */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			DownloadInfo info = (DownloadInfo) msg.obj;
			reports.add(msg.what + " " + info.state + " " + info.downloadedSize + "/" + info.totalSize);
			if (reports.size() == 1) {
				DownloadTask second = new DownloadTask(null, this);
				second.info = info;
				second.pause();
			}
			return true;
		}
	};

	static DownloadInfo info(String path, File local) {
		DownloadInfo info = new DownloadInfo();
		info.url = "http://" + RequestThread.host + ":" + (RequestThread.port + 1) + path;
		info.localPath = local.getPath();
		info.fileType = ".mp3";
		return info;
	}

	String last() {
		return reports.get(reports.size() - 1);
	}

	@Test
	public void pauseByASecondTaskThenResumeFromTheBytesOnDisk() throws Exception {
		startLogin();
		byte[] whole = Files.readAllBytes(new File("stubs/www/placeholder.mp3").toPath());
		File part = File.createTempFile("song", ".mp3_temp");
		part.deleteOnExit();
		// Keeps 1000 of the 3072 bytes, so the first report already shows 1000/3072: the task
		// counts the partial file as downloaded.
		Files.write(part.toPath(), Arrays.copyOf(whole, 1000));
		DownloadInfo info = info("/media/m01.mp3", part);
		new DownloadTask(info, handler).start();
		waitFor(() -> reports.size() == 2);
		assertEquals(Arrays.asList("100 Starting 1000/3072", "100 Pause 1000/3072"), reports);
		assertEquals(1000, part.length());

		DownloadTask resumed = new DownloadTask(null, handler);
		resumed.info = info;
		// The pause left the state at Pause, as the second report shows, so it is set back before
		// resuming.
		info.state = DownloadState.Starting;
		resumed.resume();
		resumed.start();
		waitFor(() -> last().contains("Finish"));
		assertEquals("100 Starting 1000/3072", reports.get(2));
		assertEquals("100 Finish 3072/3072", last());
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));

		// This uses the same temp file but a path with no file behind it, and the test only waits
		// until it ends in a Pause report.
		new DownloadTask(info("/media/none.mp3", part), handler).start();
		waitFor(() -> last().contains("Pause"));
	}
}
