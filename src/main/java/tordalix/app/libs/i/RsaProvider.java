/*
 * Lazily creates one shared RsaOperations, registering Bouncy Castle first. It also lazily parses
 * one key from a raw resource whose ID comes from the application's settings. loadCachedKey
 * depends on getRsaOperations for the parser and on readRawResource for the PEM text, and keeps
 * the result in a static field.
 */
package tordalix.app.libs.i;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tordalix.app.libs.HandaApplication;

public final class RsaProvider
{
  private static RsaOperations rsaOperations = null;
  private static KeyWrapper cachedKey = null;

	public static KeyWrapper loadCachedKey( Context paramContext )
	{
		// Any failure is swallowed and leaves cachedKey null, including an application context
		// that is not a HandaApplication, so the next call tries again.
		if ( cachedKey == null)
		{
			try
			{
				cachedKey = getRsaOperations().parseKey(readRawResource(paramContext, ((HandaApplication) paramContext.getApplicationContext()).getSettings().getKeyResId()));
			}
			catch (Exception localException)
			{
			}
		}

		return cachedKey;
	}
	
  public static RsaOperations getRsaOperations()
  {
    // The provider is added only while creating the first instance, and it stays registered for
    // the process.
    if (rsaOperations == null)
    {
      // Bouncy Castle is needed for PEM parsing and the "BC" key generator
      Security.addProvider(new BouncyCastleProvider());
      rsaOperations = new RsaOperations();
    }
    return rsaOperations;
  }
	
  private static String readRawResource(Context paramContext, int paramInt)
  {
    try
    {
      InputStream localInputStream = paramContext.getResources().openRawResource(paramInt);
      if (localInputStream != null)
      {
        InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
        BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
        StringBuilder localStringBuilder = new StringBuilder("");
        while (true)
        {
          String line = localBufferedReader.readLine();
          if (line == null)
          {
            String text = localStringBuilder.toString();
            localInputStream.close();
            return text;
          }
          // Each line gets a trailing newline, so a resource holding lines "A" and "B" with no
          // final newline comes back as "A\nB\n".
          localStringBuilder.append(line + "\n");
        }
      }   
      
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }

    // Returned when openRawResource yields null or any read fails, after the stack trace has been
    // printed.
    return "";
  }
}
