/*
 * Answers whether a bundle id appears in a fixed list of Eclipse launcher and SWT source bundle
 * ids that are treated as known to be missing. It also answers whether a requirement names such a
 * bundle. The BundleUnit, PluginDescription and IP2Require overloads each take an id or name and
 * delegate to the string check, so all of them share one list.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.p2.generator.internal.servu.PluginDescription;
import com.ibm.cic.dev.p2.internal.BundleUnit;
import com.ibm.cic.p2.model.IP2Require;

/**
 * Compensates for mistakes in eclipse foundation bundles and features
 * 
 * Provides a layer of "Don't fail XYZ for this underlying bundle/feature" and other like functionality
 *
 */
public class EclipseFoundationMesses {
	private static String IA64_LAUNCHER_BUNDLE = "org.eclipse.equinox.launcher.win32.win32.ia64"; //$NON-NLS-1$
	private static String WPF_LAUNCHER_BUNDLE = "org.eclipse.equinox.launcher.wpf.win32.x86"; //$NON-NLS-1$
	private static String LINUX_GTK_390_LAUNCHER = "org.eclipse.equinox.launcher.gtk.linux.s390"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_LAUNCHER = "org.eclipse.equinox.launcher.gtk.linux.s390x"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_LAUNCHER_NL2 = "org.eclipse.equinox.launcher.gtk.linux.s390x.nl2"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_LAUNCHER_NL1 = "org.eclipse.equinox.launcher.gtk.linux.s390x.nl1"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_LAUNCHER_NL2a = "org.eclipse.equinox.launcher.gtk.linux.s390x.nl2a"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_LAUNCHER_NLBIDI = "org.eclipse.equinox.launcher.gtk.linux.s390x.nlBidi"; //$NON-NLS-1$
	private static String LINUX_GTK_390X_SOURCE = "org.eclipse.swt.gtk.linux.s390x.source"; //$NON-NLS-1$
	
	/**
	 * To tolerate another missing bundle, add its id here. Matching is exact and case-sensitive,
	 * so each locale variant such as .nl1 must be listed on its own.
	 */
	private static String[] MISSING = {
		IA64_LAUNCHER_BUNDLE,
		WPF_LAUNCHER_BUNDLE,
		LINUX_GTK_390_LAUNCHER,
		LINUX_GTK_390X_LAUNCHER,
		LINUX_GTK_390X_LAUNCHER_NL1,
		LINUX_GTK_390X_LAUNCHER_NL2,
		LINUX_GTK_390X_LAUNCHER_NL2a,
		LINUX_GTK_390X_LAUNCHER_NLBIDI,
		LINUX_GTK_390X_SOURCE
	};
	
	public static boolean isKnownMissingBundle(BundleUnit unit) {
		return isKnownMissingBundle(unit.getId());
	}
	
	public static boolean isKnownMissingBundle(PluginDescription desc) {
		return isKnownMissingBundle(desc.getId());
	}
	
	/**
	 * Linear scan using String.equals on each entry. A null id matches nothing and returns false,
	 * and no prefix matching is done.
	 */
	public static boolean isKnownMissingBundle(String id) {
		for (int i = 0; i < MISSING.length; i++) {
			if (MISSING[i].equals(id))
				return true;
		}
		return false;
	}
	
	/**
	 * Only the requirement's name is compared; no version or range is consulted.
	 */
	public static boolean isIgnorableRequirement(IP2Require req) {
		return isKnownMissingBundle(req.getName());
	}
}
