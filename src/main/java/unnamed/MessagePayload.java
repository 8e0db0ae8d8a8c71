/*
 * Holds a message's text and data, with the content type fixed to "application/octet-stream". The
 * context argument is not stored.
 */
package unnamed;

final class MessagePayload
{
  protected String text;
  protected Object data;
  protected String contentType;

  protected MessagePayload(HttpRequestWorker context, String text, Object data)
  {
    this.text = text;
    this.data = data;
    this.contentType = "application/octet-stream";
  }
}
