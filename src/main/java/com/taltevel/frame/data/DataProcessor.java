/*
 * Singleton front end that numbers network and PDF requests, queues them and hands them one at a
 * time from its own thread to a ThreadManager. Each request method raises the shared counter,
 * builds a DataHandler subclass, sets its type and queues it through startToProc, which also notes
 * the number in allQueue and wakes the thread. Cancelling by number first records the number in
 * cancelQueue, then tries the pending queue, the thread manager and the connection timer, in that
 * order. imageQueue, mapQueue and allQueue keep numbers so that groups of requests can be
 * cancelled together.
 */
package com.taltevel.frame.data;

import android.content.Context;
import android.os.Handler;

import com.artifex.mupdflib.MuPDFCore;
import com.taltevel.frame.data.net.CallbackListener;
import com.taltevel.frame.data.net.ImageGet;
import com.taltevel.frame.data.net.ImageGet2;
import com.taltevel.frame.data.net.PdfExtract;
import com.taltevel.frame.data.net.PdfGet;
import com.taltevel.frame.data.net.RequestGet;
import com.taltevel.frame.data.net.RequestPost;
import com.taltevel.frame.data.net.RequestUpload;
import com.taltevel.frame.manager.DataModel;

import java.util.Vector;

public class DataProcessor implements Runnable {
	@SuppressWarnings("unused")
	private static final String TAG = DataProcessor.class.getSimpleName();

	/**
	 * One minute in milliseconds; DataHandler.startConnect copies it as each handler's survival
	 * span.
	 */
	public static final int survTime = 60 * 1000;

	/**
	 * Created when the class loads, which also starts the dispatch thread and the timer thread.
	 */
	private static DataProcessor instance = new DataProcessor();

	/**
	 * Set only by setStop; the loop checks it after each wake-up and between requests.
	 */
	private boolean isStop = false;
	private Vector requestQueue;
	/**
	 * Numbers of cancelled requests, kept as strings; checkNoCancelQueue consumes them.
	 */
	private Vector cancelQueue;

	// 当前存图片的进程的id
	private Vector imageQueue;

	/**
	 * Numbers of every request queued by startToProc, held as Integer objects; clearAllQueue
	 * parses them through their string form.
	 */
	private Vector allQueue;

	// 地图的专用的图片
	private Vector mapQueue;

	private ThreadManager threadMan = new ThreadManager();

	// 定时器
	private DataProcTimer dataTimer = new DataProcTimer();

	// 自增的dataHandler
	private int dataHandlerNo = 0;

	public static DataProcessor getInstance() {
		return instance;
	}

	public DataProcTimer getDataTimer() {
		return this.dataTimer;
	}

	private Thread thread;

	private DataProcessor() {
		requestQueue = new Vector();
		cancelQueue = new Vector();
		imageQueue = new Vector();
		allQueue = new Vector();
		mapQueue = new Vector();
		thread = new Thread(this);
		thread.start();
	}

	public static void clearHandler() {
		// Cancels the latest request and image numbers from DataModel, then every number in
		// imageQueue and allQueue; mapQueue is left as it is.
		getInstance().cancelHandler(DataModel.getRequestID());
		getInstance().cancelHandler(DataModel.getRequestImageID());
		getInstance().clearImageQueue();
		getInstance().clearAllQueue();
	}

	public void setStop() {
		this.isStop = true;
	}

	@Override
	public void run() {
		while (!isStop) {
			// Sleeps while nothing is queued; a stop seen after a wake-up breaks out of the wait
			// and returns.
			while (requestQueue.size() == 0) {
				try {
					// Checked again under the lock, so a request added after the check above still
					// wakes this thread.
					synchronized (this) {
						if (requestQueue.size() == 0) {
							wait();
						}
					}
				} catch (InterruptedException e) {
					System.out.println("error in  -run");
				}
				if (isStop) {
					break;
				}
			}

			if (isStop) {
				return;
			}
			DataHandler mHandler = null;
			if (requestQueue.size() > 0) {
				// Takes the head without removing it, so checkQueue can still find and drop it
				// while process runs.
				mHandler = (DataHandler) requestQueue.elementAt(0);
				process(mHandler);
			}

			synchronized (this) {
				// Removed by identity: a cancel may already have taken it, and the next request
				// must stay.
				requestQueue.removeElement(mHandler);
			}
		}
	}

