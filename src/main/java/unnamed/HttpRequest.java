/*
 * Holds one outgoing request's URL and body object, with the content type preset to a generic
 * binary type.
 */
package unnamed;

final class HttpRequest {
   protected String url;
   protected Object body;
   protected String contentType;

   protected HttpRequest(HttpWorker worker, String url, Object body) {
      this.url = url;
      this.body = body;
      this.contentType = "application/octet-stream";
   }
}
