/*
 * Mutable record of a message send's outcome, with stage starting at -1. toString prints each
 * field as a "name:value" line and shows a missing exception as "null".
 */
package unnamed;

public final class SendResult
{
  public int stage;
  public int reason;
  public Exception exception;
  public int duration;
  public boolean calling;

  public SendResult()
  {
    this.stage = -1;
  }

  public final String toString()
  {
    return new StringBuffer().append("stage:").append(String.valueOf(this.stage)).append("\n").append("reason:").append(String.valueOf(this.reason)).append("\n").append("duration:").append(String.valueOf(this.duration)).append("\n").append("calling:").append(String.valueOf(this.calling)).append("\n").append("exception:").append(null != this.exception ? this.exception.toString() : "null").toString();
  }
}
