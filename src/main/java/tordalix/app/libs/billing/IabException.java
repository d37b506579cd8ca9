/*
 * Checked exception that carries an IabResult, whose message becomes the exception's own message.
 * Every constructor funnels into the private one that stores the result and the optional cause.
 */
package tordalix.app.libs.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it an IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public final class IabException extends Exception {
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception e) {
        this(new IabResult(response, message), e);
    }

    private IabException(IabResult result) {
        this(result, null);
    }

    /**
     * The shorter constructors pass a null cause, so those exceptions have no cause.
     */
    private IabException(IabResult result, Exception e) {
        super(result.message, e);
        this.result = result;
    }

    public final IabResult getResult() {
        return result;
    }
}
