/*
 * Creates non-daemon, minimum-priority threads named by pool number and thread number. The static
 * counter gives each factory instance its own pool number, and the per-instance counter numbers
 * that factory's threads from 1, so the third thread of the second factory is pool-2-thread-3.
 */
package talverix.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

	private static final AtomicInteger poolCounter = new AtomicInteger(1);
	private final AtomicInteger threadCounter = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;

	public NamedThreadFactory() {
		SecurityManager s = System.getSecurityManager();
		// Uses the security manager's thread group when one is installed; otherwise it uses the
		// creating thread's group.
		group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";
	}

	@Override
	public Thread newThread(Runnable r) {
		// A stack size of 0 asks for the platform default.
		Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
		// New threads inherit daemon status from the creating thread, so it is cleared; threads
		// made from a daemon thread then still keep the process alive.
		if (t.isDaemon()) {
			t.setDaemon(false);
		}
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}
}
