/*
 * Checks when an update-component action applies. isRequiredFeaturePresent is true when the
 * component's platform part matches the current platform, or the component has none (as in
 * was.jars), and its feature id appears in the installedfeatures property. The multi-platform
 * variant takes its platform from properties/platform.xml under the install root instead of the
 * running JVM.
 */
package com.ibm.ws.pak;

import static com.ibm.ws.pak.PakTestFiles.param;
import static com.ibm.ws.pak.PakTestFiles.parse;
import static com.ibm.ws.pak.PakTestFiles.write;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.componentactions.UpdateComponentMultiPlatform;
import com.ibm.ws.pak.internal.utils.componentactions.UpdateComponentOnPlatform;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComponentActionTest {
    /**
     * Builds one action element from the arguments, lets NIFPlugin.createPlugins instantiate it,
     * and asks the first plugin whether its required feature is present; installroot is added only
     * when it is given.
     */
    private static boolean applies(Class<?> type, String component, String features, String installRoot) throws Exception {
        String xml = "<actions><action class='" + type.getName() + "'>" + param("component", component) + param("featureids", features)
                + (installRoot == null ? "" : param("installroot", installRoot)) + "</action></actions>";
        return ((UpdateComponentOnPlatform) NIFPlugin.createPlugins(parse(xml), "actions/action", null)[0]).isRequiredFeaturePresent();
    }

    /**
     * Gives the platform suffix in the form the component names use: Windows versions collapse to
     * "windows" and amd64 becomes x86_64, so a 64-bit Linux JVM gives "linux.x86_64".
     */
    private static String here() {
        String os = System.getProperty("os.name").toLowerCase();
        String arch = System.getProperty("os.arch");
        return (os.startsWith("windows") ? "windows" : os) + "." + (arch.equals("amd64") ? "x86_64" : arch);
    }

    @Test
    void actionAppliesToThisPlatformWithItsFeatureInstalled() throws Exception {
        // Semicolon-separated list of installed features that the actions check against.
        System.setProperty("installedfeatures", "core;samples");
        assertTrue(applies(UpdateComponentOnPlatform.class, "was.native." + here(), "samples", null));
        assertFalse(applies(UpdateComponentOnPlatform.class, "was.native.zos.s390x", "samples", null));
        assertFalse(applies(UpdateComponentOnPlatform.class, "was.native." + here(), "docs", null));
        assertTrue(applies(UpdateComponentOnPlatform.class, "was.jars", "core", null));
    }

    @Test
    void multiPlatformActionUsesTheInstallationsPlatform(@TempDir File root) throws Exception {
        System.setProperty("installedfeatures", "core");
        write(new File(root, "properties/platform.xml"), "<platform os='aix' arch='ppc64'/>");
        assertTrue(applies(UpdateComponentMultiPlatform.class, "was.native.aix.ppc64", "core", root.getPath()));
        // platform.xml says aix/ppc64, yet "unix" also matches while "linux" does not.
        assertTrue(applies(UpdateComponentMultiPlatform.class, "was.native.unix.ppc64", "core", root.getPath()));
        assertFalse(applies(UpdateComponentMultiPlatform.class, "was.native.linux.ppc64", "core", root.getPath()));
    }
}
