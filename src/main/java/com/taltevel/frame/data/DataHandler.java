/*
 * Base for the request jobs run by the data layer: each one carries a number used to find and
 * cancel it, a data type, a callback listener and an HttpClient. startConnect records the start
 * time and sets a survival span of DataProcessor.survTime. For handlers that need the timer,
 * DataProcTimer compares these values and calls stopConnect, which raises the stop flag and shuts
 * the client down. Subclasses supply run.
 */
package com.taltevel.frame.data;

import com.taltevel.frame.data.net.CallbackListener;
import com.taltevel.frame.ui.widget.UpdateListener;

import org.apache.http.client.HttpClient;

public abstract class DataHandler implements Runnable, UpdateListener {

	/**
	 * Type codes for setHandlerType; DataProcessor passes all four to its thread manager and skips
	 * any other value.
	 */
	public static final int DataTypeImage = 1;
	public static final int DataTypeJson = 2;
	public static final int DataTypeByte = 3;
	public static final int DataTypeInSt = 4;
	private int linkTime = 0;
	public static final int MaxLinkTime = 4;

	public int getLinkTime() {
		return linkTime;
	}

	public void setLinkTime(int linkTime) {
		this.linkTime = linkTime;
	}

	public void addLinkTime() {
		this.linkTime++;
	}

	private UpdateListener updateListener;

	private CallbackListener listener;
	private int DataHandlerNo;

	private int DataHandlerType;

	// 是否需要加入统一管理定时器中
	private boolean bolNeedTimer;

	private boolean bolFirstTime;

	private boolean bolWorked;

	private boolean bolStopWork;

	private long workStartTime;

	private long survTime;

	protected HttpClient hc;

	public boolean isBolNeedTimer() {
		return bolNeedTimer;
	}

	public void setBolNeedTimer(boolean bolNeedTimer) {
		this.bolNeedTimer = bolNeedTimer;
	}

	public boolean isBolFirstTime() {
		return bolFirstTime;
	}

	public void setBolFirstTime(boolean bolFirstTime) {
		this.bolFirstTime = bolFirstTime;
	}

	public boolean isBolWorked() {
		return bolWorked;
	}

	public void setBolWorked(boolean bolWorked) {
		this.bolWorked = bolWorked;
	}

	public boolean isBolStopWork() {
		return bolStopWork;
	}

	public void setBolStopWork(boolean bolStopWork) {
		this.bolStopWork = bolStopWork;
	}

	public HttpClient getHc() {
		return hc;
	}

	public void setHc(HttpClient hc) {
		this.hc = hc;
	}

	public long getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(long workStartTime) {
		this.workStartTime = workStartTime;
	}

	public long getSurvTime() {
		return survTime;
	}

	public void setSurvTime(long survTime) {
		this.survTime = survTime;
	}

	public DataHandler(int dataHandlerNo, CallbackListener listener) {
		DataHandlerNo = dataHandlerNo;
		this.listener = listener;

	}

	/**
	 * Writes the same field as setDataHandlerNo; DataProcessor.restartToProc uses it to give a
	 * resubmitted handler a fresh number.
	 */
	public void setHandlerNo(int handlerNo) {
		DataHandlerNo = handlerNo;
	}

	public void setHandlerType(int type) {
		DataHandlerType = type;
	}

	public CallbackListener getCallbackListener() {
		return this.listener;
	}

	public void setDataHandlerNo(int handlerNo) {
		DataHandlerNo = handlerNo;
	}

	public int getDataHandlerNo() {
		return DataHandlerNo;
	}

	public UpdateListener getUpdateListener() {
		return updateListener;
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public int getHandlerType() {
		return this.DataHandlerType;
	}

	public boolean isHandlerImage() {
		if (this.DataHandlerType == DataTypeImage) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Synchronized with startConnect, so the flag and the client change together. If either
	 * connection-manager call throws, the trace is printed and hc keeps its reference; otherwise
	 * hc becomes null and later calls only set the flag.
	 */
	public synchronized void stopConnect() {
		this.setBolStopWork(true);
		try {
			if (hc != null) {
				hc.getConnectionManager().closeExpiredConnections();
				hc.getConnectionManager().shutdown();
				hc = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * 开始连接
	 */
	public synchronized void startConnect() {
		this.setBolStopWork(false);
		this.setWorkStartTime(System.currentTimeMillis());
		// Survival span in milliseconds, here 60000; DataProcTimer stops the handler once the
		// current time minus the start time exceeds it.
		this.setSurvTime(DataProcessor.survTime);
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	@Override
	public void updateHandler(int position) {

	}

}
