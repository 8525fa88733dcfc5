/*
 * Drives failure recovery over a metadata directory built in a temp dir. The backup repository
 * holds NIFStack.xml with packages pak1 and pak2, updatestatus.xml in which pak2's install stage
 * failed, and pak2.pak. FailureRecoveryPlugin finds the latest failed package and what to clean. A
 * CleaningPackagesPlugin then runs a stack cleaner and a file mover as child plugins, and
 * resetMetaData clears the failure. Each plugin reads its configuration from XML under framework/,
 * written just before the plugin is created.
 */
package com.ibm.ws.pak;

import static com.ibm.ws.pak.PakTestFiles.param;
import static com.ibm.ws.pak.PakTestFiles.write;
import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ws.pak.internal.install.failurerecovery.CleaningPackagesPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.CleaningStackPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.MovingFilesPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry;
import com.ibm.ws.pak.internal.utils.macroresolvers.ComparingVersionsMacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FailureRecoveryTest {
    /**
     * JUnit makes a fresh directory for each test, so every test starts from the same files.
     */
    @TempDir
    File dir;
    File backup;
    File pak2;

    @BeforeEach
    void setUp() throws Exception {
        // Pointing both directories at the temp dir lets whichever one a plugin reads find the
        // framework files and cleaners.xml written there.
        System.setProperty("metadatadirectory", dir.getPath());
        System.setProperty("currentappdirectory", dir.getPath());
        backup = new File(dir, "backup");
        pak2 = write(new File(backup, "pak2.pak"), "pak2");
        // pak1 records dependson base:6.1+ and info "Fix 1"; the macro check at the end of
        // recoversFromFailedInstall depends on both.
        write(new File(backup, "NIFStack.xml"), "<nifstack><package name='pak1' info='Fix 1' dependson='base:6.1+'/><package name='pak2'/></nifstack>");
        // pak2 is marked modified and names itself, by maintenance name and by the URI of
        // pak2.pak, as what to clean when its failed install is recovered.
        write(new File(backup, "updatestatus.xml"), "<updatestatus><package name='pak1'><stage name='install' status='done'/></package>"
                + "<package name='pak2' modified='true' MaintenanceNamesOfPackagesToBeCleaned='pak2' URIsOfPackagesToBeCleaned='" + pak2.toURI()
                + "'><stage name='copy' status='done'/><stage name='install' status='failed'/></package></updatestatus>");
        write(new File(dir, "framework/macroresolvers.xml"), "<macroresolvers><macroresolver class='" + ComparingVersionsMacroResolver.class.getName()
                + "'/><macroresolver class='" + NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver.class.getName() + "'/></macroresolvers>");
        // Resolved macros are cached statically across tests, so the cache is dropped after
        // macroresolvers.xml is rewritten.
        MacroResolver.cleanCachedMacros();
    }

    /**
     * Writes a configuration with one failure-recovery plugin, switched on or off by enabled and
     * backing up to the backup directory, then loads it.
     */
    private FailureRecoveryPlugin recoveryPlugin(String enabled) throws Exception {
        write(new File(dir, "framework/failurerecovery.xml"), "<failure-recovery-plugins><failure-recovery class='" + FailureRecoveryPlugin.class.getName() + "'>"
                + param("enabled", enabled) + param("backupRepositoryUri", backup.toURI().toString()) + "</failure-recovery></failure-recovery-plugins>");
        return FailureRecoveryPlugin.getFailureRecoveryPlugin(null);
    }

    /**
     * The stack cleaner drops the named packages from the backup's NIFStack.xml and the mover
     * moves the given URIs to target; the parent plugin runs both as children, and its hasFailure
     * value decides whether anything happens.
     */
    private CleaningPackagesPlugin cleaningPlugin(String hasFailure, String names, String uris, File target) throws Exception {
        write(new File(dir, "cleaners.xml"), "<cleaners><cleaner class='" + CleaningStackPlugin.class.getName() + "'>"
                + param("backupRepositoryUri", backup.toURI().toString()) + param("maintenanceNamesOfPackagesToBeCleaned", names)
                + "</cleaner><cleaner class='" + MovingFilesPlugin.class.getName() + "'>" + param("URIsToBeCleaned", uris)
                + param("targetLocationURI", target.toURI().toString()) + "</cleaner></cleaners>");
        write(new File(dir, "framework/failurerecovery.xml"), "<failure-recovery-plugins><clean-packages class='" + CleaningPackagesPlugin.class.getName() + "'>"
                + param("childpluginsrelativepath", "cleaners.xml") + param("hasFailure", hasFailure) + param("enabled", "true")
                + "</clean-packages></failure-recovery-plugins>");
        return CleaningPackagesPlugin.getCleaningPackagesPlugin(null);
    }

    @Test
    void recoversFromFailedInstall() throws Exception {
        FailureRecoveryPlugin recovery = recoveryPlugin("true");
        assertTrue(recovery.hasFailure());
        assertEquals("pak2", recovery.getPackageNameOfTheLastestFailedOne());
        UpdateStatusEntry failed = recovery.getUpdateStatusFile().getTheLastestFailedOne();
        assertArrayEquals(new String[] { "pak2" }, recovery.findMaintenanceNamesToBeCleaned(failed));
        String[] uris = recovery.findURIsToBeCleaned(failed);
        // Moved package files land in the recovery repository, which is where the test later
        // expects pak2.pak.
        File target = new File(recovery.getRecoveryRepository().getAbsolutePath());

        // The recovery plugin's failure flag is passed on as a string, so the cleaner acts because
        // a failure was found.
        cleaningPlugin(recovery.getHasFailure(), "pak2", uris[0], target).clean();
        // resetMetaData clears the recorded failure, so hasFailure reports false afterwards.
        recovery.resetMetaData();

        assertFalse(pak2.exists());
        assertTrue(new File(target, "pak2.pak").exists());
        String stack = new String(Files.readAllBytes(new File(backup, "NIFStack.xml").toPath()));
        assertTrue(stack.contains("pak1") && !stack.contains("pak2"), stack);
        assertFalse(recovery.hasFailure());
        // the remaining stack answers the dependent-maintenance macro
        assertEquals("Fix 1", MacroResolver.resolveMacro("$NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION{base:6.1.2}", null, null));
    }

    @Test
    void disabledRecoveryReportsNoFailureAndCleansNothingWithoutFailure() throws Exception {
        // With enabled false the plugin reports no failure, even though updatestatus.xml records
        // one.
        assertFalse(recoveryPlugin("false").hasFailure());
        // A hasFailure of "false" makes the cleaner do nothing: pak2.pak stays in place and the
        // target directory is never created.
        cleaningPlugin("false", "pak2", pak2.toURI().toString(), new File(dir, "target")).clean();
        assertTrue(pak2.exists());
        assertFalse(new File(dir, "target").exists());
    }
}
