/*
 * Checks that fetchWeather turns a known city name into its weather page request and posts the
 * fetcher itself to the handler, and posts nothing for an unknown city. Java's HTTP is routed
 * through a one-shot local proxy via the http.proxy system properties; the proxy records the
 * request and serves a fixed reply.
 */
package com.hs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hs.education.AppTestCase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {

	@Test
	public void fetchesTheCitysPageForItsHandler() throws Exception {
		AppTestCase.startLogin(); // creates hsb2020.db with its cities
		List<Message> got = new ArrayList<>();
		WeatherFetcher fetcher = new WeatherFetcher();
		fetcher.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		fetcher.fetchWeather("火星");
		// Runs everything queued on the main looper, so an empty list means nothing was posted at
		// all.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(got.isEmpty());

		// the fetcher's host is outside: Java's HTTP goes through a one-shot local proxy instead
		List<String> request = new ArrayList<>();
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			new Thread(() -> {
				try (Socket s = proxy.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					// Header lines up to the blank line; a proxy gets the absolute URL in the
					// request line.
					for (String line; (line = in.readLine()) != null && !line.isEmpty();) request.add(line);
					// HTTP/1.0 with no Content-Length, so the body ends when this socket closes;
					// it holds a line break.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"weatherinfo\":\n{\"temp1\":\"20\"}}".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			// Surrounding spaces are tolerated: the name still maps to 101010100.
			fetcher.fetchWeather(" 北京 ");
			AppTestCase.waitFor(() -> !got.isEmpty());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("GET http://www.weather.com.cn/data/cityinfo/101010100.html HTTP/1.1", request.get(0));
		assertEquals(10001, got.get(0).what);
		assertSame(fetcher, got.get(0).obj);
		// The body's line break is gone, so its lines are joined without one.
		assertEquals("{\"weatherinfo\":{\"temp1\":\"20\"}}", fetcher.response);
	}
}