	// 通知线程
	private synchronized void startToProc(DataHandler requestHandler) {
		// Callers already hold the monitor, so the dispatch thread can act on notify only after
		// the caller's synchronized method returns.
		requestQueue.addElement(requestHandler);
		allQueue.add(requestHandler.getDataHandlerNo());
		notify();
	}

	// / <summary>
	// / POST JSON请求
	// / </summary>
	// / <param name="url">服务地址</param>
	// / <param name="data">提交数据</param>
	// / <param name="listener">回调对象</param>
	public synchronized int reqProc(Context context, String url, String data, String type, CallbackListener listener) {
		// The counter starts at 0, so the first request gets 1. The number is also stored as
		// DataModel's request ID and returned for cancelling.
		dataHandlerNo++;
		DataHandler jsonHandler = new RequestPost(context, url, data, type, false, this, dataHandlerNo, listener, "");
		jsonHandler.setHandlerType(DataHandler.DataTypeJson);
		startToProc(jsonHandler);
		DataModel.setRequestID(dataHandlerNo);
		return dataHandlerNo;
	}

	public synchronized int reqGet(Context context, String url, String type, CallbackListener listener) {
		dataHandlerNo++;
		DataHandler jsonHandler = new RequestGet(context, url, type, 0, false, this, dataHandlerNo, listener, "");
		jsonHandler.setHandlerType(DataHandler.DataTypeJson);
		startToProc(jsonHandler);
		DataModel.setRequestID(dataHandlerNo);
		return dataHandlerNo;
	}

	public synchronized int reqProcData(Context context, String url, String data, String type, CallbackListener listener, String refKey) {
		dataHandlerNo++;
		DataHandler jsonHandler = new RequestPost(context, url, data, type, false, this, dataHandlerNo, listener, refKey);
		jsonHandler.setHandlerType(DataHandler.DataTypeJson);
		startToProc(jsonHandler);
		DataModel.setRequestID(dataHandlerNo);
		return dataHandlerNo;
	}

	/**
	 * 提交数据
	 */
	public synchronized int reqUploadData(Context context, Handler handler, String url, String message, byte[] data, String type, int position,
			CallbackListener listener) {
		dataHandlerNo++;
		DataHandler jsonHandler = new RequestUpload(context, url, message, data, position, type, false, this, dataHandlerNo, handler,
				listener, "");
		jsonHandler.setHandlerType(DataHandler.DataTypeJson);
		startToProc(jsonHandler);
		DataModel.setRequestID(dataHandlerNo);
		return dataHandlerNo;
	}

	public synchronized int imageProc(Context context, String url, String imageType, String type, CallbackListener listener, int position) {
		// A null url queues nothing and returns 0, a number no request ever gets, since numbering
		// starts at 1.
		if (url == null) {
			return 0;
		}
		dataHandlerNo++;
		DataHandler jsonHandler = new ImageGet(context, url, position, type, this, dataHandlerNo, listener, "");
		jsonHandler.setHandlerType(DataHandler.DataTypeImage);
		startToProc(jsonHandler);
		// An imageType of "map" files the number for clearMapQueue; any other value files it with
		// the images that clearHandler cancels.
		if (imageType.equals("map")) {
			addMapQueue(dataHandlerNo);
		} else {
			addImageQueue(dataHandlerNo);
		}
		DataModel.setRequestImageID(dataHandlerNo);
		return dataHandlerNo;
	}

	public synchronized int imageProc2(Context context, String url, String imageType, String type, CallbackListener listener, int position) {
		if (url == null) {
			return 0;
		}
		dataHandlerNo++;
		// Same flow as imageProc, but with an ImageGet2 handler.
		DataHandler jsonHandler = new ImageGet2(context, url, position, type, this, dataHandlerNo, listener, "");
		jsonHandler.setHandlerType(DataHandler.DataTypeImage);
		startToProc(jsonHandler);
		if (imageType.equals("map")) {
			addMapQueue(dataHandlerNo);
		} else {
			addImageQueue(dataHandlerNo);
		}
		DataModel.setRequestImageID(dataHandlerNo);
		return dataHandlerNo;
	}

	/**
	 * 获取PDF相应图片
	 */
	public synchronized DataHandler pdfProc(Context context, Handler handler, String url, String type, CallbackListener listener, int position,
			String refkey) {
		dataHandlerNo++;
		// Returns the handler rather than its number, and always files it as an image request.
		DataHandler pdfHandler = new PdfGet(context, handler, url, position, type, this, dataHandlerNo, listener, refkey);
		pdfHandler.setHandlerType(DataHandler.DataTypeImage);
		startToProc(pdfHandler);
		addImageQueue(dataHandlerNo);
		DataModel.setRequestImageID(dataHandlerNo);
		return pdfHandler;
	}

