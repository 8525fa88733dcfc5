/*
 * Checks the file helpers of NGIInstallToolkitBridgeImpl: permissions set as 750 read back as 750,
 * the partition of a path is picked from a list of candidate roots, and a root reports free space
 * above zero.
 */
package com.ibm.ws.pak;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.NGIInstallToolkitBridgeImpl;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileIOBridgeTest {
    @TempDir
    File dir;

    @Test
    void setsPermissionsAndFindsPartition() throws Exception {
        // The bridge takes the native library location from the jnilib property, here set to a
        // path inside the temp dir.
        System.setProperty("jnilib", new File(dir, "libNativeFile.so").getPath());
        NGIInstallToolkitBridgeImpl bridge = new NGIInstallToolkitBridgeImpl(new Properties());
        File file = new File(dir, "f");
        file.createNewFile();
        bridge.setPermissions(file.getPath(), 750);
        assertEquals(750, bridge.getPermissions(file.getPath()));
        String root = File.listRoots()[0].getPath();
        // Only the filesystem root contains the file. The other candidate is the file's path plus
        // "x", which is not a parent of the file.
        assertEquals(root, bridge.getPartitionName(file.getPath(), new String[] { root, file.getPath() + "x" }));
        assertTrue(bridge.getPartitionFreeSpace(root) > 0);
    }
}
