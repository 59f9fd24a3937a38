/*
 * Covers the TCP protocol's framing and replies: ContentLength counts characters, and an Ack
 * parses ErrorId None as success and anything else as an error. RequestThread posts either the
 * parsed Ack or a PlainMessage to its handler. exchange drives RequestThread against a one-shot
 * loopback server by pointing its static host and port there, then restores them so a reply can be
 * split or cut short on purpose.
 */
package com.hs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.hs.apply.ApplyKidMtList;
import com.hs.apply.ContentItem;
import com.hs.apply.KidMtListAck;
import com.hs.apply.TypeInfo;
import com.hs.base.PlainMessage;
import com.hs.education.AppTestCase;
import com.hs.favorite.DeleteFavorite;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class RequestThreadTest extends AppTestCase {
	/**
	 * A canned reply header whose ContentLength stays at zero; the complete replies built on it
	 * still parse, both here and through exchange.
	 */
	static final String HEAD = "Command:APPLY_KID_MTLIST_ACK\nFrom:srv\nExpires:90\nUserid:u\nContentLength:0000000000\n<?xml version=\"1.0\"?>\n";

	@Test
	public void contentLengthCountsTheCharactersOfHeaderAndBody() {
		ApplyKidMtList request = new ApplyKidMtList();
		request.filter = "儿歌";
		String message = request.toXml();
		// The field is the whole message's length in characters, padded to ten digits, e.g.
		// 0000000300 for a 300-character message.
		assertTrue(message.contains("\nContentLength:" + String.format("%010d", message.length()) + "\n"));
		// The two-character filter takes six bytes in UTF-8, so the count can only be in
		// characters.
		assertTrue(message.getBytes(StandardCharsets.UTF_8).length > message.length());
	}

	@Test
	public void replyWithErrorIdNoneOrAnError() {
		KidMtListAck ok = new KidMtListAck();
		ok.parseResponse(HEAD + "<Return><ErrorId>None</ErrorId><Time>t1</Time><Type><MTID>1</MTID><MCNT>2</MCNT><Name>儿歌</Name><Info>i</Info></Type>"
				+ "<Data><Id>d</Id><PlayUrl>/m.mp3</PlayUrl><Sketch>/s.png</Sketch><SrcType>.mp3</SrcType><Size>3</Size><Name>小星星</Name><Info>i</Info></Data></Return>");
		assertNull(ok.errorId);
		assertEquals("t1", ok.time);
		assertEquals("儿歌", ((TypeInfo) ok.types.get(0)).name);
		assertEquals("小星星", ((ContentItem) ok.items.get(0)).name);
		KidMtListAck bad = new KidMtListAck();
		bad.parseResponse(HEAD + "<Return><ErrorId>E1</ErrorId><ErrorInfo>出错了</ErrorInfo></Return>");
		assertEquals("E1", bad.errorId);
		assertEquals("出错了", bad.errorInfo);

		startLogin();
		List<String> posted = new CopyOnWriteArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.what + " " + (msg.obj instanceof PlainMessage) + " " + ((PlainMessage) msg.obj).errorInfo);
			}
		};
		// A favourite that was never added, so the server answers with an error whose ErrorInfo
		// reaches the handler inside a PlainMessage.
		DeleteFavorite request = new DeleteFavorite(null);
		request.srcId = "none";
		request.type = "20";
		request.send(handler);
		waitFor(() -> posted.size() == 1);
		assertEquals("50003 true 没有这个收藏", posted.get(0));
	}

	@Test
	public void replyInPiecesOrCutShort() throws Exception {
		// the header lines in one piece, the body in another
		Message ok = exchange(HEAD + "<Return><ErrorId>None</ErrorId><Data><Id>d</Id><PlayUrl>/m.mp3</PlayUrl><Sketch>/s.png</Sketch><SrcType>.mp3</SrcType><Size>3</Size><Name>小星星</Name><Info>i</Info></Data></Return>",
				HEAD.indexOf("<?xml"));
		// With the body 200 ms behind the headers, the whole reply still arrives as one parsed
		// Ack.
		assertEquals(10001, ok.what);
		assertEquals("小星星", ((ContentItem) ((KidMtListAck) ok.obj).items.get(0)).name);
		// Cut at 0: the first write is empty and the reply ends after ErrorId with no closing
		// Return, so RequestThread posts the network-failure message instead of an Ack.
		Message cut = exchange(HEAD + "<Return><ErrorId>None</ErrorId>", 0);
		assertEquals(99901, cut.what);
		assertEquals("请求发送失败，请检查网络", ((PlainMessage) cut.obj).errorInfo);
	}

	/** Sends a list request to a one-shot local server that writes the reply in two pieces cut at the given byte, ends its output and waits for the app to close. */
	static Message exchange(String reply, int cut) throws Exception {
		List<Message> posted = new CopyOnWriteArrayList<>();
		AtomicBoolean closed = new AtomicBoolean();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy, since the looper recycles msg once handleMessage returns.
				posted.add(Message.obtain(msg));
			}
		};
		String host = RequestThread.host;
		int port = RequestThread.port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					// Reads byte by byte, one char each, until the request's end tag; only the
					// ASCII tag needs to survive this.
					for (String request = ""; !request.endsWith("</ApplyData>");) request += (char) s.getInputStream().read();
					byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
					s.getOutputStream().write(bytes, 0, cut);
					Thread.sleep(200);
					s.getOutputStream().write(bytes, cut, bytes.length - cut);
					s.shutdownOutput();
					// After its own output ends, a read of -1 shows RequestThread closed its side
					// of the socket.
					closed.set(s.getInputStream().read() < 0);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			// The fields are static, so every RequestThread connects here until finally restores
			// them.
			RequestThread.host = "127.0.0.1";
			RequestThread.port = server.getLocalPort();
			new RequestThread(handler, new ApplyKidMtList().toXml()).start();
			// Waiting on closed too makes the test require that the connection is closed after the
			// reply.
			waitFor(() -> posted.size() == 1 && closed.get());
		} finally {
			RequestThread.host = host;
			RequestThread.port = port;
		}
		return posted.get(0);
	}
}
