/*
 * Runs an HTTP GET on a background thread and hands the outcome to the callback listener
 * registered with the DataHandler base. start spawns a thread that calls run, and run calls get.
 * get builds a client with connect and socket timeouts from Const and reads the body, returning a
 * String, or null for an empty body or a caught failure. run delivers that result, or any
 * Throwable thrown by get, together with the bolTimeout flag. Two static helpers convert by hand
 * between Strings and UTF-8 bytes, and readJsonFile reads an asset file as text.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.util.Log;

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

public class RequestGet2 extends DataHandler {
	private String url;
	private Context context;
	private int position;
	private String type;
	private DataProcessor dataProc;
	/**
	 * Only get's SocketTimeoutException handler sets this, and only to true; run passes it on to
	 * the callback.
	 */
	private boolean bolTimeout;
	private String refKey;

	private static final String ENCODE = "UTF-8";

	/** 初期化 */
	public RequestGet2(Context context, String url, String type,
			int position, boolean bolNeedTimer, DataProcessor dataProc,
			int dataHandleNo, CallbackListener callbackListener, String refKey) {
		super(dataHandleNo, callbackListener);
		this.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.context = context;
		this.position = position;
		this.type = type;
		this.dataProc = dataProc;
		this.refKey = refKey;
	}

	/** 接続開始 */
	public void start() {
		// Each call starts a new thread, so the callback runs on that thread and not on the
		// caller's.
		new Thread(this).start();
	}

	/** 接続 */
	public void run() {
		Object result = null;
		try {
			result = this.get(url);
		} catch (Throwable e) {
			// the error itself is handed to the callback as the result
			result = e;
		}
		// The result is dropped unless checkNoCancelQueue returns true for this handler's number.
		if (dataProc.checkNoCancelQueue(getDataHandlerNo())) {
			getCallbackListener().callback(type, position, result, bolTimeout,
					refKey);
		}
	}

	/** JSONファイルを読み込み */
	private String readJsonFile(String file) {
		StringBuffer result = new StringBuffer();
		try {
			InputStream in = context.getAssets().open(file);
			InputStreamReader inputStreamReader = new InputStreamReader(in,
					ENCODE);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			// Reads one char at a time until -1. An IOException, such as a missing asset, is
			// swallowed, and the text read so far, possibly "", is returned.
			while (true) {
				int ch = bufferedReader.read();
				if (ch == -1) {
					break;
				}
				char temp = (char) ch;
				result.append(temp);
			}
			in.close();
		} catch (IOException e) {
		}
		return result.toString();
	}

	/**
	 * GET
	 * 
	 * @param url
	 * @return String
	 */
	public String get(String url) {
		Log.v("url", url + "");
		InputStream in = null;
		boolean bolIn = false;
		OutputStream ot = null;
		boolean bolOt = false;
		ByteArrayOutputStream bais = null;
		boolean bolBais = false;
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = Const.CONNECT_HTTP_TIMEOUT;
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);

			int timeoutSocket = Const.CONNECT_SOCKET_TIMEOUT;

			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// hc is an inherited field rather than a local, so the finally block below can shut it
			// down and clear it on every exit path.
			hc = new DefaultHttpClient(httpParameters);// HttpClientを生成します。

			HttpGet hg = new HttpGet(url);// GetメソッドでHttpGetオブジェクトを生成します。
			HttpResponse hr = hc.execute(hg);// HTTPリクエストを送信します。
			HttpEntity entity = hr.getEntity();// レスポンスを受信します。

			StringBuffer result = new StringBuffer();
			if (entity != null) {
				in = entity.getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(in,
						ENCODE);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				// readLine strips line terminators and the lines are appended with no separator,
				// so a body of "a\nb" comes back as "ab".
				while (true) {
					String temp = bufferedReader.readLine();
					if (temp == null) {
						break;
					}
					result.append(temp);
				}
				in.close();
				entity.consumeContent();
			}
			hc.getConnectionManager().shutdown();
			// A response with no entity and an empty body both return null, the same value the
			// failure handlers return.
			if (result.toString() == null || "".equals(result.toString())) {
				return null;
			} else {
				try {
					return result.toString();
				} catch (Exception e) {
					return null;
				}
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of InterruptedIOException, so it must be caught
			// first for the timeout flag to be set.
			bolTimeout = true;
			return null;
		} catch (SecurityException e) {
			return null;
		} catch (InterruptedIOException e) {
			// HttpClient's connect-timeout exception is an InterruptedIOException, so it lands
			// here and leaves bolTimeout false.
			return null;
		} catch (IOException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		} finally {
			try {
				if (bolIn) {
					in.close();
				}
				if (bolOt) {
					ot.close();
				}
				if (bolBais) {
					bais.close();
				}
				// This also runs after the normal returns above, then clears hc so the client is
				// not reused.
				if (hc != null) {
					hc.getConnectionManager().closeExpiredConnections();
					hc.getConnectionManager().shutdown();
					hc = null;
				}
				stopConnect();
			} catch (IOException e) {
				stopConnect();
			}
		}
	}

	/**
	 * Unicodeの文字列をUTF-8のバイト列に変換
	 * 
	 * @param unicode
	 *            Unicodeの文字列
	 * @return byte[] UTF-8のバイト列
	 */
	public static byte[] convertUnicode2UTF8Byte(String unicode) {
		// Empty or null input gives null, not an empty array.
		if (unicode == null || unicode.length() == 0)
			return null;
		// A char is below 0x10000, so it needs at most three bytes; the buffer is trimmed to the
		// count used afterwards. For example, 'é' (233) takes two bytes: 233>>6|192 = 0xC3 and
		// 233&63|128 = 0xA9.
		byte byteStr[] = new byte[unicode.length() * 3];
		int coun = 0;
		for (int i = 0; i < unicode.length(); i++) {
			char ch = unicode.charAt(i);

			if (128 <= ch) {
				if (2048 <= ch) {
					// For example, '€' (0x20AC) gives 0xE2, 0x82, 0xAC: the top four bits, then
					// the middle six, then the low six.
					byteStr[coun++] = (byte) ((ch >> 12) | 224);
					byteStr[coun++] = (byte) ((ch & 4032) >> 6 | 128);
					byteStr[coun++] = (byte) (ch & 63 | 128);
				} else {
					byteStr[coun++] = (byte) (ch >> 6 | 192);
					byteStr[coun++] = (byte) (ch & 63 | 128);
				}
			} else {
				byteStr[coun++] = (byte) (ch);
			}
		}

		byte result[] = new byte[coun];
		System.arraycopy(byteStr, 0, result, 0, coun);
		return result;
	}

	/**
	 * UTF-8のバイト列を日本語文字列に変換
	 * 
	 * @param bs
	 *            UTF-8のバイト列
	 * @return String 日本語文字列
	 */
	public static String convertByteArray2UTF8String(byte[] bs) {
		String sResult;
		if (bs == null) {
			sResult = null;
		} else {
			ByteArrayInputStream bais = new ByteArrayInputStream(bs, 0,
					bs.length);
			InputStreamReader isr = null;
			int iReadedChar = -1;
			try {
				try {
					isr = new InputStreamReader(bais, "UTF-8");
				} catch (IOException e) {
				} catch (Exception e) {
					isr = new InputStreamReader(bais);
				}
				StringBuffer sbResult = new StringBuffer();
				try {
					// Only the first line is decoded: reading stops at '\n' and '\r' is dropped,
					// so "ab\r\ncd" yields "ab".
					while (true) {
						iReadedChar = isr.read();
						if (iReadedChar == -1)
							break;
						char cReaded = (char) iReadedChar;
						if (cReaded == '\n')
							break;
						if (cReaded != '\r') {
							sbResult.append(cReaded);
						}
					}
				} catch (IOException e) {
				} catch (Exception e) {
				}
				sResult = sbResult.toString();
			} finally {
				try {
					if (isr != null)
						isr.close();
					if (bais != null)
						bais.close();
				} catch (Exception e) {
				}
			}
			// an empty line stays "", only an empty end of input gives null
			if (sResult.length() == 0) {
				// For example, a zero-length array gives null, while a leading "\n" gives "".
				if (iReadedChar == -1) {
					sResult = null;
				} else {
					sResult = "";
				}
			}
		}
		return sResult;
	}

}
