/*
 * Exercises TaskQueueThread with Count tasks, which are equal when their keys match and each add
 * one to runs. The tests cover an equal task queued twice before start, tasks enqueued after
 * shutdown, and a running task that joins a thread which enqueues.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaskQueueThreadTest {

	/**
	 * runs is read and written only under this test's monitor, since tasks run on the queue's
	 * thread.
	 */
	private int runs;

	/** Tasks with the same key are equal. */
	private final class Count extends Action {
		private final String key;

		Count(String key) {
			this.key = key;
		}

		public boolean equals(Object o) {
			return o instanceof Count && ((Count) o).key.equals(key);
		}

		public void perform() {
			synchronized (TaskQueueThreadTest.this) {
				runs++;
			}
		}
	}

	private synchronized int runs() {
		return runs;
	}

	/**
	 * Polls for up to 5 s, then waits 100 ms longer so an extra, unwanted run would also be
	 * counted before the assertion.
	 */
	private void awaitRuns(int n) {
		long end = System.currentTimeMillis() + 5000;
		while (runs() < n && System.currentTimeMillis() < end) {
			Emu.pause(10);
		}
		Emu.pause(100);
	}

	@Test
	public void anEqualTaskStillQueuedIsNotQueuedTwice() {
		TaskQueueThread queue = new TaskQueueThread();
		queue.enqueue(new Count("a"));
		// The second "a" equals the one still queued, so "a" and "b" make 2 runs, not 3.
		queue.enqueue(new Count("a"));
		queue.enqueue(new Count("b"));
		queue.start();
		awaitRuns(2);
		assertEquals(2, runs());
		queue.shutdown();
	}

	@Test
	public void afterShutdownTheLoopRunsNoMoreTasks() {
		TaskQueueThread queue = new TaskQueueThread();
		queue.start();
		queue.enqueue(new Count("a"));
		awaitRuns(1);
		queue.shutdown();
		Emu.pause(100);
		// A task enqueued after shutdown is never performed, and the count stays at 1.
		queue.enqueue(new Count("b"));
		Emu.pause(200);
		assertEquals(1, runs());
	}

	@Test
	public void aRunningTaskMayWaitForAThreadThatEnqueues() {
		final TaskQueueThread queue = new TaskQueueThread();
		final boolean[] joined = new boolean[1];
		queue.start();
		queue.enqueue(new Action() {
			public void perform() {
				Thread other = new Thread() {
					public void run() {
						queue.enqueue(new Count("b"));
					}
				};
				other.start();
				try {
					// The join waits up to 1 s, and joined is true only if the other thread's
					// enqueue returned while this task was still running.
					other.join(1000);
				} catch (InterruptedException e) {
				}
				joined[0] = !other.isAlive();
			}
		});
		// The one awaited run is Count "b", run after this action returns.
		awaitRuns(1);
		assertTrue(joined[0]);
		queue.shutdown();
	}
}
