/*
 * Pairs a response code with a readable message built from the helper's description of that code;
 * only code 0 counts as success.
 */
package tordalix.app.libs.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). The message is available through
 * {@link #getMessage()}. You can also inquire whether a result is a
 * success or a failure by calling {@link #isSuccess()} and {@link #isFailure()}.
 */
public final class IabResult {
    String message;
    private int response;

    public IabResult(int r, String msg) {
        this.response = r;
        // Null or blank text falls back to the description alone; otherwise the description is
        // appended, e.g. code 0 with "Inventory refresh successful." gives that text plus "
        // (response: ", the description of 0 and ")".
        if (msg == null || msg.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(r);
        } else {
            this.message = msg + " (response: " + IabHelper.getResponseDesc(r) + ")";
        }
    }

    private int getResponse() {
        return this.response;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isSuccess() {
        return this.response == 0;
    }

    public final boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + this.message;
    }
}
