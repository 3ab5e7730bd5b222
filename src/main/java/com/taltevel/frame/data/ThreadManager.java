package com.taltevel.frame.data;

/**
 * Hands queued DataHandlers to the worker pool. A handler is cancelled here only while it still
 * waits in the pool's queue; one a worker has taken runs to its end.
 */
public class ThreadManager {

	/**
	 * At most four handlers run at once, and later ones wait in the queue.
	 */
	private static final int WORKER_COUNT = 4;

	private AsyncProcessor asyncProcessor = new AsyncProcessor(WORKER_COUNT);

	public void netProcess(DataHandler handler) {
		asyncProcessor.enqueueJob(handler);
	}

	public boolean workerCancelHandler(int handlerNo) {
		return asyncProcessor.asynCancelHandler(handlerNo);
	}
}
