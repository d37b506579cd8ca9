package kr.co.ad.error;

/**
 * Checked exception, so callers must catch or declare it.
 */
public final class AdException extends Exception {

	/**
	 * Creates an <code>AdException</code>.
	 */
	public AdException() {
		super();
	}
	
	/**
	 * Creates an <code>AdException</code>.
	 * 
	 * @param message
	 *            the associated message
	 */
	public AdException(final String message) {
		super(message);
	}
}
