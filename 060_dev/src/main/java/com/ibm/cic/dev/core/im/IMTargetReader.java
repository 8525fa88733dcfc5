/*
 * Decides whether a directory holds an installation and, if so, records the versions from its
 * configuration/config.ini and the equinox launcher jar under its plugins folder. All the work
 * happens in the constructor. readConfig fills the version fields and raises fIsIm when it sees
 * any version key, then the launcher lookup settles fIsIm. The getters only return what was stored
 * then.
 */
package com.ibm.cic.dev.core.im;

import com.ibm.cic.dev.core.model.internal.LineModel;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class IMTargetReader
{
	private static final String JAR = ".jar"; //$NON-NLS-1$
	private static final String ORG_ECLIPSE_EQUINOX_LAUNCHER_ = "org.eclipse.equinox.launcher_"; //$NON-NLS-1$
	private static final String PLUGINS = "plugins";

	private static final String CONFIG_INI = "config.ini"; //$NON-NLS-1$
	private static final String CONFIG_DIR = "configuration"; //$NON-NLS-1$
	private static final String INT_VER_KEY = "im.internal.version="; //$NON-NLS-1$ 
	private static final String INT_INSTALLER_VER_KEY = "im.installer.internal.version="; //$NON-NLS-1$ 
	private static final String VER_KEY = "im.version="; //$NON-NLS-1$

	private File fRoot;

	private String fVer;
	private String fInstallerIntVer;
	private String fIntVer;
	private File fEquinoxJar;

	private boolean fIsIm;

	/**
	 * A null, non-directory or unreadable root ends as not an installation without further disk
	 * access. An IOException while reading the config also yields false rather than propagating.
	 */
	public IMTargetReader(File root)
	{
		fRoot = root;
		if (root == null || !root.isDirectory() || !root.canRead())
		{
			fIsIm = false;
		}
		else
		{
			try
			{
				readConfig();

				// At this point isIM reports only that readConfig saw a key. It becomes the final
				// answer only if the launcher jar, im.version and im.internal.version are all
				// present; the installer version is not required.
				if (isIM())
				{
					fEquinoxJar = getEquinoxLauncherJar();
					if (fEquinoxJar != null && fVer != null && fIntVer != null)
					{
						fIsIm = true;
					}
					else
					{
						fIsIm = false;
					}
				}
			}
			catch (IOException e)
			{
				fIsIm = false;
			}
		}
	}

	public boolean isIM()
	{
		return fIsIm;
	}

	/**
	 * A key must start the line exactly, so "im.version=1.2" stores "1.2" while an indented line
	 * is ignored, and a repeated key keeps its last value. When the file is missing or unreadable,
	 * nothing is read and fIsIm keeps its earlier value.
	 */
	protected void readConfig() throws IOException
	{
		fIntVer = null;
		fVer = null;
		File config = new File(fRoot, CONFIG_DIR);
		File configFile = new File(config, CONFIG_INI);

		if (configFile.exists() && configFile.canRead())
		{
			LineModel lines = new LineModel(configFile);
			lines.read();
			for (Iterator iter = lines.lineIterator(); iter.hasNext();)
			{
				String line = (String) iter.next();
				if (line.startsWith(VER_KEY))
				{
					fVer = line.substring(VER_KEY.length());
					fIsIm = true;
				}
				else if (line.startsWith(INT_VER_KEY))
				{
					fIntVer = line.substring(INT_VER_KEY.length());
					fIsIm = true;
				}
				else if (line.startsWith(INT_INSTALLER_VER_KEY))
				{
					fInstallerIntVer = line.substring(INT_INSTALLER_VER_KEY.length());
					fIsIm = true;
				}
			}
			lines.dispose();
		}
	}

	public File findEquinoxLauncherJar()
	{
		return fEquinoxJar;
	}

	public String getIMVersion()
	{
		return fVer;
	}

	public String getIMInternalVersion()
	{
		return fIntVer;
	}

	public String getIMInstallerVersion()
	{
		return fInstallerIntVer;
	}

	/**
	 * Returns the first plugins entry named org.eclipse.equinox.launcher_*.jar in listFiles order,
	 * which is not sorted. Returns null when plugins is absent, is not a directory or has no
	 * match.
	 */
	protected File getEquinoxLauncherJar()
	{
		File plugs = new File(fRoot, PLUGINS);

		File[] plugins = plugs.listFiles();
		// no plugins directory
		if (plugins == null)
			return null;
		for (int i = 0; i < plugins.length; ++i)
		{
			if (plugins[i].getName().startsWith(ORG_ECLIPSE_EQUINOX_LAUNCHER_)
					&& plugins[i].getName().endsWith(JAR))
				return plugins[i];
		}
		return null;
	}
}
