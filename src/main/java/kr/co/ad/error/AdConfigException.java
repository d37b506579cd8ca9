package kr.co.ad.error;

/**
 * Checked exception, so callers must catch or declare it.
 */
public final class AdConfigException extends Exception {

	/**
	 * Creates an <code>AdConfigException</code>.
	 */
	public AdConfigException() {
		super();
	}
	
	/**
	 * Creates an <code>AdConfigException</code>.
	 * 
	 * @param message
	 *            the associated message
	 */
	public AdConfigException(final String message) {
		super(message);
	}
	
}
