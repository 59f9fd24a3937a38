/*
 * Static helpers used across the app for bitmaps, dates, files, device identity and simple network
 * lookups. Most methods swallow failures by printing a stack trace and returning null, 0, an empty
 * list or nothing, so callers must check results rather than catch exceptions. The file helpers
 * call each other: copyFileByPath creates the target and then hands off to copyFile, and
 * getCacheDirPath hands off to getExternalCachePath. LoginInfoStore relies on readLines, copyFile
 * and getExternalFilesPath, and WeatherFetcher reads the public static deviceId field to build its
 * database path.
 */
package com.hs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class AppUtils {

	/**
	 * Shared static value that getDeviceId never assigns, because its local variable shadows the
	 * name. WeatherFetcher uses it as the prefix of its database file path.
	 */
	public static String deviceId = null;// 设备号
	public static String defaultUser = "trialUser"; // 给用户试用的账号

	/**
	 * Scales each axis on its own, so the aspect ratio changes unless the target matches it:
	 * 200x100 to 100x100 gives factors 0.5 and 1.0. The last createBitmap argument turns on
	 * filtering.
	 */
	public static Bitmap scaleBitmap(Bitmap a_bitmap, int a_newWidth, int a_newHeight) {
		// 获得图片的宽高
		int width = a_bitmap.getWidth();
		int height = a_bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) a_newWidth) / width;
		float scaleHeight = ((float) a_newHeight) / height;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片
		return Bitmap.createBitmap(a_bitmap, 0, 0, width, height, matrix, true);
	}

	// 星期
	public static String getWeekday() {
		Date date = new Date();
		// EEEE yields the full weekday name in the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}

	/**
	 * Tries three sources in order, each only when the one before left the id null: the first line
	 * of the wlan0 MAC file read through a shell cat, the SIM serial number, then ANDROID_ID.
	 * Separators are then stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff. A blank first line
	 * trims to an empty string, which counts as a result and skips the fallbacks. Null is returned
	 * only when all three sources fail.
	 */
	public static String getDeviceId(Context a_context) {
		String deviceId = "";
		Process ifc = null;
		try {
			ifc = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			LineNumberReader bis = new LineNumberReader(new InputStreamReader(
					ifc.getInputStream()));
			// 读取第一行的MAC地址
			deviceId = bis.readLine();
			bis.close();
			if (deviceId != null)
				deviceId = deviceId.trim();
		} catch (IOException e) {
			e.printStackTrace();
			deviceId = null;
		} finally {
			// destroy ends the cat process whether or not reading succeeded.
			if (ifc != null)
				ifc.destroy();
		}
		if (deviceId == null) {
			// Any exception here, such as a SecurityException from a missing phone-state
			// permission, is ignored and leaves the id null for the ANDROID_ID fallback.
			try {
				TelephonyManager tm = (TelephonyManager) a_context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getSimSerialNumber();
			} catch (Exception ex) {
			}
		}
		if (deviceId == null) {
			deviceId = Settings.System.getString(a_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (deviceId == null)
			deviceId = null;
		else {
			// 去除分隔符
			deviceId = deviceId.replace(":", "").replace("-", "").replace("_", "");
		}
		return deviceId;
	}

	// MD5加密
	public static String md5(String input) {
		// Returns the digest as lowercase hex built from a positive BigInteger. On any exception
		// the unhashed input is returned, so a null input yields null. getBytes uses the platform
		// default charset.
		String result = input;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			result = new BigInteger(1, md.digest()).toString(16);
			System.err.println(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends to a_files and returns it, in pre-order: each directory's entry comes before its
	 * contents. Directories are recorded with getPath, which keeps the form a_file was given in,
	 * while files use getAbsolutePath. listFiles returns null for a non-directory or on an I/O
	 * error, and then nothing is added.
	 */
	public static List listFilesRecursive(File a_file, List a_files) {
		// 列举所有的文件
		File[] l_files = a_file.listFiles();
		if (l_files != null) {
			for (File l_file : l_files) {
				// 目录先记录路径再递归
				if (l_file.isDirectory()) {
					a_files.add(l_file.getPath());
					listFilesRecursive(l_file, a_files);
				} else {
					a_files.add(l_file.getAbsolutePath());
				}
			}
		}

		return a_files;
	}

	/**
	 * An existing file is not an error: createNewFile just returns false, and the FileOutputStream
	 * below overwrites the file. The quality value 100 has no effect for PNG, which is lossless.
	 */
	public static void saveBitmapPng(Bitmap a_bitmap, String a_fileName) {
		File l_dest = new File(a_fileName);
		try {
			l_dest.createNewFile();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(l_dest);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		a_bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		// Overwrites targetFile and copies in 5 KB chunks until read returns -1. Exceptions reach
		// the caller after the finally block closes whichever streams were opened.
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));
			// 缓冲数组 5K
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			// 刷新此缓冲的输出流
			outBuff.flush();
		} finally {

			// 关闭流
			if (inBuff != null)
				inBuff.close();
			if (outBuff != null)
				outBuff.close();

		}
	}

	/**
	 * 递归删除目录下的所有文件及子目录下所有文件
	 * 
	 * @param file
	 *            要删除的根目录
	 * @return 是否全部删除成功
	 */
	public static boolean deleteRecursive(File file) {
		// Works depth-first, deleting children before their directory, because File.delete fails
		// on a non-empty directory. Returns false at the first failure and leaves the remaining
		// entries in place.
		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return file.delete();
	}

	// 指定日期是否大于等于当前日期
	public static boolean isDateNotAfter(String a_date, String a_currentDate) {
		// Returns true when today's yyyy-MM-dd string sorts at or before a_currentDate. The fields
		// run year, month, day and are zero-padded, so string order equals date order; for
		// example, month 09 sorts before 10.
		String l_currentDate = AppUtils.getCurrentDate();
		return (l_currentDate.compareTo(a_currentDate) <= 0);
	}

	// 当前短日期
	public static String getCurrentDate() {
		Date currentDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(currentDate);
	}

	// 获取缓存目录路径
	public static String getCacheDirPath(Context a_context) {
		return getExternalCachePath(a_context);
	}

	// 去除文件扩展名
	public static String stripExtension(String filename) {
		// Cuts at the last dot: a.tar.gz gives a.tar, readme stays readme, .profile gives an empty
		// string and file. gives file. Null and empty input come back unchanged.
		if (filename == null || filename.length() <= 0)
			return filename;

		int len = filename.length();
		int index = filename.lastIndexOf('.');

		if (index <= -1 || index >= len)
			return filename;
		return filename.substring(0, index);
	}

	/**
	 * 以安全的方式删除文件或者目录及其下面所有文件.
	 */
	public static void deleteQuietly(File file) {
		// A path that is neither a file nor a directory, including one that does not exist, is
		// left alone. Delete results are ignored, so a partial failure is never reported.
		if (file.isFile())
			file.delete();
		else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0)
				file.delete();
			else {
				for (File child : files) {
					deleteQuietly(child);
				}
				file.delete();
			}
		}
	}

	// 复制文件
	public static void copyFileByPath(String a_srcFile, String a_dstFile) throws IOException {
		// 复制文件
		File srcFile = new File(a_srcFile);
		File dstFile = new File(a_dstFile);
		// createNewFile throws IOException when the parent directory is missing. An existing
		// target is kept here and then overwritten by copyFile.
		dstFile.createNewFile();
		AppUtils.copyFile(srcFile, dstFile);
	}

	// 当前日期时间
	public static String getCurrentDateTime() {
		Date currentDate = new Date(System.currentTimeMillis());
		// Four spaces separate the date from the time. hh is the 12-hour hour (01 to 12), and the
		// pattern has no AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sdf.format(currentDate);
	}

	/**
	 * getExternalCacheDir returns null when shared storage is unavailable, and this call then
	 * throws NullPointerException.
	 */
	public static String getExternalCachePath(Context a_context) {
		return a_context.getExternalCacheDir().getAbsolutePath();
	}

	public static String getFileExtension(String filename) {
		// Returns the extension with its dot: photo.jpg gives .jpg. No dot, or a trailing dot as
		// in file., gives null, whereas stripExtension accepts a trailing dot.
		if (filename == null || filename.length() <= 0)
			return null;

		int len = filename.length();
		int index = filename.lastIndexOf('.');

		if (index <= -1 || index >= len - 1)
			return null;
		return filename.substring(index);
	}

	// 获取设备Ipv4地址
	public static String getLocalIpv4Address() {
		// Walks every interface and overwrites result at each IPv4 address, so the last one
		// enumerated wins, loopback included. Returns null if enumeration throws or no IPv4
		// address exists.
		String result = null;
		Enumeration<NetworkInterface> l_networkInterfaces = null;
		try {
			l_networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (Exception e) {
			return result;
		}

		while (l_networkInterfaces.hasMoreElements()) {
			NetworkInterface l_networkInterface = l_networkInterfaces.nextElement();
			System.out.println(l_networkInterface.getName());
			Enumeration<InetAddress> l_inetAddresses = l_networkInterface.getInetAddresses();
			while (l_inetAddresses.hasMoreElements()) {
				InetAddress l_inetAddress = l_inetAddresses.nextElement();
				if (l_inetAddress != null && l_inetAddress instanceof Inet4Address)
					result = l_inetAddress.getHostAddress();
			}
		}
		return result;
	}

	// 获取外部文件路径
	public static String getExternalFilesPath(Context a_context) {
		// getExternalFilesDir(null) is the app-specific root on shared storage. It returns null
		// when that storage is unavailable.
		return a_context.getExternalFilesDir(null).getAbsolutePath();
	}

	// 删除文件或纯文件目录
	public static void deleteFile(String path) {
		// File.delete removes only files and empty directories, and its result is ignored here.
		File l_file = new File(path);
		l_file.delete();
	}

	// 获取网络文件大小
	public static int fetchContentLength(String path) {
		// Returns 0 on any exception and otherwise the value of getContentLength, which is -1 when
		// the length header is missing or unknown. Reading the header opens the connection and
		// sends the request.
		int result = 0;
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.getHeaderField("Content-Length"); // 获取这一次的字节长度
			result = conn.getContentLength(); // 返回0/-1/
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				// When new URL fails, conn is still null. The empty catch absorbs the resulting
				// NullPointerException, so the earlier return 0 stands.
				conn.disconnect();
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static void reportPublicIp(Context a_context) {
		// Gets the device IP through NetworkUtils, requests a whois page for it, reads the whole
		// body into memory and decodes it as GBK. All failures are printed and swallowed, and the
		// connection is also disconnected in finally.
		HttpURLConnection uc = null;
		try {
			String ipAddress = NetworkUtils.getIpAddress(a_context);
			String localIpAddress = NetworkUtils.getLocalIpAddress();
			String wifiIpAddress = NetworkUtils.getWifiIpAddress(a_context);
			String path = "http://whois.pconline.com.cn/ip.jsp?ip=" + ipAddress;
			// 打开URL连接
			URL url = new URL(path);
			uc = (HttpURLConnection) url.openConnection();
			InputStream in = uc.getInputStream();
			// 创建写入到内存的输出流
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// 每次读取内容的长度
			byte[] bts = new byte[256];
			int len;
			// read returns -1 at end of stream, which the len <= 0 test treats as done.
			do {
				// 从输入流中读取最多256个字节
				len = in.read(bts, 0, 256);
				// 如果没有可读内容则退出
				if (len <= 0)
					break;
				// 从输出流写入读取的数据。
				buffer.write(bts, 0, len);
			} while (true);
			System.out.println(buffer);
			bts = buffer.toByteArray();
			buffer.close();
			in.close();
			// 断开连接
			uc.disconnect();
			String whoisPage = new String(bts, "GBK");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 出错时也断开连接
			if (uc != null)
				uc.disconnect();
		}
	}

	public static List readLines(final String targetFile) {
		// Never returns null: a missing file or any read error yields an empty list, so callers
		// see all lines or none. available() serves as the end test, and DataInputStream.readLine
		// maps each byte to one char instead of decoding a charset.
		List lines = new ArrayList();
		try (FileInputStream fstream = new FileInputStream(targetFile)) {
			DataInputStream in = new DataInputStream(fstream);
			while (in.available() != 0)
				lines.add(in.readLine());
			in.close();
		} catch (Exception e) {
			System.out.println(e.toString());
			lines.clear(); // 读取出错时不返回残缺的内容
		}
		return lines;
	}
}
