/*
 * A checked exception that adds an integer status code to the usual message and cause. Only the
 * constructors that take an int set the code; the others leave it at -1. setStatusCode can assign
 * it afterwards.
 */
package app.raldelin.io.net;

public class ResearchException extends Exception {

    private static final long serialVersionUID = 475022994858770424L;
    /**
     * Defaults to -1, so callers can tell apart an exception built without a code.
     */
    private int statusCode = -1;
    private int msgId = -1;

    public ResearchException() {
        super();
    }

    public ResearchException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public ResearchException(Exception cause) {
        super(cause);
    }

    public ResearchException(String msg) {
        super(msg);
    }

    public ResearchException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public ResearchException(String msg, Exception cause) {
        super(msg, cause);
    }

    public ResearchException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public ResearchException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ResearchException(Throwable cause) {
        super(cause);
    }

    /**
     * Return the status code.
     *
     * @return The status code or -1.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Set the status code.
     *
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
