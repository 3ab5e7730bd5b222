/*
 * Loads one image's bytes for a list position, reading first from the on-disk image cache and
 * falling back to an HTTP download that refills that cache. run() is the worker entry point: it
 * calls processRequest, and calls get only when that returns null. The result, which may be null,
 * goes to the callback listener together with the type, position and reference key given at
 * construction and the bolTimeout flag that get may set. The callback is skipped when the data
 * processor reports this handler number as cancelled. transLocation runs the same object on a new
 * thread.
 */
package com.taltevel.frame.data.net;

import android.content.Context;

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
import java.util.Date;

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
public class ImageGet extends DataHandler {
	
	private DataProcessor dataProc;
	private String type;
	private String imageUrl;
	private Context context;
	/**
	 * Set by get when a socket read times out; run passes it to the callback so that a timeout can
	 * be told apart from other failures.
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
	public ImageGet(Context context,String url,int position,String type,DataProcessor dataProc,int dataHandlerNo,CallbackListener cal,String refKey){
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
            // Each call starts a fresh thread on this same object, so fields such as bolTimeout
            // are shared with any earlier run.
            Thread thread=new Thread(this);
            thread.start();
    }
	
	 /**
	  * Returns cached bytes for url, or null to tell the caller to download. Null comes back when
	  * no cache file exists, when the file is older than the recheck age (it is deleted first), or
	  * when reading fails.
	  */
	 protected byte[] processRequest(String url) {
	        byte[] data=null;

	        InputStream in = null;
	        // The cache file name is derived from the URL, the same key get uses when it writes a
	        // download, so an image downloaded once is found here on the next call.
	        String imageKey = ImageCache.getCacheKeyForUrl(url);
	        File image = new File(ImageCache.getCacheDirectory(context), imageKey);
	        if(image.exists()){
	    			 try {	

	    				 Date today = new Date();
	    				 // Age is now minus last-modified time in ms; e.g. with a recheck age of
	    				 // 60000 ms, a file written 90000 ms ago is deleted and null is returned,
	    				 // while one written 30000 ms ago is read.
	    				 long cacheAge = (today.getTime() - image.lastModified());
	    				 if (cacheAge > ImageCache.getCacheRecheckAgeInMs()) {
	    					  image.delete();
	    				 }else {
	    					 in = new FileInputStream(image);
		    	        	 data=FileUtils.getBytesFromIS(in);
		    	             if (data == null) throw new Exception("Could not create bitmap from image " + url.toString());

		    	             return data;
	    				 }
	    				 // Reached only after a stale file was deleted.
	    				 return null;
		              
	             } catch (Exception ex) {
	            	  System.out.println("e:"+ex.getMessage());
	                  return null;
	             } finally {
	                 // Closing in finally releases the file handle whether the read returned
	                 // normally or threw.
	                 if(in != null) {
	                     try {
	                    	 in.close();
	                     } catch (IOException e) {
	                     		System.out.println("ioe:"+e.getMessage());
	                       }
	                    }
	                }
	        	}
	        // Still null here, because no cache file existed.
	        return data;
	    }
	/**
	 * 进行网络链接处理
	 */
	public void run() {
		byte[] reData=null;
		try {
		     reData=processRequest(imageUrl);
		     // Null from the cache means the file is missing, stale or unreadable, so the network
		     // is tried.
		     if(reData==null){
			 reData = this.get(imageUrl);//添加缓存处理
		     }
		}catch (Throwable e) {
		   	// Any error, including an Error thrown by get, ends as a null result so that the
		   	// callback still runs.
		   	reData=null;
			e.printStackTrace();
		}
		if (isTransLocation && tryLocationTimes<3){  //如果能够定位并且重试次數小于3次就直接
		    isTransLocation=false;
		    transLocation();
		}else{
	        // A cancelled handler gets no callback, so the listener never receives results for
	        // work it abandoned.
	        if (dataProc.checkNoCancelQueue(getDataHandlerNo()))
	            getCallbackListener().callback(type,position,reData, bolTimeout,refKey);
		}
		
	}
	

	/**
	 * Downloads url with the configured connect and socket timeouts, copies the body of a 200
	 * reply into the cache file, then reads that file back, so the returned bytes are exactly what
	 * was cached. Returns null for a non-200 reply, a missing body or any caught exception.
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
            // hc is not declared in this class; each call replaces it with a new client.
            hc=new DefaultHttpClient(httpParams);
            HttpGet httpGet=new HttpGet(url);
        	response=hc.execute(httpGet);
        	HttpEntity entity = response.getEntity();
            int code = response.getStatusLine().getStatusCode(); 
            // Only a successful reply is an image: an error page is neither cached nor returned.
            if (entity != null && code == HttpStatus.SC_OK){
            	in =entity.getContent();
            	inFlag=true;
            	String imageKey = ImageCache.getCacheKeyForUrl(url);
            	 file=new File(ImageCache.getCacheDirectory(context), imageKey);
            	 // An existing file from an earlier download is truncated and overwritten by the
            	 // FileOutputStream below.
            	 if(!file.exists()){
            		 file.createNewFile();
            	 }
            	 int BUFFER =4096; 
            	 byte data[] = new byte[BUFFER]; 
            	 int count; 
            	 FileOutputStream fos=new FileOutputStream(file); 
            	 BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER); 
            	 try {
            		 // Reads up to 4096 bytes at a time; e.g. a 10000-byte body takes reads of
            		 // 4096, 4096 and 1808 bytes before read returns -1.
            		 while ((count = in.read(data, 0, BUFFER)) != -1) { 
            		 dest.write(data, 0, count); 
            		 } 
            		 dest.flush(); 
            	 } finally {
            		 // Closing here releases the cache file even when a read throws, so the outer
            		 // finally can delete the partial copy.
            		 dest.close(); 
            	 }
            	 // Rereading the file means a failed read leaves buffer null, and a null buffer
            	 // triggers the cache cleanup in finally.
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
				// A copy cut off midway is no image: it leaves the cache.
				if (buffer == null && file != null) {
					file.delete();
				}
				// stopConnect runs on every exit from get, normal or by exception, and also after
				// a close failure.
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
