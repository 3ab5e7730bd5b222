/*
 * Downloads a PDF over HTTP into the app's PDF cache directory on a worker thread and reports the
 * resulting file path through the callback listener. run calls get, which streams the response
 * body into a file named after refKey while posting percentage progress messages to the UI
 * Handler. The connection is registered with the processor's data timer and released through
 * stopConnect when get finishes. processRequest is a separate cache lookup keyed by the URL: a
 * fresh cached file's path is returned at once, while a stale one is deleted.
 */
package com.taltevel.frame.data.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardato.msme.MainActivity;
import com.taltevel.frame.data.DataHandler;
import com.taltevel.frame.data.DataProcessor;
import com.taltevel.frame.data.PdfCache;
import com.taltevel.frame.manager.Const;

import java.io.BufferedOutputStream;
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
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件下载
 */
public class PdfGet extends DataHandler {
	private int position;
	private Handler handler;
	private Context context;
	private String pdfUrl;
	private String type;
	private DataProcessor dataProc;
	private static final String suffix=".pdf";
	/**
	 * Together with tryLocationTimes, gates the rerun at the end of run; the constructor starts
	 * them at false and 0.
	 */
	private boolean isTransLocation;
	private int tryLocationTimes;
	/**
	 * Set only when get hits a socket timeout, then passed to the callback so the caller can tell
	 * a timeout from other failures.
	 */
	private boolean bolTimeout;
	/**
	 * Names the download file as refKey plus ".pdf" and is echoed back unchanged in the callback.
	 */
	private String refKey;

	public PdfGet(Context context, Handler handler,
			String pdfUrl,int position,String type,DataProcessor dataProc,int dataHandlerNo,CallbackListener callBackListener,String refKey) {

		super(dataHandlerNo, callBackListener);
		// Downloads always ask for the timer, whereas RequestGet lets its caller choose.
		setBolNeedTimer(true);
		this.context=context;
		this.handler = handler;
		this.dataProc=dataProc;
		this.pdfUrl=pdfUrl;
		this.type=type;
		this.isTransLocation=false;
		this.tryLocationTimes=0;
		this.position=position;
		this.refKey=refKey;
	}

	public void transLocation() {
		new Thread(this).start();
	}

	/**
	 * Returns the absolute path of a cached copy for pdfUrl, or null when there is none or it has
	 * expired; the pdfUrl argument, not the field, selects the file.
	 */
	protected String processRequest(String pdfUrl) {
		String retFileDir = null;
       	Log.v("pdf", "pdfUrl: " + pdfUrl);
    	FileInputStream fileIn = null; 
    	boolean opened = false;
    	String fileName=PdfCache.getCacheKeyForUrl(pdfUrl)+suffix;
    	File file=new File(PdfCache.getCacheDirectory(context), fileName);
    	if(file.exists()){
			try {
				Date now = new Date();
				long age = now.getTime() - file.lastModified();
				// For example, with a recheck age of one hour, a file last modified two hours ago
				// is deleted and null is returned, so the caller has to download it again.
				if(age > PdfCache.getCacheRecheckAgeInMs()){
					file.delete();
					return retFileDir;
				}
				// A download progress message with arg1 left at 0.
				handler.sendEmptyMessage(MainActivity.HANDLER_UPDATE_DOWNLOAD_PROGRESS);
				retFileDir = file.getAbsolutePath();
				return retFileDir;
			} catch (Exception e) {
				System.out.println("e:"+e.getMessage());
			} finally {
				if (opened){
            		try {
            			fileIn.close();
            		} catch (IOException ioe) {
            			System.out.println("ioe:"+ioe.getMessage());
            		} 
            	}
			}
    	}
		return retFileDir;
	}

