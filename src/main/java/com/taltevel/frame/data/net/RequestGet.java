/*
 * Fetches a URL over HTTP on its own thread and hands the parsed JSON object, or the Throwable
 * that stopped it, to the callback listener. get joins the response lines into one string and
 * returns null on an empty body or on any network error. A socket timeout is recorded in
 * bolTimeout and reported alongside the result. The class also holds static helpers that encode a
 * string to UTF-8 bytes and decode the first line of a UTF-8 byte array.
 */
package com.taltevel.frame.data.net;

import android.content.Context;

import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.manager.Const;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class RequestGet extends DataHandler {
	private String url;
	private Context context;
	private int position;
	private String type;
	private DataProcessor dataProc;
	private boolean bolTimeout;
	private String refKey;

	private static final String ENCODE = "UTF-8";

	public RequestGet(Context context, String url, String type, int position,
			boolean bolNeedTimer, DataProcessor dataProc, int dataHandlerNo,
			CallbackListener callbackListener, String refKey) {
		super(dataHandlerNo, callbackListener);
		// Unlike PdfGet, the caller decides whether the data timer watches this request.
		super.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.context = context;
		this.position = position;
		this.type = type;
		this.dataProc = dataProc;
		this.refKey = refKey;
	}

	public void start() {
		new Thread(this).start();
	}

	/**
	 * A null or non-object result from get makes the JSONObject constructor throw, and that
	 * Throwable becomes retVal, so the callback receives either a JSONObject or an error object.
	 */
	public void run() {
		Object retVal = null;
		try {
			retVal = new JSONObject(get(url));
		} catch (Throwable t) {
			retVal = t;
		}
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo()))
			super.getCallbackListener().callback(type, position, retVal,
					bolTimeout, refKey);
	}

	/**
	 * read json file from assets
	 * 
	 * @param fileName
	 * @return
	 */
	private String readJsonFile(String fileName) {
		// Reads the asset one character at a time as UTF-8; on an IOException it returns whatever
		// was read so far, possibly an empty string.
		InputStream is;
		StringBuffer strBuf = new StringBuffer();
		try {
			is = context.getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is, ENCODE);
			BufferedReader br = new BufferedReader(isr);
			for (int ch = br.read(); ch != -1; ch = br.read()) {
				strBuf.append((char) ch);
			}
			is.close();
		} catch (IOException e) {
		}
		return strBuf.toString();
	}

	public String get(String url) {
		String result = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		OutputStream os = null;
		ByteArrayOutputStream bos = null;
		boolean opened = false;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Const.CONNECT_HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Const.CONNECT_SOCKET_TIMEOUT);
			hc = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(url); // 创建 HttpGet 实例
			HttpResponse response = hc.execute(get); // 执行 HTTP GetRequest
			HttpEntity entity = response.getEntity();
			StringBuffer bufOut = new StringBuffer();
			if (entity != null) {
				is = entity.getContent();
				isr = new InputStreamReader(is, ENCODE);
				br = new BufferedReader(isr);
				// readLine drops line terminators and the lines are joined with nothing between
				// them, so a body of "{\"a\":" then "1}" becomes "{\"a\":1}".
				for (String s = br.readLine(); s != null; s = br.readLine()) {
					bufOut.append(s);
				}
				is.close();
				entity.consumeContent();
			}
			String temp = bufOut.toString();
			// An empty body, or a response without an entity, returns null.
			if (temp == null || "".equals(temp))
				return result;
			try {
				result = new String(temp);
			} catch (Exception ex) {
				return result;
			}
		} catch (SocketTimeoutException se) {
			bolTimeout = true;
		} catch (SecurityException se) {
		} catch (InterruptedIOException iro) {
		} catch (IOException ioe) {
		} catch (NullPointerException npe) {
		} finally {
			// Whatever the outcome, the client's connection manager is shut down and hc is cleared
			// before stopConnect.
			try {
				if (opened)
					is.close();
				if (opened)
					os.close();
				if (opened)
					bos.close();
				if (hc != null) {
					hc.getConnectionManager().closeExpiredConnections();
					hc.getConnectionManager().shutdown();
					hc = null;
				}
				stopConnect();
			} catch (IOException ioe) {
				stopConnect();
			}
		}
		return result;
	}

	/**
	 * 使用此函数将Unicode字符中文字符集转换为UTF-8字符集（字节字串表示）
	 * 
	 * @param s
	 * 
	 * @return
	 */
	public static byte[] convertUnicode2UTF8Byte(String s) {
		// Encodes each UTF-16 char separately into one to three bytes, surrogate halves included;
		// null or empty input returns null.
		int count = 0;
		if (s == null || s.length() == 0) {
			return null;
		}
		int strLen = s.length();
		// Three bytes is the most any single char produces, so this buffer is never overrun; the
		// result is then trimmed to count.
		byte[] b = new byte[strLen * 3];
		for (int i = 0; i < strLen; i++) {
			char c = s.charAt(i);
			if (0x80 > c) {
				b[count++] = (byte) c;
			} else if (0x800 > c) {
				b[count++] = (byte) (0xc0 | (c >> 6));
				b[count++] = (byte) (0x80 | ((c) & 0x3f));
			} else {
				b[count++] = (byte) (0xe0 | (c >> 12));
				b[count++] = (byte) (0x80 | ((c & 0xfc0) >> 6));
				b[count++] = (byte) (0x80 | ((c) & 0x3f));
			}
		}
		byte[] b1 = new byte[count];
		System.arraycopy(b, 0, b1, 0, count);
		return b1;
	}

	/**
	 * byte数组转换为UTF-8字符集string字符串（只读取第一行）
	 * 
	 * @param arrays
	 * 
	 * @return
	 * 
	 */
	public static String convertByteArray2UTF8String(byte[] arrays) {
		// Decodes only up to the first '\n', dropping every '\r' along the way; a null array
		// returns null.
		String str = null;
		if (arrays == null) {
			return str;
		}
		InputStream is = null;
		InputStreamReader isreader = null;
		is = new ByteArrayInputStream(arrays, 0, arrays.length);
		try {
			isreader = new InputStreamReader(is, "UTF-8");
		} catch (IOException e) {
		} catch (Exception e) {
			isreader = new InputStreamReader(is);
		}
		StringBuffer stringbuffer = new StringBuffer();
		int ch = -1;
		try {
			while ((ch = isreader.read()) != -1) {
				char chShort = (char) ch;
				if (chShort == '\n') {
					break;
				}
				if (chShort == '\r')
					continue;
				stringbuffer.append(chShort);
			}
		} catch (IOException e) {
		} catch (Exception e) {
		}
		str = stringbuffer.toString();
		try {
			if (isreader != null) {
				isreader.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (Exception e) {
		}
		// An empty result is told apart by how reading stopped: "\r\nabc" gives "" because a
		// newline ended it, while an empty array gives null because the stream ended.
		if (str.length() == 0) {
			if (ch == -1)
				str = null;
			else {
				str = "";
			}
		}
		return str;
	}
}
