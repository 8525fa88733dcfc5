/*
 * Keeps a list of concrete os/ws/arch triples and answers whether a requested configuration
 * matches one of them. A null or empty component in the request acts as the wildcard "*". Triples
 * are added one at a time or through setDefault, which appends a fixed set without clearing first.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SupportedPlatforms {

    private static final String WILD_CARD = "*"; //$NON-NLS-1$

    /**
     * Starts empty; every entry has passed add's checks, so it holds no null, empty or wildcard
     * component.
     */
    private List supportedPlatforms = new ArrayList();

    private class Platform {
        String os;
        String ws;
        String arch;

        public Platform(String os, String ws, String arch) {
            this.os = os;
            this.ws = ws;
            this.arch = arch;
        }

        public String toString() {
            return "os=" + os + " ws=" + ws + " arch=" + arch; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * Each component that is not a wildcard must equal, case-sensitively, the same component of
     * one single entry. For example, ("linux", null, "ppc") matches the default linux/gtk/ppc
     * entry. With an empty list, only an all-wildcard request is supported; with a non-empty list,
     * an all-wildcard request matches the first entry.
     */
    public boolean isSupported(String os, String ws, String arch) {
        boolean isSupported = false;
        if (os == null || os.length() == 0) {
            os = WILD_CARD;
        }
        if (ws == null || ws.length() == 0) {
            ws = WILD_CARD;
        }
        if (arch == null || arch.length() == 0) {
            arch = WILD_CARD;
        }

        if (supportedPlatforms.size() == 0 && os.equals(WILD_CARD) && ws.equals(WILD_CARD)
            && arch.equals(WILD_CARD)) {
            isSupported = true;
        } else {
            // must match all not '*' config components
            Iterator iterator = supportedPlatforms.iterator();
            while (iterator.hasNext()) {
                Platform platform = (Platform) iterator.next();
                if (os.equals(WILD_CARD) || os.equals(platform.os)) {
                    if (ws.equals(WILD_CARD) || ws.equals(platform.ws)) {
                        if (arch.equals(WILD_CARD) || arch.equals(platform.arch)) {
                            isSupported = true;
                            break;
                        }
                    }
                }
            }
        }
        return isSupported;
    }

    /**
     * Appends to the current list; calling it twice adds duplicates, which does not change the
     * results.
     */
    public void setDefault() {
        add("win32", "win32", "x86"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("linux", "gtk", "x86"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("linux", "gtk", "ppc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("solaris", "gtk", "sparc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("solaris", "gtk", "x86"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
        add("aix", "motif", "ppc"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("hpux", "motif", "ia64_32"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        add("hpux", "motif", "PA_RISC"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Rejects null, empty and "*" components, so a stored entry can never act as a wildcard.
     */
    public void add(String os, String ws, String arch) {
        if (os == null || ws == null || arch == null) {
            throw new IllegalArgumentException();
        }
        if (os.length() == 0 || ws.length() == 0 || arch.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (os.equals(WILD_CARD) || ws.equals(WILD_CARD) || arch.equals(WILD_CARD)) {
            throw new IllegalArgumentException();
        }
        supportedPlatforms.add(new Platform(os, ws, arch));
    }

    /**
     * After clearing, only a request with all three components wildcarded is supported.
     */
    public void clear() {
        supportedPlatforms.clear();
    }
}
