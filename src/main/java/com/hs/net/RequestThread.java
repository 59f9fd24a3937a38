/*
 * Runs one request and reply exchange with the server on its own thread and hands the parsed
 * result to an Android Handler. The static host and port must be set before start(). run() then
 * connects, writes requestXml as UTF-8, reads until the text it has gathered contains "</Return>",
 * cuts the text after the first such tag and closes the socket. The "Command:" line of the
 * request, not of the reply, picks which ack class parses the reply and which what code the
 * Message carries. Connect, send and receive failures go through notifyFailure instead.
 */
package com.hs.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hs.base.BaseMessage;
import com.hs.base.PlainMessage;
import com.hs.apply.ApplyGameListAck;
import com.hs.apply.ApplyYuerTypeAck;
import com.hs.apply.KidMtListAck;
import com.hs.apply.ListenTypeResponse;
import com.hs.apply.ScienceListResponse;
import com.hs.apply.StoryListResponse;
import com.hs.apply.StudyListResponse;
import com.hs.apply2.ApplyDataAck;
import com.hs.apply2.ApplyGameGtlistAck;
import com.hs.apply2.ApplyListenAck;
import com.hs.apply2.ApplyMtypeDataAck;
import com.hs.apply2.ApplyScitypeDataAck;
import com.hs.apply2.ApplyStudyAck;
import com.hs.apply2.ApplyVideoAck;
import com.hs.apply2.QueryMediaDataAck;
import com.hs.blog.AddBlogResponse;
import com.hs.blog.DeleteBlogResponse;
import com.hs.blog.ModifyBlogResponse;
import com.hs.blog.QueryBlogAck;
import com.hs.blog.QueryBlogInfoAck;
import com.hs.blog.ReplyBlogAck;
import com.hs.favorite.AddFavoriteAck;
import com.hs.favorite.DeleteFavoriteAck;
import com.hs.favorite.QueryFavoriteAck;
import com.hs.protocol.BuyNoticeAck;
import com.hs.protocol.GetPasswordAck;
import com.hs.protocol.LoginSrvAck;
import com.hs.protocol.ModiUserInfoAck;
import com.hs.protocol.RegUserAck;
import com.hs.protocol.VerifyCodeAck;
import com.hs.response.step.AddStepAck;
import com.hs.response.step.DeleteStepAck;
import com.hs.response.step.ModifyStepAck;
import com.hs.response.step.QueryStepAck;
import com.hs.util.AppUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Each instance serves a single request: build it with the handler and request text, then start
 * it. No state is kept between runs except the shared static host and port.
 */
public class RequestThread extends Thread {
	//与服务器端通讯的 地址
	public static String host = null;
	//与服务器端通讯的 端口
	public static int port = 0;
	/**
	 * Marks the end of one reply. Both the receive loop and the final cut search for it, so a
	 * reply without it is read until the server closes the connection or a read times out.
	 */
	public final String endTag = "</Return>";
	
	public Socket socket = null;
	/**
	 * Sent exactly as given, and scanned again afterwards for its "Command:" line, so the reply is
	 * classified by what was asked.
	 */
	public String requestXml = null;
	/**
	 * Receives every result and failure notice. run() calls sendMessage on it from this worker
	 * thread.
	 */
	public Handler handler = null;
	
	/**
	 * No work happens here and nothing is checked. A null requestXml fails at the write in run()
	 * and is reported as a connection failure.
	 */
	public RequestThread(Handler handler, String requestXml) {	
		this.handler = handler;
		this.requestXml = requestXml;
	}
	
