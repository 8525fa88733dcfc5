package com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.DesktopMenuHandler;
import com.ibm.cic.agent.core.nativeInstallAdapter.desktopMenu.UnixSpecificDesktopMenuPolicy;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.hpux.DesktopIconHpuxNativeData;

import java.io.File;
import java.io.Writer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Installs or removes a desktop menu icon on HP-UX.
 */
public class DesktopIconHpuxInstallOperation extends ICommonNativeInstallOperation {

	
	/**
	 * System-wide location used when the icon is installed for all users.
	 */
	private static String ALL_USER_DIR = "/usr/share/applications";
	
	// per-user locations used by kde and gnome
	private static String CURR_USER_DIR_KDE = "${homeLocation}/.local/share/applications";
	private static String CURR_USER_DIR_GNOME = "${homeLocation}/.gnome2/vfolders/applications";

	
	
	final private DesktopIconHpuxNativeData data;
	private final Writer out;
	
	
	public DesktopIconHpuxInstallOperation(int phase, IInstallableUnit iu,InstallContext ctx,
			DesktopIconHpuxNativeData data, Writer out) {
		super(phase, iu,ctx);
		this.data=data;
		this.out=out;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}
	
	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		
		// Both values go through variable substitution before use, so the file name matches what
		// was written at install time.
		String name = performVariableSubstitutions(data.getName());
		String desktopFile = performVariableSubstitutions(data.getDesktopFile());
		
		// 21: install phase, 51: uninstall phase
		if (getPhase()==21) {
			// Only the install phase passes the writer, so disk-write output is captured in the
			// supplementary log; the uninstall handler gets none.
			DesktopMenuHandler handler = new DesktopMenuHandler(this, new UnixSpecificDesktopMenuPolicy(), data, out);
			// note: writeToDisk handles all disk writes, not just for this .desktop, but also for all items removed!
			handler.writeToDisk();
		} else if (getPhase()==51) {
			DesktopMenuHandler handler = new DesktopMenuHandler(this, new UnixSpecificDesktopMenuPolicy(), data);
			// Items are removed from the handler first so the following writeToDisk persists their
			// removal.
			handler.removeAllItems();
			// note: writeToDisk handles all disk writes, not just for this .desktop, but also for all items removed!
			handler.writeToDisk();
				
			String name2;
			// An explicit desktop file name wins; otherwise the name is derived, e.g. name "Foo"
			// gives "IM-Foo.desktop".
			if (UnixSpecificDesktopMenuPolicy.notEmpty(desktopFile)) {
				name2 = desktopFile;
			} else {
				name2 = "IM-" + name + ".desktop";
			}
			// Per-user installs may have landed in either the GNOME or the KDE folder, so both are
			// checked.
			if (data.installForAllUsers()) {
			    // always attempt the removal; only the file is removed, never the directory
				File rmMe = new File( ALL_USER_DIR, name2);
				rmMe.delete();
			} else {
				// gnome specific location 
				File rmMe = new File(performVariableSubstitutions(CURR_USER_DIR_GNOME), name2);
				if (rmMe.exists()) {
					rmMe.delete();
				}
				// kde specific location 
				rmMe = new File(performVariableSubstitutions(CURR_USER_DIR_KDE), name2);
				if (rmMe.exists()) {
					rmMe.delete();
				}
			}
		}
		// Deletion results are ignored, so a missing or undeletable file still reports OK; phases
		// other than 21 and 51 do nothing.
		return Status.OK_STATUS;
	}

}
