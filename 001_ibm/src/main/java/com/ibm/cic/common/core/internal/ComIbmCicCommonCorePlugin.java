/*
 * Plug-in activator that stores the running instance in a static field for the static helpers.
 * start sets up tracing, publishes metadata and ATOC version and tolerance values as system
 * properties, and registers a repository adapter factory. stop clears the instance and the
 * context. The static helpers go through getDefault, so they work only between construction and
 * stop.
 */
package com.ibm.cic.common.core.internal;

import com.ibm.cic.common.core.artifactrepo.impl.AtocVersionInfo;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryAdapterFactory;
import com.ibm.cic.common.core.utils.MetaInfo;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class ComIbmCicCommonCorePlugin extends Plugin {
	private BundleContext m_context;
	/**
	 * Stays null if creating the tracer fails, which is why every use checks it first.
	 */
	private CicCommonCorePluginTrace trace = null;
	private static ComIbmCicCommonCorePlugin m_plugin;
	
	public ComIbmCicCommonCorePlugin() {
		super();
		m_plugin = this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		createTracer(); // Create the PluginTrace object used for tracing
		if (trace != null)
			trace.entering();
		m_context = context;
        
        // Set as system properties, so any code in the process can read these versions and
        // tolerances through System.getProperty.
        System.setProperty("cic.metadata.version", MetaInfo.METADATA_VERSION.toString());
        System.setProperty("cic.metadata.tolerance", MetaInfo.METADATA_TOLERANCE.toString());

        System.setProperty("cic.atoc.version", AtocVersionInfo.ATOC_VERSION_LATEST.toString());
        System.setProperty("cic.atoc.tolerance", AtocVersionInfo.ATOC_TOLERANCE.toString());
		
		if (trace != null)
			trace.exiting();

		IAdapterManager manager = Platform.getAdapterManager();
		RepositoryAdapterFactory factory = new RepositoryAdapterFactory();
		// Registers the factory for objects of type IRepository, so the platform adapter manager
		// can answer adapter requests on repositories with it.
		manager.registerAdapters(factory, IRepository.class);
	}

	public void stop(BundleContext context) throws Exception {
		if (trace != null)
			trace.entering();
		super.stop(context);
		// After stop, getDefault returns null and the static helpers throw NullPointerException.
		m_plugin = null;
		m_context = null;
		if (trace != null)
			trace.exiting();
	}

	public static ComIbmCicCommonCorePlugin getDefault() {
		return m_plugin;
	}

	public static CicCommonCorePluginTrace getTrace() {
		// Null when creating the tracer failed; throws NullPointerException when no instance is
		// set.
		return m_plugin.trace;
	}
	
	private void createTracer() {
		try {
			trace = new CicCommonCorePluginTrace(this);
		} catch (Exception e) {
			e.printStackTrace(); // It's possible that an exception will occur
			// while attempting to create the Plugin Trace object
		}
	}
	
	public static void log(String message){
		// Each message logged this way is recorded at ERROR severity, with ERROR as its code and
		// no exception.
		getDefault().getLog().log(new Status(IStatus.ERROR, getPluginId(), IStatus.ERROR, message, null));
	}
	
	public static void log(IStatus status){
		getDefault().getLog().log(status);
	}
	
	public static String getPluginId() {
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * The bundle context of the started plug-in, null before it starts.
	 */
	public static BundleContext getBundleContext() {
		return getDefault().m_context;
	}

	public BundleContext getContext() {
		return m_context;
	}
}
