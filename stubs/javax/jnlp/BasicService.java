/*
 * Stand-in for the Java Web Start (JNLP) API, which no registry serves and Java 17 no longer has.
 * Only the members that 022_appfinder calls.
 */
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    URL getCodeBase();
}
