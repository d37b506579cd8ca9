/*
 * Carries one Key from the RSA loaders to the crypto methods that use it.
 */
package tordalix.app.libs.i;

import java.security.Key;

public class KeyWrapper
{
  private Key key;

  public KeyWrapper(Key paramKey)
  {
    this.key = paramKey;
  }

  public Key getKey()
  {
    return this.key;
  }
}
