/*
 * Keeps one shared list of repository handlers, built once in the static initializer from the core
 * plugin's repositoryHandler extension point. A DefaultRepositoryHandler is appended last unless
 * an equal one was contributed. findHandler() asks the handlers in list order and returns the
 * first that accepts the repository, so contributed handlers take precedence over the default.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.DefaultRepositoryHandler;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class RepositoryHandlerFactory
{

	private static final String REPOSITORY_HANDLER_EXTENSION_POINT_ID = "repositoryHandler"; //$NON-NLS-1$
	
	private static final String TAG_HANDLER = "handler"; //$NON-NLS-1$
	private static final String HANDLER_ATT_CLASSNAME = "class"; //$NON-NLS-1$
	
	static RepositoryHandlerFactory instance = null;
	
	static {
		instance = new RepositoryHandlerFactory();
	}
	
	private List handlers = new LinkedList(); 

	private RepositoryHandlerFactory()
	{		
		refreshHandlers();
	}
	
	private void refreshHandlers()
	{
		handlers.clear();
		IExtensionRegistry reg = Platform.getExtensionRegistry();

		IExtensionPoint point = reg.
        		getExtensionPoint(ComIbmCicCommonCorePlugin.getPluginId(), REPOSITORY_HANDLER_EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement [] elements = extension.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IRepositoryHandler handler = createHandler(elements[j]);
				if(null != handler) {
					handlers.add(handler);
				}				
			}
		}
		
		DefaultRepositoryHandler drh = new DefaultRepositoryHandler();
		// contains() compares with equals(), so a contributed handler equal to the default keeps a
		// second default out of the list.
		if(!handlers.contains(drh))
			handlers.add(drh);
	}
	
	private IRepositoryHandler createHandler(IConfigurationElement element)
	{
		// Elements other than handler, classes not implementing IRepositoryHandler and classes
		// whose creation throws CoreException all yield null and are skipped by the caller.
		if(element.getName().equals(TAG_HANDLER)) {
			try {
				Object obj = element.createExecutableExtension(HANDLER_ATT_CLASSNAME);
				if(!(obj instanceof IRepositoryHandler)) {
					return null;
				}
				return (IRepositoryHandler)obj;
			} catch (CoreException e) {
				return null;
			}		
		}
		return null;
	}
	
	public static RepositoryHandlerFactory getInstance() {
		return instance;
	}
	
	public IRepositoryHandler findHandler(IRepository rep) {
		// Returns null only when no handler, the default included, accepts the repository; the
		// assertion runs only with assertions enabled.
		assert rep != null;
		
		for (int i = 0; i < handlers.size(); i++) {
			IRepositoryHandler handler = (IRepositoryHandler)handlers.get(i);
			if(handler.canHandleRepository(rep))
				return handler;
		}
		return null;
	}

}