	/**
	 * Runs on the thread started by transLocation; filePath stays null when get fails or throws.
	 */
	public void run() {
		String filePath = null;
		try {
			filePath = get(pdfUrl);
		} catch (Throwable e) {
			System.out.println(" pdf  Throwable: message: " + e.getMessage());
		}
		// Reruns on a new thread only while isTransLocation is set and tryLocationTimes is below 3.
		// The flag is cleared first so the rerun does not restart itself.
		if(isTransLocation&&tryLocationTimes<3){
			isTransLocation=false;
			transLocation();
		}else{
			// The callback is delivered only while the processor has not cancelled this handler's
			// number, so a cancelled download reports nothing.
			if(dataProc.checkNoCancelQueue(super.getDataHandlerNo()))
 			   super.getCallbackListener().callback(type,position,filePath,bolTimeout,refKey);
		}
	}
	public String get(String url){
		InputStream is = null;
		BufferedOutputStream bos = null;
		boolean opened = false;
		// The file name comes from refKey rather than the URL's cache key, so this path differs
		// from the one processRequest checks.
		File file=new File(PdfCache.getCacheDirectory(context), refKey+suffix);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					Const.CONNECT_HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Const.CONNECT_SOCKET_TIMEOUT);
			hc = new DefaultHttpClient(httpParameters);
			final int BUFFER = 4096;
			int offsetLen;
			Log.i("pdfUrl", "pdfUrl:" + url);
			HttpGet get = new HttpGet(url); // 创建 HttpGet 实例
			get.addHeader("Accept", "*/*");
			get.addHeader("Connection", "Keep-Alive");
			startConnect();
			// Registers this handler with the processor's timer before the blocking execute; the
			// finally block pairs it with stopConnect.
			dataProc.getDataTimer().addConnect(this);
			HttpResponse response = hc.execute(get); // 执行 HTTP GetRequest
			HttpEntity entity = response.getEntity();
			StatusLine statusLine = response.getStatusLine();
			int resultCode = statusLine.getStatusCode(); // 获得返回码
			Log.i("pdfUrl","code:"+resultCode+" length:"+response.getEntity().getContentLength());
			// 缓存文件操作开始
			long total=response.getEntity().getContentLength();
			// An error status carries no issue, so its page is not saved.
			if (entity != null && resultCode == HttpStatus.SC_OK) {
				is = entity.getContent();
				if (!file.exists()) {
					file.createNewFile();
				}
				byte[] bBuffer = new byte[BUFFER];
				file.length();
				// Opening a FileOutputStream truncates any earlier content, so a rerun rewrites
				// the file rather than appending to it.
				FileOutputStream os = new FileOutputStream(file);
				bos = new BufferedOutputStream(os,BUFFER);
				opened = true;
				long count=0;
				int countTime=0;
				while ((offsetLen = is.read(bBuffer)) != -1) {
					count += offsetLen;
					// 下载进度（百分比）变化时通知
					// Without a length (-1 when chunked) or with a zero one, no progress is sent.
					int reCount=total > 0 ? (int)(count*100 / total ) : countTime;
					if(reCount!=countTime){
						countTime=(int)(count*100 / total );
						Message msg=this.handler.obtainMessage(MainActivity.HANDLER_UPDATE_DOWNLOAD_PROGRESS,countTime, 0);           
						this.handler.sendMessage(msg);
					}
						
					if (offsetLen > 0) {
						bos.write(bBuffer, 0, offsetLen);
					}
					bos.flush();
				}
				bos.flush();
				// 关闭流
				bos.close();
				entity.consumeContent();
				return file.getAbsolutePath();
			}
			// Reached when the response has no entity or an error status, so null is returned.
			hc.getConnectionManager().shutdown();
		}catch(SocketTimeoutException  se){
			bolTimeout=true;
		}catch (SecurityException se) {
			System.out.println("se:"+se.getMessage());
		} catch (InterruptedIOException iro) {
			System.out.println("iro:"+iro.getMessage());
		} catch (IOException ioe) {
			System.out.println("ioe:"+ioe.getMessage());
			// Removes a partly written file so that a failed transfer is not left looking like a
			// complete download.
			file.delete();
		} catch (NullPointerException npe) {
		} finally {
			try {
				// stopConnect runs on every path, including when closing a stream throws.
				if (opened)
					is.close();
				if (opened)
					bos.close();
				stopConnect();
			} catch (IOException ioe) {
				stopConnect();
			}
		}
		return null;
	}
	/**
	 * Reads and discards up to n bytes in chunks of at most 2048 and returns how many were
	 * consumed; for n = 5000 it reads 2048, 2048 and 904, and it stops early at end of stream.
	 */
	private long skipBytesFromStream(InputStream inputStream, long n){
		long remaining = n;
		long nr = 0;
		int SKIP_BUFFER_SIZE = 2048;
		byte[] skipBuffer = new byte[SKIP_BUFFER_SIZE];
		if (n <= 0){
			return 0;
		}
		while (remaining > 0){
			
			try {
				nr = inputStream.read(skipBuffer, 0, (int) Math.min(SKIP_BUFFER_SIZE, remaining));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (nr < 0){
				break;
			}
			remaining -= nr;
		}
		return n - remaining;
	}
	/**
	 * Returns a new zero-filled array 1024 bytes longer than rece.
	 */
	private byte[] addCapacity(byte[] rece) {
		byte[] temp = new byte[rece.length + 1024];

		return temp;
	}
}
