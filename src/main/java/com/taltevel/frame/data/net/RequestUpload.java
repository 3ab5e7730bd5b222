/*
 * Uploads a text request plus an optional binary payload over HTTP on a background thread, reports
 * progress through a Handler, and passes the result to a callback. run checks connectivity and
 * calls post. post frames the bytes as length-prefixed sections, writes them in chunks, reads the
 * reply and returns the first element of its "parameters" array. run turns that JSONObject into a
 * bean named by its "clazz" field, then calls back only when the data processor's cancel-queue
 * check passes for this handler number. Two static helpers encode and decode UTF-8 by hand.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.mo.JSONUtil;
import com.taltevel.frame.util.CharactorUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpload extends DataHandler {
	private final String TAG = RequestUpload.class.getSimpleName();
	private DataProcessor dataProc;
	private Context context;
	private String url;
	private String message;
	private byte[] data;
	private String type;
	
	private int position;
	/**
	 * Set to true only when post catches a SocketTimeoutException; it is never reset and is handed
	 * to the callback.
	 */
	private boolean bolTimeout;
	
	private static final String ENCODE = "UTF-8";

	private Handler handler;
	private String refKey;

	public RequestUpload(Context context, String url, String message, byte[] data, int position,String type, boolean bolNeedTimer,
			DataProcessor dataProc, int dataHandlerNo,
			Handler handler, CallbackListener callbackListener, String refKey) {
		super(dataHandlerNo, callbackListener);
		this.context = context;
		this.setBolNeedTimer(bolNeedTimer);
		this.url = url;
		this.message = message;
		this.data = data;
		this.position = position;
		this.type = type;
		this.dataProc = dataProc;
		this.handler = handler;
		this.refKey = refKey;
	}

	/**
	 * Each call starts a new thread that executes run() on this instance.
	 */
	public void start() {
		new Thread(this).start();
	}

	/**
	 * Returns true only when the active network reports available and either the Wi-Fi or the
	 * mobile network state is CONNECTED; any exception thrown here is caught in run, leaving the
	 * result null.
	 */
	public boolean checkNetWorkStatus(Context context) {
		boolean netStatus = true;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cwjManager.getActiveNetworkInfo();
		boolean tb = mWifi.isAvailable();
		if(tb) {
			 NetworkInfo.State state = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			 if (NetworkInfo.State.CONNECTED == state) {
				 netStatus = true;
			 } else {
				 NetworkInfo.State state2 = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				 if (NetworkInfo.State.CONNECTED == state2) {
					 netStatus = true;
			 	 } else {
			 		netStatus = false;
			 	 }
			 }
		}else{
			netStatus = false;
		}
		
		return netStatus;
	}

	@Override
	public void run() {

		Object result = null;
		try {
			// When the check fails, result stays null but the callback below still fires.
			if (checkNetWorkStatus(context)) {
				result = post(message, data, url);
				// post yields null or a JSONObject; a missing "clazz" key throws JSONException,
				// which the catch below turns into a null result.
				if (result instanceof JSONObject) {

					JSONObject jsonRes = (JSONObject) result;
					Log.e(TAG, "result:" + jsonRes.toString());
					String clazz = jsonRes.getString("clazz");

					result = JSONUtil.convertToBean(jsonRes, clazz, true);
				}
			}
			Log.v("result", result+"");
		} catch (Throwable t) {
			result = null;
		}
		// Cancellation is decided by the data processor per handler number, so a cancelled request
		// finishes silently.
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo())) {
			getCallbackListener().callback(type,position, result, bolTimeout, refKey);
		}
	}

	public Object post(String requestString,byte[] stream,String serverUrl){
        InputStream instream = null;
        BufferedReader bufferedReader=null;
        OutputStream out = null;


        ByteArrayOutputStream arrayOutputStream = null;
        HttpURLConnection httpClient = null;
        Log.e("url", ":@" + serverUrl);
        Log.e("req", ":@" + requestString);
        if (null != stream) {
        	Log.v("updatesize", "len:" + stream.length);
        }
        try{
        	// Frame example: a 3-byte request and a 5-byte stream give 4+4+3+5=16 bytes: [0..3]
        	// request length, [4..6] request, [7..10] stream length, [11..15] stream. With no
        	// stream only the first two sections are sent.
        	byte[] data = requestString.getBytes("UTF-8");
        	byte[] sendBytes = null;
        	if (null != stream) {
        		sendBytes = new byte[4 + 4 + data.length + stream.length];
        	} else {
        		sendBytes = new byte[4 + data.length ];
        	}
        	
        	/**
        	 * <pre>
        	 * 1. header_head  4 byte 标识着request_description的长度
        	 * 2. message 从第4个byte开始的 request_description
        	 * 3. header_data  4 byte 标示着upload_file的长度
        	 * 4. files - upload_file
        	 * 5.为了在server端方便分解信息,发送byte序列的时候使用以上格式。
        	 * </pre>
        	 */
        	// head header_head
        	int nLength = data.length;
        	byte[] sb_head = CharactorUtil.intToByte(nLength);
        	for (int i = 0; i < 4; i++) {
        		sendBytes[i] = sb_head[i];
        	}
        	for (int y = 0; y < data.length; y++) {
				sendBytes[y + 4] = data[y ];
			}
        	
        	if (null != stream) {
        		// head header_data
            	sb_head = CharactorUtil.intToByte(stream.length);
            	for (int j = 0; j < 4 ; j++) {
            		sendBytes[j + 4 + data.length ] = sb_head[j];
            	}
            	
            	for (int k = 0 ; k < stream.length; k++) {
            		sendBytes[k + 4 + data.length + 4 ] = stream[k];
            	}
			}
		
        	// nLength now holds the whole frame size and is the base for the progress percentage.
        	nLength = sendBytes.length;
        	URL url = new URL(serverUrl);
            httpClient = (HttpURLConnection) url.openConnection();
            httpClient.setConnectTimeout(60000);
        	httpClient.setReadTimeout(60000);
            
            httpClient.setDoOutput( true );
            httpClient.setDoInput(true);
            
            httpClient.setRequestProperty("Connection", "Keep-Alive");
            // These calls come before any write; the finally block always calls stopConnect, even
            // when the connection fails early.
            startConnect();
            dataProc.getDataTimer().addConnect(this);
            
            Log.v("startHC", httpClient+"");
            out = httpClient.getOutputStream();
            
            Log.v("startOut", out+"");
            int outLen = 1024;
            int index = 0;
            int size_length = outLen;
            int len = nLength;
            
            String itemContent = " k / " + (nLength / 1000) + " k";
            
            
            
            // With a 2500-byte frame: after the first 1024 bytes progress is 1024*100/2500=40,
            // after the second it is 81, and the last 452 bytes go out in the else branch, which
            // always reports 100.
            while (len > 0) {
            	int update_progress = 0;
            	if (len > size_length) {
            		out.write(sendBytes, index, size_length);
            		len -= size_length;
                    index += size_length;
                    update_progress = (index) * 100 / nLength;
                    
                    // 7: upload progress message
                    Message msg = handler.obtainMessage(7, update_progress, 0);
                	handler.sendMessage(msg);

                	// Cancellation is checked only after full chunks. The early return still runs
                	// the finally block, so streams are closed and stopConnect is called.
                	if (isBolStopWork()) {
    					// request was canceled.
    					return null; 
    				}
            	} else {
            		
            		out.write(sendBytes, index, len);
            		index+=len;
            		update_progress = (index) * 100 / nLength;
            		
            		Message msg = handler.obtainMessage(7, 100, 0);
                	handler.sendMessage(msg);
            		// Sets len to zero, which ends the loop.
            		len -= len;
            	}
            } 
            
            

            out.flush();
			out.close();
			out = null;
            // The status code is only logged. For an error status, getInputStream throws an
            // IOException, which is caught below and makes post return null.
            int code = httpClient.getResponseCode();
			System.out.println("code:" + code);
            int length = httpClient.getContentLength();
            System.out.println("len:" + length);
            StringBuffer sb = new StringBuffer();
            String readLine = new String();
            instream = httpClient.getInputStream();
            InputStreamReader isr =new InputStreamReader(instream, ENCODE);
            bufferedReader = new BufferedReader(isr);
            Log.v("reading", instream+"");
            // readLine strips line breaks, so a multi-line body is joined into one string before
            // parsing.
            while ((readLine = bufferedReader.readLine()) != null) {
                sb.append(readLine); 
            }  
            instream.close();
            // The body must be a JSON object with a non-empty "parameters" array; an empty array
            // or a parse failure falls through to return null.
            if (sb.toString() != null && !"".equals(sb.toString())) {
				try {
					JSONObject jsonRoot = new JSONObject(sb.toString());
					JSONArray list = jsonRoot.getJSONArray("parameters");
					if(list != null && list.length()>0 ) {
						return list.getJSONObject(0);
					}
				} catch (JSONException e) {
					Log.e("RequestPost", ":@" + e.getMessage());
				}
            }
        }catch(SocketTimeoutException  stoe) {
        	// run forwards this flag to the callback, so a timeout can be told apart from other
        	// failures.
        	bolTimeout = true;
        }catch(SecurityException se) {
        	
        }catch(InterruptedIOException i){
        	Log.v("InterruptedIOE", i.getMessage());
        }catch(IOException e){
        	Log.v("ioe:", e.getMessage());   
		} catch (NullPointerException e) {
			
		}finally{
			// Releases resources in order: streams, then the connection. stopConnect is reached
			// even if a close throws.
			try {
				if (null != instream ) {
					instream.close();
				}
				
				if (null != out) {
					out.close();
				}
				
				if (null != arrayOutputStream) {
					arrayOutputStream.close();
					arrayOutputStream = null;
				}
				
				if (null != httpClient) {
					httpClient.disconnect();
					httpClient = null;
				}
				stopConnect();
			} catch (IOException e2) {
				stopConnect();
			}
		}
		return null;
    }
	
	/**
	 * Encodes each char as 1, 2 or 3 bytes using the UTF-8 bit patterns, into a buffer of 3 bytes
	 * per char, then trims it to the bytes used. For example 'é' (0xE9) becomes 0xC3 0xA9. Each
	 * surrogate char is encoded on its own as three bytes. Null or empty input returns null.
	 */
	public static byte[] convertUnicode2UTF8Byte(String str ) {
		int idx = 0;
		if (str == null || str.length() == 0) {
			return null;
		}
		
		byte[] data = new byte[str.length() * 3];
		for (int i = 0, length = str.length(); i < length; i++) {
			char chr = str.charAt(i);
			if(chr < 0x80 ) {
				data[idx++] = (byte) chr;
			}else if(chr < 0x0800) {
				data[idx++] = (byte)((chr >> 0x06) | 0xc0);
				data[idx++] = (byte)((chr & 0x3f) | 0x80);
			}else{
				data[idx++] = (byte)((chr >> 0x0c) | 0xe0);
				data[idx++] = (byte)(((chr & 0x0fc0) >> 0x06) | 0x80);
				data[idx++] = (byte)((chr & 0x3f) | 0x80);
			}
		}
		byte[] dd = new byte[idx];
		System.arraycopy(data, 0, dd, 0, idx);
		return dd;

	}
	
	/**
	 * Decodes only up to the first '\n' and drops every '\r'. An empty result becomes null when
	 * the input ran out, and "" when a newline came first. For example "\r\nabc" skips '\r', stops
	 * at '\n' and returns "".
	 */
	public static String convertByteArray2UTF8String(byte[] arrays) {
		if (null == arrays) {
			return null;
		}
		ByteArrayInputStream bais = null;
		InputStreamReader reader = null;
		String utfString = null;
		StringBuffer sb = null;
		int ch = -1;
		
		bais = new ByteArrayInputStream(arrays, 0, arrays.length);
		try {
			reader = new InputStreamReader(bais, "UTF-8");
		}catch (IOException e) {
			
		} catch (Exception e) {
			// Falls back to the platform default charset when building the UTF-8 reader throws an
			// exception that is not an IOException.
			reader = new InputStreamReader(bais);
		}
		sb = new StringBuffer();
		
		try {
			while (true) {
				ch = reader.read();
				if (ch == -1) {
					break;
				}
				char character = (char) ch;
				if (character == '\n') {
					break;
				}
				// deal with \r\n \r
				if (character == '\r') {
					continue;
				}
				sb.append(character);
			}
		} catch (IOException e2) {
			
		} catch (Exception e) {
		}

		utfString = sb.toString();
		try {
			if (null != reader) {
				reader.close();
			}
			if (null != bais) {
				bais.close();
			}
		} catch (Exception e) {

		}
		if (utfString.length() == 0) {
			if (ch == -1) {
				utfString = null;
			} else {
				utfString = "";
			}
		}
		return utfString;
	
	} 
	
	/**
	 * Returns a copy of src with 1024 extra zero bytes at the end.
	 */
	private byte[] addCapacity(byte[] src){
    	byte[] ret = new byte[src.length+ 1024];
    	System.arraycopy(src, 0, ret, 0, src.length);
    	return ret;
    }
	
	
}
