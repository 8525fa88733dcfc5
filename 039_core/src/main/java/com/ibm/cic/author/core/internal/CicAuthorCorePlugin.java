package com.ibm.cic.author.core.internal;

import com.ibm.cic.author.core.IRepositoryCopyProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the authoring core plug-in (com.ibm.cic.author.core).
 */
public class CicAuthorCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.cic.author.core"; //$NON-NLS-1$

	private static final String COPY_PROVIDER_EXTENSION_POINT = PLUGIN_ID + ".copyProvider"; //$NON-NLS-1$

	private static CicAuthorCorePlugin plugin;

	public CicAuthorCorePlugin() {
		super();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static CicAuthorCorePlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * A new instance of the one copy provider that a plug-in registers (extension point
	 * com.ibm.cic.author.core.copyProvider, attribute class).
	 *
	 * @throws CoreException when none, more than one, or one of another type is registered
	 */
	public IRepositoryCopyProvider getRegisteredCopyProvider() throws CoreException {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(COPY_PROVIDER_EXTENSION_POINT);
		if (elements.length == 0)
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, Messages.CicAuthorCorePlugin_noCopyProvider));
		if (elements.length > 1)
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, Messages.CicAuthorCorePlugin_multipleCopyProviders));
		Object provider = elements[0].createExecutableExtension("class"); //$NON-NLS-1$
		if (!(provider instanceof IRepositoryCopyProvider))
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, Messages.CicAuthorCorePlugin_badCopyProvider));
		return (IRepositoryCopyProvider) provider;
	}
}
