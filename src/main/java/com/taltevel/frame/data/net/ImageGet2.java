/*
 * Downloads one image on a worker thread, always from the network, and hands the bytes to the
 * callback listener with the type, position and reference key from construction plus the timeout
 * flag. Unlike ImageGet it never reads the cache first, but a 200 reply is still written into the
 * cache directory under the URL's key and then read back and returned. Before the request it calls
 * startConnect and registers itself with the data processor's timer, and stopConnect runs on every
 * exit from get. The callback is sent only if the processor has not cancelled this handler number.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.util.Log;

import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.ImageCache;
import com.taltevel.frame.manager.Const;
import com.taltevel.frame.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步获得数据 
 */
public class ImageGet2 extends DataHandler {
	
	private DataProcessor dataProc;
	private String type;
	private String imageUrl;
	private Context context;
	/**
	 * Set by get on a socket read timeout and passed on by run to the callback.
	 */
	private boolean bolTimeout;
	private boolean isTransLocation;
    private int tryLocationTimes;
    private int position;
    private String refKey;
	
	/**
	 * 设置参数使http连接 
	 * @param url
	 * @param cal 回调类接口
	 */
	public ImageGet2(Context context,String url,int position,String type,DataProcessor dataProc,int dataHandlerNo,CallbackListener cal,String refKey){
		super(dataHandlerNo,cal);
		setBolNeedTimer(true);
		this.context=context;
		this.dataProc=dataProc;
		this.imageUrl=url;
		this.type=type;
		this.isTransLocation=false;
	    this.tryLocationTimes=0;
	    this.position=position;
	    this.refKey=refKey;
	}
	/**
     * 移到线程
     */
    public void transLocation(){
            // Starts run on a new thread using this same object, so its fields are shared with any
            // earlier run.
            Thread thread=new Thread(this);
            thread.start();
    }
	
	/**
	 * 进行网络链接处理
	 */
	public void run() {
		byte[] reData=null;
		try {
			Log.i("ImageGet", "imageUrl:"+imageUrl);
			// get turns its caught exceptions into a null result, so the catch below sees only
			// errors that get lets through.
			reData = this.get(imageUrl);//添加缓存处理
		
		}catch (Throwable e) {
			// reData stays null: the callback reports a failed fetch.
			e.printStackTrace();
		}
		if (isTransLocation && tryLocationTimes<3){  //如果能够定位并且重试次數小于3次就直接
		    isTransLocation=false;
		    transLocation();
		}else{
	        // No callback is made for a handler the processor has cancelled.
	        if (dataProc.checkNoCancelQueue(getDataHandlerNo()))
	            getCallbackListener().callback(type,position,reData, bolTimeout,refKey);
		}
		
	}
	

	/**
	 * Performs the HTTP GET with the configured timeouts, writes a 200 reply's body to the URL's
	 * cache file, and returns the bytes read back from that file. Returns null for a non-200
	 * reply, a missing body or any caught exception.
	 */
	public byte[] get(String url)  {
		
		HttpResponse response=null;
        ByteArrayOutputStream bos = null;
        boolean bosFlag=false;
        InputStream in=null;
        boolean inFlag=false;
        byte[] buffer=null;
        File file=null;
        try {
            //设置http连接数据
        	HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, Const.CONNECT_HTTP_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, Const.CONNECT_SOCKET_TIMEOUT);
            hc=new DefaultHttpClient(httpParams);
            Log.i("imageUrl", "imageUrl:"+url);
            // A fixed browser identification string, added to the request as a header below.
            String userAgent="Mozilla/5.0(iPad; U; CPU iPhone OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B314 Safari/531.21.10";
            HttpGet httpGet=new HttpGet(url);
            httpGet.addHeader("UserAgent", userAgent);
            // Both calls are made before execute, which blocks until the server answers or a
            // timeout fires.
            this.startConnect();
            dataProc.getDataTimer().addConnect(this);
        	response=hc.execute(httpGet);
        	HttpEntity entity = response.getEntity();
            int code = response.getStatusLine().getStatusCode(); 
            Log.i("imageUrl", "code:"+code);
            // Only a successful reply is an image: an error page is neither cached nor returned.
            if (entity != null && code == HttpStatus.SC_OK){
            	in =entity.getContent();
            	inFlag=true;
            	String imageKey = ImageCache.getCacheKeyForUrl(url);
            	 file=new File(ImageCache.getCacheDirectory(context), imageKey);
            	 // An existing cache file is truncated by the FileOutputStream below, so a fresh
            	 // download replaces it.
            	 if(!file.exists()){
            		 file.createNewFile();
            	 }
            	 int BUFFER =4096; 
            	 byte data[] = new byte[BUFFER]; 
            	 int count; 
            	 FileOutputStream fos=new FileOutputStream(file); 
            	 BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER); 
            	 try {
            		 // Copies in chunks of up to 4096 bytes; e.g. a 5000-byte body is read as 4096
            		 // and then 904 bytes.
            		 while ((count = in.read(data, 0, BUFFER)) != -1) { 
            		 dest.write(data, 0, count); 
            		 } 
            		 dest.flush(); 
            	 } finally {
            		 dest.close(); 
            	 }
            	 // Reading the file back makes the returned bytes match the cache contents; if
            	 // that read fails, buffer stays null and finally deletes the file.
            	 InputStream agin=new FileInputStream(file);
            	 buffer = FileUtils.getBytesFromIS(agin);
            	 agin.close();
            	in.close();
            	entity.consumeContent();
            }
            hc.getConnectionManager().shutdown();
        }catch (SocketTimeoutException st) {
                 bolTimeout = true;
                 return null;
        } catch (SecurityException se) {
        	System.out.println("se:"+se.getMessage());
        	return null;
        } catch (InterruptedIOException iro) {
        	System.out.println("iro:"+iro.getMessage());
        	return null;
        } catch(IOException ioe){
        	System.out.println("ioe:"+ioe.getMessage());
        	return null;
        } catch(NullPointerException ne){
        	ne.printStackTrace();
        	return null;
		}finally {
        	try {
        		if(inFlag){
        			in.close();
        		}
				if(bosFlag){
						bos.close();
				}
				// A copy cut off midway is no image, and ImageGet reads this cache: it is removed.
				if (buffer == null && file != null) {
					file.delete();
				}
				stopConnect();	
			}catch(IOException ioe){
					stopConnect();
			} 	
        }
        return buffer;
    }

	/**
	 * 按一定容量进行扩充
	 * @param rece
	 * @return
	 */
	private byte[] addCapacity(byte[] rece){
		byte[] temp =new byte[rece.length+1024];
		return temp;
	}
}
