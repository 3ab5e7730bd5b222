/*
 * Sends one request body to a URL on a background thread and hands the decoded reply to a
 * callback. start runs run on a new thread. run checks that WiFi or mobile data is connected and
 * calls post, which POSTs the body through Apache HttpClient and returns the first element of the
 * reply's "parameters" JSON array. run then turns that element into a MoliscMessage using its
 * "clazz" field. The listener is called only if the DataProcessor reports this handler number as
 * not cancelled; on any failure it gets a null message, plus the timeout flag that post sets.
 * post2 is a HttpURLConnection variant that keeps a JSESSIONID cookie in DataModel, and the static
 * helpers convert between strings and UTF-8 bytes.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.mo.JSONUtil;
import com.taltevel.frame.data.mo.MoliscMessage;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.manager.DataModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求类
 */
public class RequestPost extends DataHandler {
	
	/**
	 * post sets this to true when the socket times out, and run passes it to the callback so the
	 * listener can tell a timeout from other null results.
	 */
	private boolean bolTimeout;
	
	private String tag = "requestPost";
	
	private String url;
	
	private String data;
	
	// 业务数据类型
	private String type;
	
	// 请求连接的key值
	private String refKey;
	
	/**
	 * Supplies the cancel check in run and, in post2, the data timer that the connection is
	 * registered with.
	 */
	private DataProcessor dataProc;
	
	private static final String ENCODE = "UTF-8";
	
	private Context context;
	
	/**
	 * The handler number and listener go to DataHandler; type and refKey are only passed back as
	 * callback arguments.
	 */
	public RequestPost(Context c,String url,String data,String type,boolean isNeedTimer,DataProcessor proc,int dataHandlerNo,CallbackListener callbackListener,String refKey) {
		super(dataHandlerNo,callbackListener);
		this.setBolNeedTimer(isNeedTimer);
		this.context = c;
		this.url = url;
		this.data = data;
		this.type = type;
		this.dataProc = proc;
		this.refKey = refKey;
	}
	
	/**
	 * 开始执行线程
	 */
	public void start() {
		// The request and the callback both run off the caller's thread.
		new Thread(this).start();
	}
	
	
	/**
	 * 接收发送并返回到对象上
	 */
	public void run() {
		MoliscMessage message = null;
		Object obj = null;
		try{
			// With no connection no request is made, but the callback still fires with a null
			// message unless the handler was cancelled.
			if (checkNetWorkStatus(context)) {
				obj = post(data,url);
				//转换成对象
				if(obj instanceof JSONObject){
				    JSONObject jsonObject = (JSONObject)obj;
                    // A missing "clazz" key throws JSONException, which the catch below turns into
                    // a null message.
                    String clazz=jsonObject.getString("clazz");
                    message=(MoliscMessage)JSONUtil.convertToBean(jsonObject,clazz,true);
				}
			}
		}catch(Throwable t){
			//其他异常全部捕获
			message = null;
		}
		// 处理了则需要调用后续处理方法
		if (dataProc.checkNoCancelQueue(super.getDataHandlerNo())) {
            getCallbackListener().callback(type, 0, message, bolTimeout,refKey);
		}
	}
	
	/**
	 * 判断网络连接状态（包括GPRS与WiFi）
	 * 
	 * @return WiFi或移动网络已连接时返回true
	 */
	public boolean checkNetWorkStatus(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// WiFi is tried first, then mobile; any other network type, or a network that is available
		// but not connected, gives false.
		if (info != null && info.isAvailable()) {
			NetworkInfo.State gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
			if (NetworkInfo.State.CONNECTED == gprs) {
				return true;
			} else {
				gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if (NetworkInfo.State.CONNECTED == gprs) {
					return true;
				}
			}
		}
		return result;
	}