	public synchronized DataHandler pdfExtract(Context context, String path, int position, String type, CallbackListener listener, String refKey,
			MuPDFCore core) {
		dataHandlerNo++;
		DataHandler pdfHandler = new PdfExtract(context, path, position, type, this, dataHandlerNo, listener, refKey, core);
		pdfHandler.setHandlerType(DataHandler.DataTypeImage);
		startToProc(pdfHandler);
		addImageQueue(dataHandlerNo);
		DataModel.setRequestImageID(dataHandlerNo);
		return pdfHandler;
	}

	/**
	 * Gives the handler a new number before re-queuing it, so cancelling by its old number no
	 * longer finds it. The new number goes into allQueue but not into imageQueue or mapQueue.
	 */
	public synchronized void restartToProc(DataHandler requestHandler) {
		dataHandlerNo++;
		requestHandler.setHandlerNo(dataHandlerNo);
		startToProc(requestHandler);
	}

	public synchronized void addImageQueue(int handlerNo) {
		imageQueue.addElement("" + handlerNo);
	}

	public synchronized void addMapQueue(int handlerNo) {
		mapQueue.addElement("" + handlerNo);
	}

	public synchronized void clearImageQueue() {
		for (int i = 0; i < imageQueue.size(); i++) {
			// Cancels each recorded number even if its request has already finished; such numbers
			// stay in cancelQueue until checkNoCancelQueue sees them or the list passes 500
			// entries.
			cancelHandler(Integer.parseInt("" + imageQueue.elementAt(i)));
		}

		imageQueue.removeAllElements();

	}

	public synchronized void clearAllQueue() {
		for (int i = 0; i < allQueue.size(); i++) {
			cancelHandler(Integer.parseInt("" + allQueue.elementAt(i)));
		}

		allQueue.removeAllElements();

	}

	public synchronized void clearMapQueue() {
		for (int i = 0; i < mapQueue.size(); i++) {
			cancelHandler(Integer.parseInt("" + mapQueue.elementAt(i)));
		}

		mapQueue.removeAllElements();
	}

	public synchronized boolean cancelHandler(int cancelHandlerNo) {
		cancelQueue.addElement("" + cancelHandlerNo);
		// Short-circuits: a handler still pending is removed from requestQueue, and the thread
		// manager and timer are not asked. Example: cancelling 7 while it waits returns true from
		// checkQueue alone, and "7" stays in cancelQueue.
		return checkQueue(cancelHandlerNo) || checkThreadProc(cancelHandlerNo) || checkConnectQueue(cancelHandlerNo);
	}

	/**
	 * 检查是否未被取消，已取消的编号从取消队列中移除
	 */
	public synchronized boolean checkNoCancelQueue(int dataHandlerNo) {
		// Returns false once for each cancelled number and removes its entry, so a second call
		// with the same number returns true.
		if (cancelQueue.size() > 0) {
			for (int i = 0; i < cancelQueue.size(); i++) {
				if (cancelQueue.elementAt(i).equals("" + dataHandlerNo)) {
					cancelQueue.removeElementAt(i);
					return false;
				}
			}
		}
		// Reached only for numbers not found; past 500 entries the whole list is dropped, which
		// forgets any pending cancels.
		if (cancelQueue.size() > 500) {
			cancelQueue.removeAllElements();
		}
		return true;
	}

	private boolean checkConnectQueue(int dataHandlerNo) {
		return dataTimer.checkConnectQueue(dataHandlerNo);
	}

	// 检查正在执行的Http
	private boolean checkThreadProc(int dataHandlerNo) {
		return threadMan.workerCancelHandler(dataHandlerNo);
	}

	// 检查普通队列
	private synchronized boolean checkQueue(int dataHandlerNo) {
		for (int i = 0; i < requestQueue.size(); i++) {
			DataHandler mHandler = (DataHandler) requestQueue.elementAt(i);
			if (mHandler.getDataHandlerNo() == dataHandlerNo) {
				requestQueue.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	private void process(DataHandler handler) {
		// The four known types all go to netProcess; any other type is dropped, and run still
		// removes it from the queue.
		switch (handler.getHandlerType()) {
		case DataHandler.DataTypeImage:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeJson:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeByte:
			threadMan.netProcess(handler);
			break;
		case DataHandler.DataTypeInSt:
			threadMan.netProcess(handler);
			break;
		default:
			break;
		}
	}
}
