/*
 * Collects one operation's outcome (stage, reason code, duration, a calling flag and any
 * exception) and prints them as newline-separated key:value lines.
 */
package unnamed;

public final class StatusReport {
   /**
    * -1 until a stage is assigned.
    */
   public int stage = -1;
   public int reason;
   public Exception exception;
   public int duration;
   public boolean calling;

   public final String toString() {
      StringBuffer text;
      (text = new StringBuffer()).append("stage:").append(String.valueOf(this.stage)).append("\n");
      text.append("reason:").append(String.valueOf(this.reason)).append("\n");
      text.append("duration:").append(String.valueOf(this.duration)).append("\n");
      text.append("calling:").append(String.valueOf(this.calling)).append("\n");
      text.append("exception:");
      // A missing exception prints as "null".
      text.append(null != this.exception?this.exception.toString():"null");
      return text.toString();
   }
}
