package com.melnetor.util;

import java.util.LinkedList;

/**
 * Runs queued tasks one at a time on whichever thread calls run. Tasks are polled under the lock,
 * so they come out in the order they were added.
 */
public class SerialTaskQueue implements Runnable {
	private LinkedList<Runnable> tasks = null;
	private final Object lock = new Object();
	private boolean running = false;
	private Thread worker = null;

	private static SerialTaskQueue instance = null;

	public static SerialTaskQueue getInstance() {
		if (instance == null) {
			instance = new SerialTaskQueue();
		}
		return instance;
	}

	public SerialTaskQueue() {
		tasks = new LinkedList<Runnable>();
	}

	public void stop() {
		finishAndJoin();
	}

	/**
	 * Clears running and wakes a run loop that is blocked in wait, then waits for worker to end if
	 * one is set.
	 */
	private void finishAndJoin() {
		if (running) {
			synchronized (this.lock) {
				running = false;
				this.lock.notify();
			}
		}
		if (worker != null) {
			try {
				worker.join();
				worker = null;
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		// The outer loop keeps going while running is set or tasks remain, so any tasks still
		// queued run before run returns.
		while (running || !tasks.isEmpty()) {
			while (tasks.isEmpty() && running) {
				try {
					synchronized (this.lock) {
						this.lock.wait();
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			Runnable task = null;
			synchronized (this.lock) {
				task = tasks.poll();
			}
			if (task != null) {
				task.run();
			}
		}
	}

}
