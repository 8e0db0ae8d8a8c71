/*
 * Sends queued HTTP requests one at a time on a background thread and reports each outcome to
 * registered handlers. onValueChanged adds a MessagePayload to pendingQueue and wakes the worker.
 * run takes payloads oldest first, opens the connection, and writes a POST body when the payload
 * data can write one (otherwise it uses GET). It then checks for status 200 and lets the data read
 * the response when it can. Before each request every handler gets onDismiss, and after it
 * onResult with the data and either null on success or a SendResult describing the failure;
 * failures also go into a short history. resume and pause start and stop the thread, with
 * pendingQueue serving as both lock and wait/notify signal.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequestWorker implements Lifecycle, RequestSender, Runnable {
    private VisibilityNotifier owner;
    private Thread thread = null;
    private Vector pendingQueue;
    private Vector listeners;
    private boolean stopped;

    private static HttpConnection openConnection(MessagePayload payload) throws IOException {
    	String url = payload.text;
        // Mode is Connector.READ (1) when the data reads a response and WRITE (2) when it writes a
        // body, so a payload doing both opens READ_WRITE (3). The true argument asks for timeout
        // exceptions.
        HttpConnection conn = (HttpConnection) Connector.open(url, (payload.data instanceof KeyHandler ? 1 : 0) | (payload.data instanceof DataWritable ? 2 : 0), true);
        try {
        	// Asks the server not to keep the connection open after the response.
        	conn.setRequestProperty("connection", "close");

            boolean isPostRequest = payload.data instanceof DataWritable;
            if (isPostRequest) {
            	conn.setRequestProperty("CONTENT-TYPE", payload.contentType);
            }

            // Optional application properties become extra headers only when they are set.
            String msisdn = AppMidlet.getInstance().getAppProperty("msisdn");
            if (msisdn != null) {
            	conn.setRequestProperty("teldeRa-Msisdn", msisdn);
            }

            String useragent = AppMidlet.getInstance().getAppProperty("useragent");
            if (useragent != null) {
            	conn.setRequestProperty("teldeRa-User-Agent", useragent);
            }

            return conn;
        } catch (Exception e) {
        	// Closes the connection when header setup fails, then rethrows to the caller.
        	conn.close();
        	throw e;
        }
    }

    public final void resume() {
        // Starts a new thread when none exists yet or after pause; a running worker that has not
        // been stopped is left alone.
        if (this.thread == null || this.stopped) {
            this.stopped = false;
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public final void pause() {
        // Setting stopped under the queue lock and notifying wakes a worker blocked in wait, so it
        // can leave its loop.
        synchronized (this.pendingQueue) {
            this.stopped = true;
            this.pendingQueue.notify();
        }
    }

    public final void run() {
    	while (!stopped) {
    		MessagePayload payload = null;

            // try to get the next payload
            synchronized (pendingQueue) {
                // run() waits only on an empty queue. A wake-up from pause leaves the queue
                // empty, so payload stays null and the loop re-checks stopped.
                if (pendingQueue.size() == 0) {
                    try {
                        pendingQueue.wait();
                    } catch (InterruptedException ie) {
	                }
                }
                // Takes the oldest payload, so requests go out in the order they were queued.
                if (pendingQueue.size() > 0) {
                    payload = (MessagePayload) pendingQueue.elementAt(0);
                    pendingQueue.removeElementAt(0);
                }
            }

        	if (payload != null) {
				// Starts as a failure record and is set to null only after a full success, so a
				// non-null value after the try means the request failed.
				SendResult sendResult = new SendResult();

                // send the request
        		long startTime = System.currentTimeMillis();

        		try {
                    // Each handler hears onDismiss before the request; an exception from one
                    // handler stops neither the others nor the request.
                    for(int i = 0; i < this.listeners.size(); ++i) {
                        try {
                            ((ResultHandler) this.listeners.elementAt(i)).onDismiss();
                        } catch (Exception e) {
                        }
                    }

                    // Reason 3 remains for any failure the catches below leave unclassified. Stage
                    // records how far the request got: 1 opening, 2 sending, 3 awaiting the
                    // status, 4 reading, 5 closing.
                    sendResult.reason = 3;
                    sendResult.stage = 1;
                    HttpConnection connection = openConnection(payload);

                    try {
                        sendResult.stage = 2;

                        if (payload.data instanceof DataWritable) {
                            connection.setRequestMethod("POST");
                            DataOutputStream dataOutput = connection.openDataOutputStream();

                            try {
                                // calling is true only while payload code runs, so failures inside
                                // writeTo or readState can be told apart.
                                sendResult.calling = true;
                                ((DataWritable)payload.data).writeTo(dataOutput);
                                sendResult.calling = false;
                            } finally {
                            	dataOutput.close();
                            }
                        } else {
                            connection.setRequestMethod("GET");
                        }

                        sendResult.stage = 3;
                        // Any status other than 200 becomes an IOException, which is handled below
                        // as a failure after the open step.
                        if (connection.getResponseCode() != 200) {
                            throw new IOException("Http-Response-Code:" + String.valueOf(connection.getResponseCode()));
                        }

                        sendResult.stage = 4;

                        if (payload.data instanceof KeyHandler) {
                            DataInputStream dataInput = connection.openDataInputStream();

                            try {
                                sendResult.calling = true;
                                ((KeyHandler)payload.data).readState(dataInput);
                                sendResult.calling = false;
                            } finally {
                            	dataInput.close();
                            }
                        }

                        sendResult.stage = 5;
                        connection.close();
                        // Null marks success: the broadcast then passes null and nothing is added
                        // to the history.
                        sendResult = null;

                    } catch (Exception e) {
                    	// Closes the opened connection on any later failure, then rethrows to the
                    	// outer handlers.
                    	connection.close();
                        throw e;
                    }
                } catch (SecurityException e) {
                    // The exception is kept as the cause only when it came from opening the
                    // connection; reason becomes 1 either way.
                    if (1 == sendResult.stage) {
                        sendResult.exception = e;
                    }

                    sendResult.reason = 1;
                } catch (IOException e) {
                	sendResult.exception = e;
                    // Reason 2 applies only to IO failures outside payload code in stages 2 to 5.
                    // An IOException from writeTo or readState, or from openConnection at stage 1,
                    // keeps reason 3.
                    if (!sendResult.calling && 2 <= sendResult.stage && 5 >= sendResult.stage) {
                    	sendResult.reason = 2;
                    }
                } catch (Exception e) {
                	sendResult.exception = e;
                }

                if (null != sendResult) {
                	sendResult.duration = (int) (System.currentTimeMillis() - startTime);
                    // For example, a reason-2 failure reported after 130000 ms becomes reason 4.
                    if (2 == sendResult.reason && 120000 <= sendResult.duration) {
                    	sendResult.reason = 4;
                    }
                }

                // broadcast the result
                for (int i = 0; i < this.listeners.size(); ++i) {
                    try {
                        ((ResultHandler) this.listeners.elementAt(i)).onResult(payload.data, sendResult);
                    } catch (Exception e) {
                    }
                }

                // add the result to our history
                if (null != sendResult) {
                    // Keeps at most six records: with six present, the oldest is dropped before
                    // the new one is added.
                    if (5 < history.size()) {
                        history.removeElementAt(0);
                    }
                    history.addElement(sendResult);
                }

            }
        }
    }

    public final void onValueChanged(String text, Object returnContract) {
        synchronized (pendingQueue) {
            // Payloads offered after pause are dropped, not queued.
            if (!stopped) {
	            pendingQueue.addElement(new MessagePayload(this, text, returnContract));
				pendingQueue.notify();
			}
        }
	}

    public final void onAdded(ResultHandler resultHandler) {
        this.listeners.addElement(resultHandler);
	}

    public final void onRemoved(ResultHandler resultHandler) {
        this.listeners.removeElement(resultHandler);
	}

	private Vector history;

	public HttpRequestWorker(VisibilityNotifier notifier) {
		this.pendingQueue = new Vector();
		this.listeners = new Vector();
        this.history = new Vector();
		if (this.owner != null) {
			this.owner.removeListener(this);
		}

		if (notifier != null) {
			// Registers this worker with the notifier when one is given and keeps it as owner.
			notifier.addListener(this);
		}

		this.owner = notifier;
	}
}