	/**
	 * 从XML字符串中提取出协议命令
	 * @return String
	 */
	private String extractCommand() {
		String command = null;
		if(requestXml != null) 
		{
			///获取请求中的协议命令
			String[] lines = requestXml.split("\n");
			// Lines are split on '\n' only, so with "\r\n" endings the '\r' stays on each line and
			// ends up in the parsed value.
			for(int i=0; i<lines.length; i++) 
			{
				String baseLine = lines[i];
				// Matches anywhere in the line, so the first line that contains "Command:" is used
				// even if it holds other text.
				int cmdIndex = baseLine.indexOf("Command:");
				///找到第一个Command命令字后，解析其值。
				if(cmdIndex >= 0) 
				{
					// Stops at the first matching line. If that line holds more than one colon the
					// result is null and later lines are not tried. Example: "Command:LOGIN_SRV"
					// yields "LOGIN_SRV".
					command = parseCommandValue(baseLine);
					break;
				}
			}
		}
		// Null when requestXml is null or when no line contains "Command:".
		return command;
	}
	
	
	/**
	 * 检查是否为有效的响应包
	 * 通过检查是否存在</Return>标识结束
	 * @param xmlData
	 * @return
	 */
	private boolean hasEndTag(String xmlData) {
		if(xmlData != null) {
			// Checks all the text gathered so far, so a tag split across two reads is still found
			// once the second part arrives.
			if(xmlData.indexOf(endTag) >= 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 截取字符串至第一个结束标识（包含结束标识）
	 * @param strSource 待处理的字符串
	 * @return String，不存在结束标识时返回null
	 */
	private String truncateAtEndTag(String strSource) {
		String dest = null;
		if(strSource != null) {
			// Uses the first occurrence, so anything after it, such as the start of another reply,
			// is dropped.
			int lastIndex = strSource.indexOf(endTag);
			if(lastIndex >= 0) {
				// Keeps the tag itself: "<Return>a</Return>b" becomes "<Return>a</Return>".
				dest = strSource.substring(0, lastIndex + endTag.length());
			}
		}
		return dest;
	}
	/**
	 * 从行信息中解析命令值
	 * @param line
	 * @return
	 */
	private String parseCommandValue(String line) {
		String value = null;
		if(line != null) {
			// Every colon splits the line, so the value cannot contain ':'. "Command:a:b" gives
			// three parts and a null result.
			String[] parts = line.split(":");
			///如果以":"分割的字符段个数为2，则表示Command命令解析正确。
			if(parts.length == 2) {
				// Taken as it stands with no trimming, so "Command: LOGIN_SRV" yields "
				// LOGIN_SRV", which matches none of the branches in run().
				value = parts[1];
			}
		}
		return value;
	}
	/**
	 * Tells the handler that a request failed: what 99901, error id 9999 and the given text.
	 */
	public static void notifyFailure(Handler handler, String errorInfo) {
		// Static, so it can post the same failure shape without a running instance. The handler
		// must be non-null because it is dereferenced directly.
		Message msg = new Message();
		// Same what code as a LOGIN_SRV reply. The receiver can tell them apart only by obj, which
		// here is always a PlainMessage with errorId "9999".
		msg.what = 99901;
		PlainMessage errorMessage = new PlainMessage();
		errorMessage.errorId      = "9999";
		errorMessage.errorInfo    = errorInfo;
		msg.obj = errorMessage;
		handler.sendMessage(msg);
	}

	/**
	 * 关闭与服务器端的连接
	 * @param socket 为null时不做处理
	 */
	private void closeSocket(Socket socket) {
		// Any exception from close is swallowed, so cleanup never replaces the failure already
		// being reported.
		try {
			if(socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 与服务器端进行通讯
	 * 1、与服务器端连接
	 * 2、getOutputStream  发送信息到服务器端
	 * 3、InputStream      从服务器上获取信息
	 */
	@Override
	public void run() {
		// Stays null when the command matches no branch, so the handler then receives obj null.
		BaseMessage response = null;
		Socket socket = null;
		String bigBuf;
		try {
			//与服务器端建立连接
			socket = new Socket();
			// Reads the static host and port when the thread runs, so whatever values they hold at
			// that moment are used for this request.
			InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
			
			Log.i("TET:","连接网络："+AppUtils.getCurrentDateTime());
			// Waits up to 60 000 ms for the connection before throwing, and the throw lands in the
			// catch below.
			socket.connect(remoteAddr, 60*1000);// 连接
			// Each later read blocks for at most 60 000 ms. A stall that long throws a
			// SocketTimeoutException and is reported as a receive failure.
			socket.setSoTimeout(60*1000);// 接收数据超时
			Log.i("TET:","连接成功："+AppUtils.getCurrentDateTime());
			// 将信息发送给服务器
			OutputStream os = socket.getOutputStream();
			
			Log.i("TET:","发送xml请求："+AppUtils.getCurrentDateTime());
			// Sends the whole request in one write with no length prefix or terminator added, and
			// the output side is not shut down afterwards.
			os.write(requestXml.getBytes("utf-8"));
			Log.i("TET:","发送xml结束："+AppUtils.getCurrentDateTime());
			
			// Assigned here so the compiler sees bigBuf as definitely assigned after this block,
			// since the catch always returns.
			bigBuf = null;
		} catch (Exception e) {
			// The socket may already be open when the send fails, so it is closed before
			// returning.
			closeSocket(socket);
			notifyFailure(handler, "网络连接失败，请检查网络");	///通知主线程
			return;
		}
		try {
			// Reached only after a successful connect and write. The finally below closes the
			// socket whether reading succeeds or fails.
			InputStream is = socket.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			// Keeps reading until the gathered text is non-empty and contains "</Return>". There
			// is no size limit, so a reply without the tag keeps growing bigBuf until EOF or a 60
			// s read timeout ends the loop.
			do {
				// 从服务器端读取数据
				Log.i("TET:","接收来自服务器的数据："+AppUtils.getCurrentDateTime());
				// A fresh buffer of 1 M chars is made for every read. Only the first count chars
				// are copied out, so leftovers from an earlier read never leak in.
				char[] buf = new char[1024 * 1024];
				// Returns as soon as some chars are available, so one reply may arrive over
				// several passes of the loop.
				int count = bufferedReader.read(buf, 0, 1024 * 1024);
				// -1 means the server closed before sending the end tag. The EOFException then
				// goes to the catch below like any other read error.
				if (count < 0) {
					throw new EOFException();	///结束标识到达前连接已关闭
				}
				
				Log.i("NETBLOG", "1===========");
				// The first chunk starts the text and later chunks are appended in the order they
				// arrive.
				if (bigBuf == null) {
					bigBuf = String.valueOf(buf, 0, count);
				} else {
					bigBuf = bigBuf + String.valueOf(buf, 0, count);
				}

				/**
				 * 未收到数据或包中不存在结束标识时，继续接收数据。
				 */
			} while (bigBuf == null || bigBuf.length() == 0 || !hasEndTag(bigBuf));
			
			// trim first strips whitespace around the text. The loop guarantees the tag is
			// present, so truncateAtEndTag never returns null here and bigBuf becomes exactly one
			// reply ending with "</Return>".
			bigBuf = truncateAtEndTag(bigBuf.trim());	///截取至第一个结束包。
		} catch (Exception e) {
			// Covers EOF, read timeouts and other read errors. The finally still closes the socket
			// before this return completes.
			notifyFailure(handler, "请求发送失败，请检查网络");	///通知主线程
			return;
		} finally {
			closeSocket(socket);	///关闭连接
		}
		Log.i("TET:","数据接收结束："+AppUtils.getCurrentDateTime());
		/**
		 * 响应数据
		 * */
		Message message = new Message();
		// The command comes from the request, so the reply is parsed with the class that matches
		// what was sent.
		String command = extractCommand();
		Log.i("TET:","准备返回1："+AppUtils.getCurrentDateTime());
		// Every branch below follows one pattern: set the what code, then parse bigBuf into that
		// command's ack class. If the ack reports a non-null errorId, a PlainMessage copying
		// errorId and errorInfo is sent instead of the ack. A command that matches no branch,
		// including the empty string, leaves what at Message's default of 0 and obj null.
		if(command.equals("LOGIN_SRV"))
		{
			// Shares 99901 with notifyFailure. Only a successful login sends the LoginSrvAck;
			// login errors and network failures both arrive as a PlainMessage.
			message.what  = 99901;
			///登陆平台响应
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			LoginSrvAck ack = new LoginSrvAck();
			ack.parseResponse(bigBuf);
			// A non-null errorId is the only failure test. errorInfo is copied as it is, even when
			// null.
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} 
		else if(command.equals("MODI_USER_INFO")) {
			/////修改用户信息的响应。
			message.what = 99904;
			ModiUserInfoAck ack = new ModiUserInfoAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		}
		else if(command.equals("")) {
		} else if(command.equals("REG_USER")) {
			///用户注册的响应
			message.what = 99907;
			RegUserAck ack = new RegUserAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_KID_MTLIST")) {
			///获取教育主题列表的响应
			message.what = 10001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// The list and data requests of one feature pair their codes. This list reply uses
			// 10001 and the APPLY_MTYPE_DATA reply below uses 10002. The same pairing holds for
			// 60001/60002, 30001/30002, 20001/20002, 40001/40002, 88001/88002 and 83001/83002.
			KidMtListAck ack = new KidMtListAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_MTYPE_DATA")) {
			///获取教育应用列表的响应
			message.what  = 10002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyMtypeDataAck ack = new ApplyMtypeDataAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_GAME_GTLIST")) {
			///获取益智游戏主题列表的响应
			message.what = 60001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// The pairing follows the code, not similar names: APPLY_GAME_GTLIST is parsed by
			// ApplyGameListAck, and APPLY_GAME_DATA below by ApplyGameGtlistAck.
			ApplyGameListAck ack = new ApplyGameListAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_GAME_DATA")) {
			///获取益智游戏应用列表的响应
			message.what = 60002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyGameGtlistAck ack = new ApplyGameGtlistAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_SCIENCE_STLIST")) {
			///获取科学技术列表的响应
			message.what = 30001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// Some list replies use Response classes instead of Ack classes, but they are handled
			// the same way: their errorId and errorInfo fields decide between the result and a
			// PlainMessage.
			ScienceListResponse rsp = new ScienceListResponse();
			rsp.parseResponse(bigBuf);
			if(rsp.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = rsp.errorId;
				errorMessage.errorInfo    = rsp.errorInfo;
				response = errorMessage;
			} else {
				response = rsp;
			}
		} else if(command.equals("APPLY_SCITYPE_DATA")) {
			///获取科学技术应用列表的响应
			message.what = 30002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyScitypeDataAck ack = new ApplyScitypeDataAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_STORY_STLIST")) {
			///获取故事题材列表
			message.what = 20001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			StoryListResponse rsp = new StoryListResponse();
			rsp.parseResponse(bigBuf);
			if(rsp.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = rsp.errorId;
				errorMessage.errorInfo    = rsp.errorInfo;
				response = errorMessage;
			} else {
				response = rsp;
			}
		} else if(command.equals("APPLY_STYPE_DATA")) {
			///故事数据的响应
			message.what = 20002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyDataAck ack = new ApplyDataAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_STUDY_STLIST")) {
			///教育类别列表
			message.what = 40001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			StudyListResponse rsp = new StudyListResponse();
			rsp.parseResponse(bigBuf);
			if(rsp.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = rsp.errorId;
				errorMessage.errorInfo    = rsp.errorInfo;
				response = errorMessage;
			} else {
				response = rsp;
			}
		} else if(command.equals("APPLY_STUDY_DATA")) {
			///教育应用列表
			message.what = 40002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyStudyAck ack = new ApplyStudyAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_YUER_TYPE")) {
			///幼儿主题列表
			message.what = 88001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyYuerTypeAck ack = new ApplyYuerTypeAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_VIDEO_DATA")) {
			///视频列表
			message.what = 88002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyVideoAck ack = new ApplyVideoAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("APPLY_LISTEN_TYPE")) {
			///听书主题列表
			message.what = 83001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ListenTypeResponse rsp = new ListenTypeResponse();
			rsp.parseResponse(bigBuf);
			if(rsp.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = rsp.errorId;
				errorMessage.errorInfo    = rsp.errorInfo;
				response = errorMessage;
			} else {
				response = rsp;
			}
		} else if(command.equals("APPLY_LISTEN_DATA")) {
			///听书列表
			message.what = 83002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ApplyListenAck ack = new ApplyListenAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("QUERY_MEDIA_DATA")) {
			///媒体文件列表
			message.what = 89999;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			QueryMediaDataAck ack = new QueryMediaDataAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("ADD_STEP")) {
			///添加足迹。
			message.what = 82002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// Step replies use 82001 for query, 82002 for add, 82003 for delete and 82004 for
			// modify, so the what code alone tells the receiver which step action finished.
			AddStepAck ack = new AddStepAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} 
		else if(command.equals("DELE_STEP")) {
			///删除足迹响应
			message.what = 82003;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			DeleteStepAck ack = new DeleteStepAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("MODI_STEP")) {
			///修改足迹响应
			message.what = 82004;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ModifyStepAck ack = new ModifyStepAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}

		} else if(command.equals("QUERY_STEP")) {
			///足迹查询响应
			message.what = 82001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			QueryStepAck ack = new QueryStepAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
			
		} else if(command.equals("RELEASE_BLOG")) {
			//发布话题
			message.what = 81001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// Blog replies use 81001 for release, 81002 for reply, 81003 for modify, 81004 for
			// delete, 81005 for the list query and 81006 for the detail query.
			AddBlogResponse ack = new AddBlogResponse();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
			
		} else if(command.equals("DELE_BLOG")) {
			///删除话题
			message.what = 81004;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			DeleteBlogResponse ack = new DeleteBlogResponse();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("MODI_BLOG")) {
			///修改话题
			message.what = 81003;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ModifyBlogResponse ack = new ModifyBlogResponse();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("REPLY_BLOG")) {
			///回复话题
			message.what = 81002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			ReplyBlogAck ack = new ReplyBlogAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("QUERY_BLOG")) {
			///查询话题列表
			message.what = 81005;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			QueryBlogAck ack = new QueryBlogAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("QUERY_BINFO")) {
			///查询话题详情
			message.what = 81006;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			QueryBlogInfoAck ack = new QueryBlogInfoAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("ADD_FAVORITE")) {
			///添加收藏夹
			message.what = 50002;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// Favorite replies use 50001 for query, 50002 for add and 50003 for delete.
			AddFavoriteAck ack = new AddFavoriteAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("QUERY_FAVORITE")) {
			///查询收藏夹
			message.what = 50001;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			QueryFavoriteAck ack = new QueryFavoriteAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("DELE_FAVORITE")) {
			///删除收藏夹
			message.what = 50003;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			DeleteFavoriteAck ack = new DeleteFavoriteAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("BUY_NOTICE")) {	///购买成功通知。
			message.what = 9173;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			// BUY_NOTICE uses 9173, VERIFY_CODE below uses 9174, and GET_PASSWORD uses 99999.
			BuyNoticeAck ack = new BuyNoticeAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
			
		} else if(command.equals("VERIFY_CODE")) {///获取验证码响应。
			message.what = 9174;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			VerifyCodeAck ack = new VerifyCodeAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		} else if(command.equals("GET_PASSWORD")) {
			///找回密码
			message.what = 99999;
			Log.i("TET:","准备返回2："+AppUtils.getCurrentDateTime());
			GetPasswordAck ack = new GetPasswordAck();
			ack.parseResponse(bigBuf);
			if(ack.errorId != null) {
				PlainMessage errorMessage = new PlainMessage();
				errorMessage.errorId 	  = ack.errorId;
				errorMessage.errorInfo    = ack.errorInfo;
				response = errorMessage;
			} else {
				response = ack;
			}
		}
		
		// Holds the ack, a PlainMessage carrying the server's error, or null when no branch
		// matched.
		message.obj = response;
		Log.i("TET:","通知主线程："+AppUtils.getCurrentDateTime());
		// Sent from this worker thread. The Handler queues the message and handles it on the
		// thread it belongs to.
		handler.sendMessage(message);
	}
}
