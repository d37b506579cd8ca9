/*
 * Fetches one ad over HTTP for a slot and turns the reply into an AdElement. requestAd builds a
 * GET query from the slot, device model, free flag and device id, and sends it with connect and
 * read timeouts. It reads the body in the charset the server declares and passes it to
 * AdElement.create. Every failure returns null, and every failure except one inside create records
 * an error code for the slot through AdErrorStatus.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class AdRequester
{
  private static final String TAG = "SampleDMPAdRequester";
  /** Delivery server used when the view names none; a setting, pointed at the stand-in on this machine. */
  public static String DEFAULT_URL = "http://127.0.0.1:18080/cd/cdNavi/retrieveAdnPortal.dmd";
  private static final String PROTOCOL_VERSION = "3.0";
  private static final String ENCODING = "UTF-8";
  /**
   * Both timeouts are in milliseconds, as HttpConnectionParams expects, so each is 10 seconds.
   */
  private static int connectTimeout = 10000;
  private static int soTimeout = 10000;
  
  /**
   * Builds the same ordered keys that requestAd assembles: var04 is always sent empty and var07
   * carries TRUE or FALSE.
   */
  private static String buildParams(Context context, String slotId, boolean free, String deviceId)
  {
    StringBuilder query = new StringBuilder();
    PhoneInfo.getCarrier(context);
    String model = PhoneInfo.getModel();
    appendParam(query, "var01", "3.0");
    appendParam(query, "var02", slotId);
    appendParam(query, "var04", "");
    appendParam(query, "var05", TextUtils.isEmpty(model) ? "" : model);
    appendParam(query, "var07", free ? "TRUE" : "FALSE");
    appendParam(query, "var08", "Android");
    appendParam(query, "var09", deviceId);
    return query.toString();
  }
  
  /**
   * Joins lines without separators because readLine drops terminators, so a body "a\nb" comes back
   * as "ab". An unsupported encoding falls back to the platform default, a read error keeps
   * whatever was read so far, and the stream is closed before returning.
   */
  private static String readStream(InputStream stream, String encoding)
  {
    InputStreamReader reader;
    try
    {
      reader = new InputStreamReader(stream, encoding);
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      reader = new InputStreamReader(stream);
    }
    BufferedReader in = new BufferedReader(reader);
    StringBuilder data = new StringBuilder();
    try
    {
      String line;
      while ((line = in.readLine()) != null) {
        data.append(line);
      }
    }
    catch (IOException localIOException) {}
    try
    {
      stream.close();
    }
    catch (IOException localIOException1) {}
    return data.toString();
  }
  
  /**
   * Takes the charset parameter of the first Content-Type element; "text/html; charset=ISO-8859-1"
   * gives "ISO-8859-1". Returns null when the entity, header or parameter is missing, and
   * requestAd then uses UTF-8.
   */
  private static String getCharset(HttpEntity entity) throws ParseException
  {
    if (entity == null) {
      return null;
    }
    String charset = null;
    if (entity.getContentType() != null)
    {
      HeaderElement[] values = entity.getContentType().getElements();
      if (values.length > 0)
      {
        NameValuePair param = values[0].getParameterByName("charset");
        if (param != null) {
          charset = param.getValue();
        }
      }
    }
    return charset;
  }
  
  public static AdElement requestAd(Context context, String url, String slotId, boolean free, String deviceId)
  {
    AdElement adElem = null;
    BasicHttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
    HttpConnectionParams.setSoTimeout(params, soTimeout);
    DefaultHttpClient client = new DefaultHttpClient(params);
    // The bare url, without the query, is what create later receives.
    if (TextUtils.isEmpty(url)) {
      url = DEFAULT_URL;
    }
    StringBuilder query = new StringBuilder();
    PhoneInfo.getCarrier(context);
    String model = PhoneInfo.getModel();
    appendParam(query, "var01", "3.0");
    appendParam(query, "var02", slotId);
    appendParam(query, "var04", "");
    appendParam(query, "var05", TextUtils.isEmpty(model) ? "" : model);
    appendParam(query, "var07", free ? "TRUE" : "FALSE");
    appendParam(query, "var08", "Android");
    appendParam(query, "var09", deviceId);
    // appendParam starts every pair with "&", so the request reads url?&var01=3.0&var02=<slot>&...
    // in that key order.
    String url_temp = String.format("%s?%s", new Object[] { url, query.toString() });
    PhoneInfo.logDebug("SampleDMPAdRequester", "deliveryURL: " + url_temp);
    HttpGet request = new HttpGet(url_temp);
    
    String content = "";
    try
    {
      HttpResponse response = client.execute(request);
      int code = response.getStatusLine().getStatusCode();
      String charset = getCharset(response.getEntity());
      if (TextUtils.isEmpty(charset)) {
        charset = "UTF-8";
      }
      // Non-200 server codes are mapped to ad error codes.
      switch (code)
      {
      case 200: 
        InputStream stream = response.getEntity().getContent();
        int length = (int)response.getEntity().getContentLength();
        content = readStream(stream, charset);
        // A body containing "<html>" is treated as an error page and recorded as code 1.
        if (content.indexOf("<html>") >= 0)
        {
          AdErrorStatus.getInstance(slotId).setErrorCode(1);
          return adElem;
        }
        // getContentLength is -1 when the length is unknown, so this rejects only an entity
        // declared as empty, and sets no error code.
        if (length == 0)
        {
          PhoneInfo.logError("SampleDMPAdRequester", "The HTTP response is too long.");
          return adElem;
        }
        break;
      case 300: 
        AdErrorStatus.getInstance(slotId).setErrorCode(1);
        return adElem;
      case 310: 
        AdErrorStatus.getInstance(slotId).setErrorCode(4);
        return adElem;
      case 320: 
        AdErrorStatus.getInstance(slotId).setErrorCode(10);
        return adElem;
      case 330: 
        AdErrorStatus.getInstance(slotId).setErrorCode(11);
        return adElem;
      default: 
        // Any other status records 8 and leaves the switch with an empty body, which records 8
        // again below and returns null.
        AdErrorStatus.getInstance(slotId).setErrorCode(8);
      }
    }
    catch (ClientProtocolException e1)
    {
      // All three transport failures record code 5 and return null.
      PhoneInfo.logException("SampleDMPAdRequester", "Http protocol error occured.", e1);
      AdErrorStatus.getInstance(slotId).setErrorCode(5);
      return adElem;
    }
    catch (IllegalStateException e)
    {
      PhoneInfo.logException("SampleDMPAdRequester", "Could not get a HTTP response from the server.", e);
      AdErrorStatus.getInstance(slotId).setErrorCode(5);
      return adElem;
    }
    catch (IOException e)
    {
      PhoneInfo.logException("SampleDMPAdRequester", "Could not establish a HTTP connection to the server or could not get a response properly from the server.", e);
      AdErrorStatus.getInstance(slotId).setErrorCode(5);
      return adElem;
    }
    // Reached only after a 200 reply or an unlisted status. A failure inside create is logged and
    // yields null without recording an error code.
    client.getConnectionManager().shutdown();
    if ((content != null) && (content.length() > 0)) {
      try
      {
        adElem = AdElement.create(slotId, url, free, content);
      }
      catch (Exception e1)
      {
        adElem = null;
        PhoneInfo.logException("SampleDMPAdRequester", "createAdElem Error", e1);
      }
    } else {
      AdErrorStatus.getInstance(slotId).setErrorCode(8);
    }
    return adElem;
  }
  
  /**
   * A null or empty value still sends the key as "key=". Encoding exceptions are printed and not
   * rethrown, so the caller always continues.
   */
  private static void appendParam(StringBuilder query, String key, String value)
  {
    try
    {
      if (TextUtils.isEmpty(value)) {
        query.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=");
      } else {
        query.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
      }
    }
    catch (UnsupportedEncodingException exception)
    {
      exception.printStackTrace();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
