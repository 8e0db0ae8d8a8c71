package unnamed;

import java.util.Vector;

/**
 *
 * A TaskQueueThread is a thread which will process tasks by queue.
 * 
 */
 
public final class TaskQueueThread extends Thread
{
    /**
     * The queue is created on the first enqueue; null means nothing was ever queued.
     */
    private Vector tasks; // tasks
    private volatile boolean stopped; // stopped

    /**
     * takeTask() - atomically gets a single task from the task queue.
     */
    private synchronized Action takeTask() {
	if ( null == tasks || 0 == tasks.size() ) return null;
	
	Action t = (Action) tasks.firstElement();
	
	tasks.removeElement(t);
	
	return t;
    }

    /**
     * run() - our beloved loop.
     * This does the processing, using "synchronized"
     * to get the next task from the Queue, and then
     * the task executes.
     */
    public final void run() {
	while (!stopped) {
	    Action t;
	    
	    // wait for tasks
	    synchronized ( this ) {
		// The loop waits only on an empty queue. Interrupts are ignored and the loop rechecks.
		if ( null == tasks || tasks.isEmpty() ) {
		    try {
			wait();
		    }
		    catch ( Exception e ) {
		    }
		}
	    }
	    
	    // take task from queue
	    synchronized ( this ) {
		t = takeTask();
	    }
	    if ( null == t ) continue;

	    // let task execute, without the lock, so enqueue and shutdown need not wait for it
	    t.perform();
	}
    }

    /**
     * start()
     *
     * overridden method; runs this thread's loop in a new Thread.
     */
    public final synchronized void start() {
	(new Thread(this)).start();
    }

    /**
     * shutdown() - will cause the loop to shutdown.
     *
     * There is no persistence of the queue when this
     * method is called, hence it should not be called
     * unless some emergency shutdown is required.
     */
    public final synchronized void shutdown() {
	stopped = true;
	if ( null != tasks ) {
	    tasks.removeAllElements();
	}
	// This wakes the waiting loop so it sees stopped and exits.
	notify();
    }

    /**
     * enqueue - enqueues a task to the back of the queue.
     */
    public final synchronized void enqueue(Action task) {
	if ( null == tasks ) {
	    tasks = new Vector();
	}
	
	// A task already queued, compared by equals, is not added twice.
	if ( tasks.contains(task) ) return;
	
	tasks.addElement( task );
	notify();
    }
   
}
