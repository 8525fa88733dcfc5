/*
 * Stand-in for the outside JSSE provider's debug logger (com.ibm.jsse2.Debug), which no registry
 * serves. Only the members 082_compat calls. Like the JDK's own SSL debug switch, an option is on
 * when the system property "javax.net.debug" names it (or "all").
 */
package com.ibm.jsse2;

public class Debug {
    private final String prefix;

    private Debug(String prefix) {
        this.prefix = prefix;
    }

    public static Debug getInstance(String option, String prefix) {
        return isOn(option) ? new Debug(prefix) : null;
    }

    public static boolean isOn(String option) {
        String value = System.getProperty("javax.net.debug");
        return value != null && option != null
                && (value.indexOf("all") >= 0 || value.toLowerCase().indexOf(option.toLowerCase()) >= 0);
    }

    public void println(String message) {
        System.err.println(prefix + ": " + message);
    }
}
