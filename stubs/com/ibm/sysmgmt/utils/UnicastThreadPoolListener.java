// Stand-in for the host's listener to a UnicastThreadPool's progress.
package com.ibm.sysmgmt.utils;

public interface UnicastThreadPoolListener
{
	void progressUpdate(int percentageComplete);

	void progressComplete();

	void cancel();
}
