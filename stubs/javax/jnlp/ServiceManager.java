/*
 * Stand-in for the Java Web Start (JNLP) API, which no registry serves and Java 17 no longer has.
 * No Web Start client runs this program, so no service is ever available: lookup refuses,
 * as the real API does outside Java Web Start.
 */
package javax.jnlp;

public final class ServiceManager {
    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("Not running under Java Web Start: " + name);
    }
}
