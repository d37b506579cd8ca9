/*
 * Runs on the thread LogAction starts and issues one GET to the action's url, with a fresh client
 * per send and LogAction's static timeouts.
 */
package kr.co.lanleno.dmpcontrol.action;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.PhoneInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends the log request; the response body is read only for a non-200 status that carries one, for
 * debug output.
 */
final class LogSendTask
  implements Runnable
{
  private LogAction logAction;

  LogSendTask(LogAction logAction)
  {
    this.logAction = logAction;
  }

  @Override
  public final void run()
  {
    URL logUrl = null;
    try {
      // A malformed url is printed and skipped, so nothing is sent.
      logUrl = new URL(this.logAction.url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    if (logUrl != null) {
      HttpParams params = new BasicHttpParams();
      // Both timeouts default to 0, which HttpClient treats as no limit.
      HttpConnectionParams.setConnectionTimeout(params, LogAction.connectTimeout);
      HttpConnectionParams.setSoTimeout(params, LogAction.socketTimeout);
      HttpProtocolParams.setContentCharset(params, "UTF-8");
      DefaultHttpClient client = new DefaultHttpClient(params);
      HttpGet request;
      try {
        // If the url cannot become a URI, the task returns here without sending anything.
        request = new HttpGet(logUrl.toURI());
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      try {
        HttpResponse response = client.execute(request);
        int statusCode = response.getStatusLine().getStatusCode();
        // A 200 response, or one without a body, logs nothing.
        if (statusCode != 200 && response.getEntity() != null) {
          String resp = LogAction.readStream(response.getEntity().getContent(), "UTF-8");
          PhoneInfo.logDebug("toLog", String.format("Log response[%d]: %s", new Object[] { Integer.valueOf(statusCode), resp }));
        }
      } catch (IllegalStateException e) {
        // request failures are ignored
      }
      catch (IOException e) {
      }
      catch (IllegalArgumentException e) {
      }

      // Releases the client's connections once the request has finished or failed with one of the
      // caught exceptions.
      client.getConnectionManager().shutdown();
    }
  }
}
