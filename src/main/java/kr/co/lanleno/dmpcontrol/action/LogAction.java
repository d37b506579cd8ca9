/*
 * Reports an event by requesting a url in the background. onAction starts a thread running
 * LogSendTask, which reads url and the shared timeouts, and readStream turns an error response
 * into text for the debug log.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import kr.co.lanleno.dmpcontrol.PhoneInfo;

public final class LogAction extends BaseAction
{
  private static String TAG = "toLog";
  static int connectTimeout = 0;
  static int socketTimeout = 0;
  private static final String CHARSET = "UTF-8";
  String url;

  public LogAction(String actionUrl)
  {
    // A log action has no content, so getContent returns null here.
    super(null);
    this.url = actionUrl;
  }

  /**
   * Falls back to the platform charset if the encoding is unknown; lines are joined without
   * separators, a read error keeps what was read so far, and the stream is then closed.
   */
  static String readStream(InputStream in, String encoding)
  {
    InputStreamReader isr;
    try {
      isr = new InputStreamReader(in, encoding);
    }
    catch (UnsupportedEncodingException e) {
      isr = new InputStreamReader(in);
    }

    BufferedReader reader = new BufferedReader(isr);
    StringBuilder sb = new StringBuilder();
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try
    {
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  @Override
  public final void onAction(View v)
  {
    if (!TextUtils.isEmpty(this.url)) {
      PhoneInfo.logDebug(TAG, String.format("Log url: %s", new Object[] { this.url }));
      new Thread(new LogSendTask(this)).start();
    }
  }
}
