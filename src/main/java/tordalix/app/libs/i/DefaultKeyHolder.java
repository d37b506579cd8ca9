/*
 * Wraps one Key passed to the constructor and returns it unchanged from the overridden SdkInfo
 * getKey method.
 */
package tordalix.app.libs.i;

import java.security.Key;

import tordalix.app.libs.SdkInfo;

public final class DefaultKeyHolder extends SdkInfo
{
  private Key heldKey;

  public DefaultKeyHolder(Key paramKey)
  {
    this.heldKey = paramKey;
  }

	@Override
	public final Key getKey()
	{
		return heldKey;
	}  
}
