/*
 * Runs queued HTTP requests one at a time on a background thread. onValueChanged adds a request to
 * the shared requests vector and wakes that thread. run takes requests in FIFO order, sends a POST
 * when the body can write itself and a GET otherwise, and lets a readable body consume the
 * response. Registered ResultHandlers get onDismiss before each send and onResult after it, with a
 * null report meaning success. resume starts the thread, pause stops it, and failure reports are
 * kept in a short history.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpWorker implements Lifecycle, RequestSender, Runnable
{

   /**
    * FIFO queue of pending HttpRequest objects; also the monitor that enqueuing callers, pause and
    * the worker thread use for wait and notify.
    */
   private Vector requests;
   private Vector listeners;
   /**
    * Holds failure reports only, because a successful request ends with a null report.
    */
   private Vector history;
   /**
    * Starts false, so requests can be queued before the first resume; once set, run leaves its
    * loop and onValueChanged drops new requests.
    */
   private boolean stopped;
   private boolean registered;
   private Thread thread;

   public HttpWorker()
   {
      this.registered = false;
      this.thread = null;
      this.requests = new Vector();
      this.listeners = new Vector();
      this.history = new Vector();
      VisibilityNotifier screen = LogoAnimationCanvas.instance;
      // Registers with the logo canvas instance only if one exists, and the registered flag keeps
      // this to one addListener call.
      if(null != screen && !this.registered)
      {
         screen.addListener(this);
         this.registered = true;
      }

   }

   public final void resume()
   {
      // Creates a new worker thread only when none exists yet or the previous one was told to
      // stop.
      if(null == this.thread || this.stopped)
      {
         this.stopped = false;
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   public final void pause()
   {
      synchronized(this.requests)
      {
         this.stopped = true;
         // Wakes a thread blocked in requests.wait so it sees stopped and leaves the loop;
         // requests still queued stay in the vector.
         this.requests.notify();
      }
   }

   public final void run()
   {
      while(!this.stopped)
      {
         HttpRequest request = null;
         synchronized(this.requests)
         {
            if(this.requests.size() == 0)
            {
               try
               {
                  this.requests.wait();
               }
               catch (InterruptedException e)
               {
                  ;
               }
            }

            // Checked again after waking, because pause or an interrupt can wake the thread while
            // the queue is still empty.
            if(this.requests.size() > 0)
            {
               request = (HttpRequest)this.requests.elementAt(0);
               this.requests.removeElementAt(0);
            }
         }

         if(request != null)
         {
            SendResult report = new SendResult();
            long startTime = System.currentTimeMillis();

            try
            {
               for(int i = 0; i < this.listeners.size(); ++i)
               {
                  // Listener exceptions are swallowed so one failing handler cannot end the worker
                  // thread or skip the other handlers.
                  try
                  {
                     ((ResultHandler)this.listeners.elementAt(i)).onDismiss();
                  }
                  catch (Exception e)
                  {
                     ;
                  }
               }

               // stage records how far the request got; a successful request clears the report
               report.reason = 3;
               // Stages run 1 opening, 2 writing, 3 status check, 4 reading, 5 closing; the catch
               // blocks use the stage reached to pick the reason.
               report.stage = 1;
               HttpConnection connection = openConnection(request);

               try
               {
                  report.stage = 2;
                  Object body = request.body;
                  if(body instanceof DataWritable)
                  {
                     connection.setRequestMethod("POST");
                     DataOutputStream output = connection.openDataOutputStream();
                     try
                     {
                        // calling marks time spent inside the body's own code, so an IOException
                        // thrown there is not counted as a connection failure.
                        report.calling = true;
                        ((DataWritable)body).writeTo(output);
                        report.calling = false;
                     }
                     finally
                     {
                        output.close();
                     }
                  }
                  else
                  {
                     connection.setRequestMethod("GET");
                  }

                  report.stage = 3;
                  // Any status other than 200 becomes an IOException at stage 3, which the handler
                  // below reports as reason 2.
                  if(connection.getResponseCode() != 200)
                  {
                     throw new IOException((new StringBuffer()).append("Http-Response-Code:").append(String.valueOf(connection.getResponseCode())).toString());
                  }

                  report.stage = 4;
                  body = request.body;
                  if(body instanceof KeyHandler)
                  {
                     DataInputStream input = connection.openDataInputStream();
                     try
                     {
                        report.calling = true;
                        ((KeyHandler)body).readState(input);
                        report.calling = false;
                     }
                     finally
                     {
                        input.close();
                     }
                  }

                  report.stage = 5;
                  connection.close();
                  // Clearing the report is what tells listeners the request succeeded.
                  report = null;
               }
               catch (Exception e)
               {
                  // Closes the connection on any failure after opening, then rethrows to the
                  // handlers below.
                  connection.close();
                  throw e;
               }
            }
            catch (SecurityException e)
            {
               // The exception is stored only when permission was refused while opening, but
               // reason 1 is set at every stage.
               if(1 == report.stage)
               {
                  report.exception = e;
               }

               report.reason = 1;
            }
            catch (IOException e)
            {
               report.exception = e;
               // For example, a timeout while reading in stage 4 outside the body's callback gives
               // reason 2, while an IOException thrown from writeTo keeps reason 3.
               if(!report.calling && 2 <= report.stage && 5 >= report.stage)
               {
                  report.reason = 2;
               }
            }
            catch (Exception e)
            {
               report.exception = e;
            }

            if(null != report)
            {
               report.duration = (int)(System.currentTimeMillis() - startTime);
               // 120000 ms is two minutes, so a connection failure that took at least that long is
               // reported as reason 4 instead of 2.
               if(2 == report.reason && 120000 <= report.duration)
               {
                  report.reason = 4;
               }
            }

            for(int i = 0; i < this.listeners.size(); ++i)
            {
               try
               {
                  ((ResultHandler)this.listeners.elementAt(i)).onResult(request.body, report);
               }
               catch (Exception e)
               {
                  ;
               }
            }

            if(null != report)
            {
               // Dropping one entry only when more than five are held keeps the history at six
               // reports at most.
               if(5 < this.history.size())
               {
                  this.history.removeElementAt(0);
               }

               this.history.addElement(report);
            }
         }
      }
   }

   public final void onValueChanged(String url, Object body)
   {
      synchronized (this.requests)
      {
         if(!this.stopped)
         {
            // Requests that arrive after pause are not queued.
            this.requests.addElement(new HttpRequest(this, url, body));
            this.requests.notify();
         }
      }

   }

   public final void onAdded(ResultHandler listener)
   {
      this.listeners.addElement(listener);
   }

   public final void onRemoved(ResultHandler listener)
   {
      this.listeners.removeElement(listener);
   }

   private static HttpConnection openConnection(HttpRequest request) throws IOException
   {
      // The mode combines Connector.WRITE (2) for a writable body and Connector.READ (1) for a
      // readable one; the final true asks for timeout exceptions.
      HttpConnection connection = (HttpConnection)Connector.open(request.url, (request.body instanceof DataWritable?2:0) | (request.body instanceof KeyHandler?1:0), true);

      try
      {
         // Asks the server to close the connection after this response instead of keeping it
         // alive.
         connection.setRequestProperty("connection", "close");
         if(request.body instanceof DataWritable)
         {
            connection.setRequestProperty("CONTENT-TYPE", request.contentType);
         }

         String msisdn;
         // The identifying headers are sent only when the application properties define msisdn or
         // useragent.
         if(null != (msisdn = AppMidlet.getInstance().getAppProperty("msisdn")))
         {
            connection.setRequestProperty("teldeRa-Msisdn", msisdn);
         }

         String userAgent;
         if(null != (userAgent = AppMidlet.getInstance().getAppProperty("useragent")))
         {
            connection.setRequestProperty("teldeRa-User-Agent", userAgent);
         }

         return connection;
      }
      catch (Exception e)
      {
         // Setup failures close the connection before rethrowing, so the caller gets either a
         // ready connection or an exception.
         connection.close();
         throw e;
      }
   }
}
