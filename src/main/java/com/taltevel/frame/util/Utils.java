/*
 * Android helpers for toasts, random numbers, compact UUIDs, px-to-dp conversion, and downloading
 * a file from the request server. The download reads the whole body into memory, then saves it
 * with FileUtils.saveFile in a folder chosen by type. getFileName builds the matching path from
 * the same type-to-folder mapping. For a type outside 1 to 5, downloadFile saves to the Frame
 * folder but getFileName returns null.
 */
package com.taltevel.frame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.taltevel.frame.manager.Const;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.UUID;

public class Utils {
    static Random rdm = new Random(System.currentTimeMillis());
    private final static int MAX_BUFFER_SIZE = 1024;
   
    public static void showToast(Context ctx, String text){
    	Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static int getRandom(int size) {
    	// The sign bit is masked, so the result lies in 0..size-1. A size of 0 throws
    	// ArithmeticException.
    	return (rdm.nextInt() & 0x7FFFFFFF) % size;
    }
    /**
     * Returns the number of bytes saved. It returns -1 when the length is unknown, on an
     * IOException or when saving fails, and -2 when there is no active network.
     */
    public static double downloadFile(Context ctx, int type, String path) { // type:1-frame;2-greeting;3-music;4-sticker;5-other
    	String url = Const.getRequestServerUrl() + "/" + path;
    	// The file name is the text after the last '/'. A path with no '/' is used whole.
    	String filename = path.substring(path.lastIndexOf('/') +1, path.length());
    	String dir = "/TianTian/Frame/";
    	double len = -1;//error;
    	ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	HttpURLConnection conn = null;
    	try {
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
				
		    	URL urlConn = new URL(url);
				conn = (HttpURLConnection)urlConn.openConnection();
				// getContentLength is -1 when the length is not known, so the download is refused
				// before anything is read. That return still runs the finally block.
				double totalSize = conn.getContentLength();
				if (totalSize < 0) return -1;//Content-Length not found.
		    	ByteArrayOutputStream out = new ByteArrayOutputStream((int)totalSize);

		    	//read file
				conn.connect();
				InputStream is = conn.getInputStream();
				// Starts one below the count, so the last read asks for a byte more and sees the end.
				double currentByte = -1;
				while (true) {
					byte[] b;
					if (totalSize - currentByte > MAX_BUFFER_SIZE)
					    b = new byte[MAX_BUFFER_SIZE];
					else
						b = new byte[(int)(totalSize - currentByte)];
					
				    int readByte = is.read(b);
				    if (readByte == -1) break;
				    
				    out.write(b, 0, readByte);
				    currentByte += readByte;
				}
				
				//save file
				switch (type) {
				case 1:
					//frame path
					dir = "/TianTian/Frame/";
					break;
				case 2:
					//greeting path
					dir = "/TianTian/Greeting/";
					break;
				case 3:
					//music path
					dir = "/TianTian/Music/";
					break;
				case 4:
					//sticker path
					dir = "/TianTian/Sticker/";
					break;
				case 5:
					//other path
					dir = "/TianTian/Other/";
					break;
				default:
					break;
				}
				// A negative result from saveFile is treated as failure.
				if (FileUtils.saveFile(out, dir, filename) < 0)
					len = -1;//cannot save file.
				else 
					len = out.size();
			}else
				len = -2;//network error
		} catch (IOException e) {
			e.printStackTrace();
			len = -1;
		} finally {
			// Closes the response stream and the connection on every exit.
			if (conn != null) conn.disconnect();
		}
		return len;
    	
    }

    public static String getFileName(int type, String path) {
    	String filename = null;
    	switch (type) {
		case 1:
			//frame path
			filename = "/TianTian/Frame/" + path.substring(path.lastIndexOf('/') +1, path.length());
			break;
		case 2:
			//greeting path
			filename = "/TianTian/Greeting/" + path.substring(path.lastIndexOf('/') +1, path.length());
			break;
		case 3:
			//music path
			filename = "/TianTian/Music/" + path.substring(path.lastIndexOf('/') +1, path.length());
			break;
		case 4:
			//sticker path
			filename = "/TianTian/Sticker/" + path.substring(path.lastIndexOf('/') +1, path.length());
			break;
		case 5:
			//other path
			filename = "/TianTian/Other/" + path.substring(path.lastIndexOf('/') +1, path.length());
			break;
		default:
			break;
		}
    	return filename;
    }
    public static String getUUID(){
    	
    	String str=UUID.randomUUID().toString();
    	// The four hyphens are removed, leaving 32 hex characters.
    	str=str.substring(0,8)+str.substring(9,13)+str.substring(14,18)+str.substring(19,23)+str.substring(24);
    	return str;
    	
    }
    public static int convertpxTodip(Context context,int px){
    	
    	float density=context.getResources().getDisplayMetrics().density;
    	// Rounds half away from zero. With density 2, px 3 gives 1.5+0.5 = 2, and px -3 gives -2.
    	return (int)(px/density+(px>=0?1:-1)*0.5f);
    }
}
