/*
 * Runs queued Runnable jobs on a fixed number of worker threads that share one FIFO Vector guarded
 * by the instance's own monitor. enqueueJob appends a job and wakes one worker, and each worker
 * takes jobs from the head and runs them outside the lock. After dispose, enqueueJob throws, while
 * the workers finish what is already queued and then exit.
 */
package com.taltevel.frame.data;

import java.util.Vector;

public class AsyncProcessor {

	private final Vector queue = new Vector();
	private final Object lock = this;

	private boolean disposed = false;

	private class Worker extends Thread {

		public void run() {
			try {
				while (true) {
					Runnable job = null;
					synchronized (lock) {
						// Loops because wait can return with the queue still empty; an interrupt
						// is swallowed and the checks run again.
						while (job == null) {
							if (queue.size() > 0) {
								job = (Runnable) queue.firstElement();
								queue.removeElementAt(0);
							} else {
								if (disposed)
									return;
								try {
									lock.wait();
								} catch (InterruptedException ie) {

								}
							}
						}
					}
					boolean bolProcessComplete = false;
					try {
						job.run();
						bolProcessComplete = true;
					} catch (Throwable t) {
						t.printStackTrace();
					} finally {
						// A failed job's worker hands over to a new worker thread and ends, so the
						// pool keeps its size.
						if (!bolProcessComplete) {
							Worker mWorker = new Worker();
							mWorker.start();
							return;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public AsyncProcessor(int numberOfWorkerThreads) {

		for (int i = 0; i < numberOfWorkerThreads; i++) {
			Thread worker = new Worker();
			worker.start();
		}
	}

	public void dispose() {
		synchronized (lock) {
			disposed = true;
			lock.notifyAll();
		}
	}

	public void enqueueJob(Runnable job) {

		if (job == null)
			throw new IllegalArgumentException("job is null");

		synchronized (lock) {
			if (disposed)
				throw new IllegalStateException("Attempt to add job to disposed AsyncProcessor queue.");

			queue.addElement(job);
			lock.notify();
		}
	}

	/**
	 * Removes only the first queued job with the given number. Every queued job must be a
	 * DataHandler here, or the cast throws.
	 */
	public synchronized boolean asynCancelHandler(int dataHandlerNo) {
		synchronized (this) {
			for (int i = 0; i < this.queue.size(); i++) {
				DataHandler mHandler = (DataHandler) this.queue.elementAt(i);
				if (mHandler.getDataHandlerNo() == dataHandlerNo) {
					this.queue.removeElementAt(i--);
					return true;
				}
			}
			return false;
		}
	}
}
