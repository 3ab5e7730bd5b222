package com.artifex.mupdflib;

import java.util.concurrent.Executor;

/**
 * Every task gets its own new thread. Nothing is reused or bounded.
 */
class ThreadPerTaskExecutor2 implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
