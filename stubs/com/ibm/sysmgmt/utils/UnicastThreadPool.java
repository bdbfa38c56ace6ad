// Stand-in for the host's thread pool that runs one queue element for each address.
package com.ibm.sysmgmt.utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class UnicastThreadPool
{
	private static final Logger logger = Logger.getLogger(UnicastThreadPool.class.getName());
	private static final int THREADS = 4;

	private final String name;
	private final List<String> addresses;
	private final UnicastThreadPoolListener listener;
	private ExecutorService executor = null;
	private int done = 0;
	private boolean cancelled = false;

	public UnicastThreadPool(String name, List<String> addresses, UnicastThreadPoolListener listener)
	{
		this.name = name;
		this.addresses = addresses;
		this.listener = listener;
	}

	/**
	 * @return the work to run for one address
	 */
	public abstract Runnable getQueueElement(String address);

	/**
	 * Queues every address on a few worker threads; an empty list completes at once.
	 */
	public void runThreads()
	{
		executor = Executors.newFixedThreadPool(THREADS, r -> new Thread(r, name));
		if (addresses.isEmpty())
		{
			listener.progressComplete();
		}
		for (String address : addresses)
		{
			executor.execute(() -> run(address));
		}
	}

	/**
	 * @param finishQueued true to let the queued addresses run, false to drop them
	 * @param waitSeconds how long to wait for the threads to end; 0 returns at once
	 */
	public void shutdownThreads(boolean finishQueued, int waitSeconds)
	{
		if (finishQueued)
		{
			executor.shutdown();
		}
		else
		{
			executor.shutdownNow();
		}
		try
		{
			executor.awaitTermination(waitSeconds, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Drops the addresses not yet started and tells the listener, once.
	 */
	public synchronized void cancel()
	{
		if (!cancelled && done < addresses.size())
		{
			cancelled = true;
			listener.cancel();
		}
	}

	private void run(String address)
	{
		synchronized (this)
		{
			if (cancelled)
			{
				return;
			}
		}
		try
		{
			getQueueElement(address).run();
		}
		catch (RuntimeException e)
		{
			logger.log(Level.WARNING, "Discovery of " + address + " failed", e);
		}
		synchronized (this)
		{
			if (cancelled)
			{
				return;
			}
			done++;
			listener.progressUpdate(done * 100 / addresses.size());
			if (done == addresses.size() && !cancelled)
			{
				listener.progressComplete();
			}
		}
	}
}