    /**
     * 通过URL发送数据，并接收返回的数据,返回数据为JSON中parameters的第一个对象
     *
     * @param responseData
     * @param url
     * @return JSONObject 如果正常返回，则为parameters的第一个对象，如果异常则返回空
     */
    public Object post(String responseData,  String url) {
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        boolean bolOutSet = false;
        boolean bolInSet = false;
        boolean bolBosSet = false;
        HttpClient httpclient = null;
        try {
            // A null body throws NullPointerException here, which is caught below and ends in a
            // null return.
            byte[] postdata = responseData.getBytes(ENCODE);
            HttpParams httpParameters = new BasicHttpParams(); 
            // Both timeouts come from Const; a read that exceeds the socket timeout raises
            // SocketTimeoutException, which sets bolTimeout.
            HttpConnectionParams.setConnectionTimeout(httpParameters, Const.CONNECT_HTTP_TIMEOUT);//设置连接超时（1秒=1000）  
            HttpConnectionParams.setSoTimeout(httpParameters, Const.CONNECT_SOCKET_TIMEOUT);  
            httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);//创建HTTP POST实体
            ByteArrayInputStream bais = new ByteArrayInputStream(postdata) ;
            InputStreamEntity re = new InputStreamEntity(bais, postdata.length); 
            re.setContentType("binary/octet-stream");//设置请求实体的内容类型
            re.setChunked(true);//chunked编码
            httppost.setEntity(re);//设置请求实体 
            HttpResponse response = httpclient.execute(httppost);//发送请求，获取响应
            response.getStatusLine().getStatusCode();//获取响应的状态码
            HttpEntity entity = response.getEntity();//获取响应的实体
            StringBuffer strBuf = new StringBuffer();
            if (entity != null) {
            	InputStream is = entity.getContent();
            	InputStreamReader screader = new InputStreamReader(is, ENCODE);	
            	BufferedReader in2 = new BufferedReader(screader);				  
            	// readLine drops line breaks, so a reply spread over several lines is joined into
            	// one string; for JSON this only removes whitespace between tokens.
            	for (;;) {
            		String rLine = in2.readLine(); 
            		if (rLine == null)
            			break;
            		strBuf.append(rLine);//将已读出的值赋值给字符流
            	}	
            	is.close();
            	entity.consumeContent();
            }
            
            // An empty reply, including one with no entity, gives null rather than a parse error.
            if(strBuf.toString() == null || "".equals(strBuf.toString())) return null;
            try{
                //解析JSON
                JSONObject jo = new JSONObject(strBuf.toString());
                // A missing or non-array "parameters" key throws JSONException, which is logged
                // before the method falls through to return null. For example,
                // {"parameters":[{"clazz":"X"},{}]} returns {"clazz":"X"}, and {"parameters":[]}
                // returns null.
                JSONArray array = jo.getJSONArray("parameters");
                if(array!=null&&array.length()>0){
                    return array.getJSONObject(0);
                }else return null;
            }catch(JSONException e){
                Log.e("RequestPost", ":@" + e.getMessage());
            }
        }catch(SocketTimeoutException e){
        	//进行提示性操作
        	bolTimeout = true;
        }catch(SecurityException se){
        	Log.e("RequestPost", "se:@" + se.getMessage());
        }catch (InterruptedIOException ie) {
        	// SocketTimeoutException is a subclass of InterruptedIOException, which is an
        	// IOException, so these catches must go from narrowest to widest or Java rejects the
        	// unreachable one.
        	Log.e("RequestPost", "iioe:@" + ie.getMessage());
        } catch (IOException e) {
        	Log.e("RequestPost", "ioe:@" + e.getMessage());
        } catch(NullPointerException npe){
        	Log.e("RequestPost", "pne:@" + npe.getMessage());
        }finally {
            // Shut down on every exit, failures included.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();//关闭连接 
            }
            try {
                if (bolInSet) {
                    in.close();
                }
                if (bolOutSet) {
                    out.close();
                }
                if (bolBosSet) {
                    bos.close();
                }
                // stopConnect, from DataHandler, also runs in the IOException branch, so it is
                // reached whether or not the closes succeed.
                stopConnect();
            } catch (IOException e) {
            	//可能会出错
                stopConnect();
            }
        }
        return null;
    }
    
    /**
     * 通过HttpURLConnection发送数据，返回数据转换为MoliscMessage
     */
    public Object post2(String responseData,  String url) {
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        boolean bolBosSet = false;
        try {
            byte[] postdata = responseData.getBytes(ENCODE);
            URL connectUrl = new URL(url);
            HttpURLConnection hc = (HttpURLConnection) connectUrl
                    .openConnection();
            // Unlike post, the timeouts are fixed at 60 seconds, and a timeout lands in the
            // InterruptedIOException catch, so bolTimeout is not set.
            hc.setConnectTimeout(60*1000);//设置连接超时时间 
            hc.setReadTimeout(60*1000);//设置读取数据超时时间 
            hc.setDoOutput(true);
            hc.setDoInput(true);
            hc.setRequestMethod("POST");
            hc.setRequestProperty("Content-Length", "" + postdata.length);//指定将被发送的数据长度,POST数据必须设置Content-Length属性
            hc.setRequestProperty("Connection", "Keep-Alive");//长连接

            // A stored, non-blank session id is sent back as the JSESSIONID cookie.
            if (DataModel.getSessionId() != null
                    && !"".equals(DataModel.getSessionId().trim())) {
                hc.setRequestProperty("Cookie", "JSESSIONID="
                        + DataModel.getSessionId());
            }
            // getOutputStream opens the connection, so startConnect and the timer registration are
            // in place before the blocking exchange starts; finally pairs them with stopConnect.
            startConnect();
            dataProc.getDataTimer().addConnect(this);
            out = hc.getOutputStream();
            if (postdata.length > 0) {
                out.write(postdata, 0, postdata.length);
            }
            out.flush();
            out.close();
            // Clearing out keeps the finally block from closing the stream a second time.
            out = null;
            //第一次连接，将sessionid 写入本地
            if (DataModel.getSessionId() == null
                    || "".equals(DataModel.getSessionId().trim())) {
            	// Reading a header makes the connection send the request and read the response
            	// headers, so the body has to be written before this.
            	String sessionId = hc.getHeaderField("Set-Cookie");
            	if(sessionId!=null){
            		// Only the cookie's value is kept: the header also carries its name and
            		// attributes, and the request adds the name back.
            		DataModel.setSessionId(HttpCookie.parse(sessionId).get(0).getValue());
            	}
            }
            
            StringBuffer strBuf = new StringBuffer();		 
            in = hc.getInputStream();
			InputStreamReader screader = new InputStreamReader(in, ENCODE);		   
			BufferedReader in2 = new BufferedReader(screader);				  
			for (;;) {
			   String rLine = in2.readLine(); 
			   if (rLine == null)
			        break;
			     strBuf.append(rLine);
			}		    
		    in.close();
            if(strBuf.toString() == null || "".equals(strBuf.toString())) return null;
            try{
            	// Here the whole reply is turned into a MoliscMessage, not just its parameters
            	// array; any parse failure gives null.
            	return JSONUtil.strToMoliscMessage(strBuf.toString(), "");
            }catch (Exception e) {
            	return null;
			}            
        }catch(SecurityException se){
        }catch (InterruptedIOException ie) {
        	System.out.println(ie.getMessage());
        } catch (IOException e) {
        	System.out.println("ioe:" + e.getMessage());
        } catch(NullPointerException npe){
        }finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (bolBosSet) {
                    bos.close();
                }
                stopConnect();
            } catch (IOException e) {
            	//可能会出错
                stopConnect();
            }
        }
        return null;
    }
    
    
    /**
     * 将unicode 的String 转化为byte[] ; 
     * @param aText
     * @return
     */
    public static byte[] convertUnicode2UTF8Byte(String aText)
    {           
    	// Null and empty input both give null, not an empty array.
    	if (null == aText || 0 == aText.length())
    		return null;
    	
        int aLen = aText.length();            
        int index = 0;
        // Each char needs at most three bytes, so aLen*3 is an upper bound; chars are encoded one
        // at a time, so each half of a surrogate pair becomes its own three-byte sequence.
        byte[] output = new byte[aLen*3];
        for (int i=0; i<aLen; i++)
        {           
            char c = aText.charAt(i);            
            if (0 <= c && 0x80 > c)                
                output[index ++] = (byte)c;           
            else if (0x80 <= c && 0x800 > c)
            {
                // Two-byte form for U+0080 to U+07FF: 'é' (0xE9) gives 0xC0|0x03 = 0xC3, then
                // 0x80|0x29 = 0xA9.
                output[index ++] = (byte)(0xC0 | (c >> 6));                
                output[index ++] = (byte)(0x80 | (c & 0x3F));                
            }
            else
            {                
                // Three-byte form: '中' (0x4E2D) gives 0xE0|0x4 = 0xE4, then 0x80|0x38 = 0xB8, then
                // 0x80|0x2D = 0xAD.
                output[index ++] =  (byte)(0xE0 | (c >> 12));
                output[index ++] =  (byte)(0x80 | ((c & 0xFC0) >> 6));
                output[index ++] =  (byte)(0x80 | (c & 0x3F));                
            }            
        } 
        // Trims the buffer to the bytes actually written; "abc" fills 3 of its 9 slots.
        byte[] validByte = new byte[index];
        System.arraycopy(output, 0, validByte, 0, index);
        return validByte;
    }
    
    
    
    /**
     * 将byte[] 转化为 UTF8 字符串
     * @param resultBytes
     */
    public static String convertByteArray2UTF8String(byte[] resultBytes)
    {
    	String showStr = null;
		if(null == resultBytes)
		{
			return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(resultBytes, 0, resultBytes.length);
		
		InputStreamReader isreader = null;
		
		try {
			// An unsupported charset is an IOException and leaves isreader null; the read loop
			// then throws NullPointerException, which is swallowed, and the method returns null.
			isreader = new InputStreamReader(bais, ENCODE);
		} catch (IOException e) {
			isreader = null;
		} catch (Exception e) {
			isreader = new InputStreamReader(bais);
		}
	   
		int aCur = -1;
		StringBuffer stringbuffer = new StringBuffer();
		try{
			// Only the first line is kept: reading stops at the first '\n' and every '\r' is
			// dropped, so the bytes "ab\r\ncd" give "ab".
			while ((aCur = isreader.read()) != -1){
				// 读到回车或者换行 结束。				
				if ('\n' == aCur) {
					break;
				}
				if ('\r' == aCur) {
					continue;
				}
				stringbuffer.append((char)aCur);
			}
		}
		catch (IOException e) {
		}catch (Exception e) {
		}
		
		showStr = stringbuffer.toString();	
		
		try{		
			if (null != isreader)
				isreader.close();
			
			if (null != bais)
				bais.close();
			
		}catch (Exception e) {
			;
		}		
		// An empty result is null when the input simply ended, as with an empty array. It is ""
		// when the input began with a line break, as in "\r\nxy", because aCur then still holds
		// '\n'.
		if (0 == showStr.length()) {
			return (aCur == -1) ? null : "";
		}
	
    	return showStr;
    }        

    /**
     * 为byte数组添加容量
     *
     * @param rece
     * @return byte[]
     */
    private byte[] addCapacity(byte rece[]) {
        // Grows the array by a fixed 1024 bytes and keeps the old bytes at the front; the new tail
        // is zero-filled.
        byte b[] = new byte[rece.length + 1024];
        System.arraycopy(rece, 0, b, 0, rece.length);
        return b;
    }

}
