/*
 * Stand-in for the Java Web Start (JNLP) API, which no registry serves and Java 17 no longer has.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnavailableServiceException(String message) {
        super(message);
    }
}
