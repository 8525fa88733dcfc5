/*
 * Checks NIFRegistryPlugin over a registry file at .ibm/.nif/.nifregistry under a temp user.home.
 * It records installed packages and the current product's offering for each install location,
 * reads them back, sets aside a corrupt file, and rejects a second exclusive server offering at
 * one location. The plugin is cached statically, so setUp resets it. The current product is the
 * ProductPlugin that selectProduct installs.
 */
package com.ibm.ws.pak;

import static com.ibm.ws.pak.PakTestFiles.param;
import static com.ibm.ws.pak.PakTestFiles.parse;
import static com.ibm.ws.pak.PakTestFiles.write;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPAKEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegistryTest {
    @TempDir
    File dir;
    /**
     * The registry file, which tests overwrite or read back directly.
     */
    File registry;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("metadatadirectory", dir.getPath());
        // Marks the process as an install; the last test clears the property to check the plugin
        // is still found without it.
        System.setProperty("com.ibm.was.process.type", "install");
        // Redirecting user.home puts the registry in the temp dir instead of the real home
        // directory.
        System.setProperty("user.home", dir.getPath());
        // an existing registry under user.home is used even when running as root
        registry = write(new File(dir, ".ibm/.nif/.nifregistry"), "<nifregistry/>");
        // Registers one registry plugin whose registryname matches the file written above.
        write(new File(dir, "framework/nifregistry.xml"), "<nifregistry-plugins><nifregistry class='"
                + NIFRegistryPlugin.class.getName() + "'>" + param("registryname", ".nifregistry") + "</nifregistry></nifregistry-plugins>");
        // Drops any plugin cached by an earlier test, so this test's files are the ones read.
        NIFRegistryPlugin.resetNIFRegistryPlugin();
    }

    /**
     * Makes a product plugin for the given offering, install root and version 6.1 the current
     * product, and writes the matching properties/<offering>.product file at that root.
     */
    private void selectProduct(String offering, File installRoot) throws Exception {
        ProductPlugin.setCurrentProductPlugin((ProductPlugin) NIFPlugin.createPlugins(parse("<p><product class='" + ProductPlugin.class.getName() + "'>"
                + param("offering", offering) + param("installroot", installRoot.getPath()) + param("version", "6.1")
                + "</product></p>"), "p/product", null)[0]);
        write(new File(installRoot, "properties/" + offering + ".product"), "version=6.1\n");
    }

    @Test
    void recordsPackageAndProductAndReadsThemBack() throws Exception {
        File root = new File(dir, "root");
        selectProduct("BASE", root);
        NIFRegistryPlugin plugin = NIFRegistryPlugin.getNIFRegistryPlugin(null);
        // Records pak1 with the URI of its pak file; the following call records the current
        // offering as an install.
        plugin.processThisPAKRegistryEntry("pak1", new File(dir, "pak1.pak").toURI().toString(), false);
        plugin.processCurrentOfferingRegistryEntry("install");

        NIFRegistryPlugin.resetNIFRegistryPlugin();
        NIFRegistryPAKEntry[] paks = plugin.getInstalledPAKArrayByPAKName("pak1");
        assertEquals(1, paks.length);
        assertEquals("BASE", paks[0].getOffering());
        assertArrayEquals(new String[] { "pak1" }, plugin.getPAKNameArrayByOffering("BASE"));
        // Looks up the offering recorded at the install root's URI and gets the 6.1 that
        // selectProduct set.
        assertEquals("6.1", plugin.getVersionByOfferingLocationURIAndOffering("BASE", root.toURI()));
        // The registry file on disk now holds a pak element.
        assertTrue(new String(Files.readAllBytes(registry.toPath())).contains("<pak "));
    }

    @Test
    void corruptRegistryIsSetAsideAndAnEmptyOneUsed() throws Exception {
        // Truncated XML that cannot be parsed.
        write(registry, "<nifregistry><pak");
        assertEquals(0, NIFRegistryPlugin.getNIFRegistryPlugin(null).getInstalledPAKs().length);
        // The unreadable file is kept beside the registry with a .corrupted suffix.
        assertTrue(new File(registry.getPath() + ".corrupted").exists());
    }

    @Test
    void upgradeAtLocationWithoutRegisteredProductAddsTheCurrentOne() throws Exception {
        File root = new File(dir, "root");
        selectProduct("ND", root);
        NIFRegistryPlugin plugin = NIFRegistryPlugin.getNIFRegistryPlugin(null);
        // An upgrade at a location with no registered offering adds the current one instead of
        // failing.
        plugin.processCurrentOfferingRegistryEntry("upgrade");
        assertArrayEquals(new String[] { "ND" }, plugin.getOfferingArrayByOfferingLocationURI(root.toURI()));
    }

    @Test
    void secondExclusiveServerAtOneLocationIsRejectedAndPurged() throws Exception {
        File root = new File(dir, "root");
        selectProduct("ND", root);
        NIFRegistryPlugin plugin = NIFRegistryPlugin.getNIFRegistryPlugin(null);
        plugin.processCurrentOfferingRegistryEntry("install");
        // EXPRESS is installed at the same root where ND is already recorded.
        selectProduct("EXPRESS", root);
        assertThrows(NIFException.class, () -> plugin.processCurrentOfferingRegistryEntry("install"));
        // The rejected install leaves only ND recorded at that location.
        assertArrayEquals(new String[] { "ND" }, plugin.getOfferingArrayByOfferingLocationURI(root.toURI()));
    }

    @Test
    void pluginIsFoundWhenNoProcessTypeIsSet() throws Exception {
        // With no process type set, the plugin must still be found, and it starts with an empty
        // registry.
        System.clearProperty("com.ibm.was.process.type");
        assertEquals(0, NIFRegistryPlugin.getNIFRegistryPlugin(null).getInstalledPAKs().length);
    }
}
