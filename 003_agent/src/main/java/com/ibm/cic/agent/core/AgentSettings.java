/*
 * Resolves the running agent's version and internal version from system properties when the enum
 * is initialised. Each constant prefers an installer-specific property and falls back to a general
 * property and then a built-in default. reset() reads the properties again, and main prints one
 * version when given a constant's name.
 */
package com.ibm.cic.agent.core;

import org.osgi.framework.Version;

public class AgentSettings {

	private static final String IM_DEFAULT_VERSION = "1.10.1.3"; //$NON-NLS-1$
	public static final String IM_PROPERTY_VERSION = "im.version"; //$NON-NLS-1$

	private static final String IM_DEFAULT_INTERNAL_VERSION = "1.10.1003"; //$NON-NLS-1$
	public static final String IM_PROPERTY_INTERNAL_VERSION = "im.internal.version"; //$NON-NLS-1$

	/**
	 * Each constant stores its own Version, set from its constructor by calling the constant's
	 * setVersion.
	 */
	public static enum Versions {
		IM_VERSION {
			@Override
			protected void setVersion() {
				// A missing installer property, or one that Version cannot parse, falls through to
				// the im.version property and then to the default.
				try {
					String v = System.getProperty("im.installer.version"); //$NON-NLS-1$
					if (v != null) {
						m_version = new Version(v);
						return;
					}
				} catch (Throwable e) {
				}
				m_version = new Version(System.getProperty(IM_PROPERTY_VERSION, IM_DEFAULT_VERSION));
			}
		},
		IM_INTERNAL_VERSION
		{
			@Override
			protected void setVersion() {
				try {
					String v = System.getProperty("im.installer.internal.version"); //$NON-NLS-1$
					if (v != null) {
						m_version = new Version(v);
						return;
					}
				} catch (Throwable e) {
				}
				m_version = new Version(System.getProperty(IM_PROPERTY_INTERNAL_VERSION,
						IM_DEFAULT_INTERNAL_VERSION));
			}
		}
		;

		protected Version m_version;

		private Versions() {
			setVersion();
		}

		protected abstract void setVersion();

		/**
		 * Re-reads the system properties for every constant, so property changes made after class
		 * loading take effect only after a call to this.
		 */
		static void reset() {
			for (Versions v : Versions.values()) {
				v.setVersion();
			}
		}

		public Version getVersion() {
			return m_version;
		}
	}

	public static Version getRunningAgentVersion() {
		return Versions.IM_VERSION.getVersion();
	}

	public static String getRunningAgentVersionStr() {
		return Versions.IM_VERSION.getVersion().toString();
	}
	
	public static Version getRunningAgentInternalVersion() {
		return Versions.IM_INTERNAL_VERSION.getVersion();
	}

	public static String getRunningAgentInternalVersionStr() {
		return Versions.IM_INTERNAL_VERSION.getVersion().toString();
	}

	public static void reset() {
		Versions.reset();
	}
	
	public static void main(String[] args) {
		// An argument that is not exactly one constant name makes valueOf throw, which is caught
		// so that the error token is printed instead.
		if (args.length == 1) {
			try {
				System.out.println(Versions.valueOf(args[0]).getVersion());
				return;
			} catch (Exception e) {
				// ignore
			}			
		}
		System.out.println("ERROR_Invalid_AgentProperties_Argument"); //$NON-NLS-1$
	}
}
