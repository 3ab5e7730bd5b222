/*
 * Keeps handlers whose connections may need stopping and sweeps them once a second, on a thread
 * the constructor starts. Each sweep first stops timed handlers that have outlived their survival
 * span, then drops every handler whose stop flag is set.
 */
package com.taltevel.frame.data;

import java.util.Vector;

public class DataProcTimer implements Runnable {

	private Vector connectHandlerList = new Vector(1);

	private static final long waitTime = 1 * 1000;

	public DataProcTimer() {
		// 定时器开启
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Ignores a handler whose number is already in the list.
	 */
	public synchronized void addConnect(DataHandler addHandler) {
		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler adHandler = (DataHandler) connectHandlerList.elementAt(i);
			if (adHandler.getDataHandlerNo() == addHandler.getDataHandlerNo()) {
				return;
			}

		}
		connectHandlerList.addElement(addHandler);
	}

	/**
	 * Stops the first handler with this number but leaves it in the list; the next sweep removes
	 * it.
	 */
	public synchronized boolean checkConnectQueue(int dataHandlerNo) {
		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler cdHandler = (DataHandler) connectHandlerList.elementAt(i);
			if (cdHandler.getDataHandlerNo() == dataHandlerNo) {
				cdHandler.stopConnect();
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		while (true) {
			int size = connectHandlerList.size();
			for (int i = 0; i < size; i++) {
				DataHandler tempHandler = (DataHandler) connectHandlerList.elementAt(i);
				if (tempHandler.isBolNeedTimer()) {
					// Example: a start of 1000 and a span of 60000 give a stop at time 61001, when
					// the elapsed 60001 exceeds the span.
					if (System.currentTimeMillis() - tempHandler.getWorkStartTime() > tempHandler.getSurvTime()) {
						tempHandler.stopConnect();
					}
				}
			}

			for (int i = 0; i < connectHandlerList.size(); i++) {
				DataHandler tempHandler = (DataHandler) connectHandlerList.elementAt(i);
				if (tempHandler.isBolStopWork()) {
					synchronized (this) {
						connectHandlerList.removeElementAt(i--);
					}
				}
			}
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException tempInterruptedException) {
			}
		}
	}

}
