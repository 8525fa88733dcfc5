package com.ibm.cic.common.core.internal.volrepo;

import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.UserOptions;

import java.io.File;

public class SimulatedRemoveableMountPoint
{
	/** A callback to handle removable media (disk) */
	public interface ISimulatedRemoveableMountPoint {
			/**
			 * Callback to determine whether the given directory
			 * corresponds to removable media.
			 */
			public boolean isSimultatedRemoveableMountPoint(ICicLocation crootDir);
	}

	/**
	 * A call back that can be registered to simulate a mount point.
	 */
	private static ISimulatedRemoveableMountPoint simulatedMountPointCallback;

	private SimulatedRemoveableMountPoint() {}

	/**
	 * Registers a callback from the user's simulated mount path only once, and only when that path
	 * is an existing directory. A callback that was already set is kept.
	 */
	private static void  initialize() {
		if (simulatedMountPointCallback == null) {
			String simulatedMountPath = UserOptions.getSimulatedMountPath();
			if (simulatedMountPath != null) {
				File dir= new File(simulatedMountPath);
				if (dir.exists() && dir.isDirectory()) {

					final ICicLocation dirLocation = new CicFileLocation(dir.toString());
					SimulatedRemoveableMountPoint.setCallback(new ISimulatedRemoveableMountPoint() {
						
						public boolean isSimultatedRemoveableMountPoint(ICicLocation crootDir) {
							return dirLocation.equals(crootDir);
						}
					});
				}
			} // else nothing to register
		}
	}

	public static ISimulatedRemoveableMountPoint getCallback() {
		initialize();
		return simulatedMountPointCallback;
	}

	public static void setCallback(ISimulatedRemoveableMountPoint callback) {
		simulatedMountPointCallback = callback;
	}
}
