/*
 * Chooses and caches one DownloadHandler per protocol from the downloadHandlers extension
 * contributions. getHandler calls initHandler on a protocol's first request, or when the
 * file-based order reports a change. initHandler prefers the first class named in the effective
 * order list, then the first non-default contribution, then the first default one. Changing the
 * order through ChooseDownloadHandler, or a registry change on the extension point, clears the
 * whole cache so the next lookup chooses again. When a debug handler is set, it is initialized
 * with the chosen handler and returned in its place.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.internal.downloads.DownloadHandlerOrderFromFile;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreDebugOptions;
import com.ibm.cic.common.core.internal.utils.CicCommonCoreTrace;
import com.ibm.cic.common.core.repository.IStatusCodes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class TransferManager implements IRegistryChangeListener {
	// ------------------------------------------------------------------------
	// static
	// ------------------------------------------------------------------------

	private static final CicCommonCoreTrace trace = new CicCommonCoreTrace(
			ComIbmCicCommonCorePlugin.getDefault(),
			CicCommonCoreDebugOptions.DOWNLOAD_HANDLER_MANAGEMENT);

	// ------------------------------------------------------------------------
	// static
	// ------------------------------------------------------------------------

	/** name of the config elements extension point */
	private static final String PT_DOWNLOAD_HANDLERS = "downloadHandlers"; //$NON-NLS-1$

	/** name of the config elements */
	private static final String ELEMENT_DOWNLOAD_HANDLER = "downloadHandler"; //$NON-NLS-1$

	private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$

	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Read by isDefaultHandler: only the value "true", in any letter case, marks a default
	 * handler, and a missing attribute means non-default.
	 */
	private static final String ATTRIBUTE_IS_DEFAULT_HANDLER = "defaultHandler"; //$NON-NLS-1$

	public static final ArrayList EMPTY_ARRAY_LIST = new ArrayList();

	/**
	 * Copied into the default order list; a contribution whose class attribute matches an entry
	 * beats the default/non-default ranking, and earlier entries win.
	 */
	private static final String DEFAULT_HANDLER_ORDER[] = {
			"com.ibm.cic.common.transports.httpclient.HttpClientDownloadHandler", //$NON-NLS-1$
			"com.ibm.cic.common.transports.commons.net.FtpCommonsNetDownloadHandler" //$NON-NLS-1$
	};

	public static final String DOWNLOAD_HANDLER_EXTENSION_POINT = "com.ibm.cic.common.core.downloadHandlers"; //$NON-NLS-1$

	private static boolean isDefaultHandler(final IConfigurationElement handler) {
		final String strIsDefaultHandler = handler
				.getAttribute(ATTRIBUTE_IS_DEFAULT_HANDLER);
		final boolean isDefaultHandler = strIsDefaultHandler != null
				&& Boolean.valueOf(strIsDefaultHandler).equals(Boolean.TRUE);
		return isDefaultHandler;
	}

	/**
	 * Declared after DEFAULT_HANDLER_ORDER so that array is already initialized when this
	 * instance's ChooseDownloadHandler constructor copies it.
	 */
	public static final TransferManager INSTANCE = new TransferManager();

	// ------------------------------------------------------------------------
	// instance
	// ------------------------------------------------------------------------

	private HashMap mapHandlers = new HashMap();

	private DebugDownloadHandler debugHandler = null;

	private ChooseDownloadHandler manageChooseHandler = new ChooseDownloadHandler();

	/**
	 * Holds the preferred order of download handler class names, either as a
	 * list or read from a file.
	 */
	public class ChooseDownloadHandler {
		public static final String FILE_NAME = "downloadHandlerOrder.txt"; //$NON-NLS-1$

		/**
		 * At most one source is active: the file order when this is non-null, otherwise
		 * fromListOrder; each setter switches source and clears the handler cache.
		 */
		private DownloadHandlerOrderFromFile fromFileOrder = null;

		private ArrayList defaultListOrder = new ArrayList();

		private ArrayList fromListOrder;

		/**
		 * fromListOrder starts as the defaultListOrder object itself, so changes made to the list
		 * from getDefaultOrderList alter the effective order until another source is set.
		 */
		public ChooseDownloadHandler() {
			for (int i = 0; i < DEFAULT_HANDLER_ORDER.length; i++) {
				final String handler = DEFAULT_HANDLER_ORDER[i];
				defaultListOrder.add(handler);
			}
			fromListOrder = defaultListOrder;
		}

		public void setOrderFromFile(final File file) {
			fromFileOrder = new DownloadHandlerOrderFromFile(file);
			fromListOrder = null;
			notifyChanged();
		}

		/**
		 * Only a file source can report a change, and getHandler then rebuilds even a cached
		 * protocol; a list source answers false because setOrderList has already cleared the
		 * cache.
		 */
		public boolean hasChanged() {
			if (fromFileOrder != null) {
				return fromFileOrder.hasChanged();
			}
			return false;
		}

		/**
		 * Reads the download order from the file "downloadHandlerOrder.txt"
		 * in this plug-in's state location.
		 */
		public void setOrderFromPrivateWSMetadata() {
			final IPath stateLocation = 	ComIbmCicCommonCorePlugin.getDefault().getStateLocation();
			final File file = stateLocation.append(FILE_NAME).toFile();
			fromFileOrder = new DownloadHandlerOrderFromFile(file);
			fromListOrder = null;
			notifyChanged();
		}

		/**
		 * Null is rejected because initHandler calls size() on the effective list; the list is
		 * kept by reference.
		 */
		public void setOrderList(final ArrayList list) {
			if (list == null) {
				throw new NullPointerException();
			}
			fromListOrder = list;
			fromFileOrder = null;
			notifyChanged();
		}

		public ArrayList getDefaultOrderList() {
			return defaultListOrder;
		}

		private void notifyChanged() {
			mapHandlers.clear();
			if (trace.enabled) {
				trace.println("TransferManager, effective order list changed: clearing cache."); //$NON-NLS-1$
			}
		}

		ArrayList getEffectiveOrderList() {
			if (fromFileOrder != null) {
				return fromFileOrder.getDownloadHandlerOrder();
			} else {
				return fromListOrder;
			}
		}
	}

	/**
	 * Rebuilds the cache entry for one protocol while getHandler holds its lock, and registers
	 * this manager for registry changes. After a normal return, or after a CoreException or
	 * ClassCastException, the protocol has a key in mapHandlers, null when nothing matched or
	 * creation failed.
	 */
	private void initHandler(final String protocol) {
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		registry.addRegistryChangeListener(this, DOWNLOAD_HANDLER_EXTENSION_POINT);
		final IConfigurationElement elements[] = registry
				.getConfigurationElementsFor(ComIbmCicCommonCorePlugin.getPluginId(), PT_DOWNLOAD_HANDLERS);
		try {
			ArrayList listNonDefaultHandlers = new ArrayList();
			ArrayList listDefaultHandlers = new ArrayList();
			ArrayList listAllHandlers = new ArrayList();
			for (int j = 0; j < elements.length; j++) {
				final IConfigurationElement ceHandler = elements[j];

				// check if it is the right element
				if (!ELEMENT_DOWNLOAD_HANDLER.equalsIgnoreCase(ceHandler.getName())) {
					continue;
				}

				// check if its the right handler for our protocol
				final String type = ceHandler.getAttribute(ATTRIBUTE_TYPE);
				if (trace.enabled) {
					if (isDefaultHandler(ceHandler)) {
						final String cls = ceHandler.getAttribute(ATTRIBUTE_CLASS);
						trace.println("{0} handler: registry defines default handler {1},", type, cls); //$NON-NLS-1$
					} else {
						final String cls = ceHandler.getAttribute(ATTRIBUTE_CLASS);
						trace.println("{0} handler: registry defines non-default handler {1},", type, cls); //$NON-NLS-1$
					}
				}

				// Matching is exact and case-sensitive; an element without a type attribute never
				// matches.
				if (protocol.equals(type)) {
					listAllHandlers.add(ceHandler);
					if (isDefaultHandler(ceHandler)) {
						listDefaultHandlers.add(ceHandler);
					} else {
						listNonDefaultHandlers.add(ceHandler);
					}
				}
			}

			ArrayList effectiveOrder = manageChooseHandler.getEffectiveOrderList();
			if (trace.enabled) {
				if (effectiveOrder.size() > 0) {
					trace.println("Effective order list:"); //$NON-NLS-1$
					Iterator iter = effectiveOrder.iterator();
					while (iter.hasNext()) {
						String className = (String) iter.next();
						trace.println("... ''{0}''", className); //$NON-NLS-1$
					}
				} else {
					trace.println("Effective order list is EMPTY"); //$NON-NLS-1$
				}
			}

			// The order list outranks the default flag: each listed class is tried in turn against
			// every matching contribution. Example: for protocol "http" with contributions of both
			// listed classes, HttpClientDownloadHandler, the first entry, is picked even if it is
			// marked default. If no listed class matches, control falls through to the ranking
			// below.
			if (listAllHandlers.size() > 0 && effectiveOrder.size() > 0) {
				// First, look for explicit matches in the order.
				Iterator iter = effectiveOrder.iterator();
				while (iter.hasNext()) {
					String className = (String) iter.next();
					Iterator iterator = listAllHandlers.iterator();
					while (iterator.hasNext()) {
						IConfigurationElement element = (IConfigurationElement) iterator.next();
						String classNameElement = element.getAttribute(ATTRIBUTE_CLASS);
						if (className.equals(classNameElement)) {
							// Instantiates the contributed class; one that is not a
							// DownloadHandler lands in the ClassCastException handler, which
							// stores null.
							DownloadHandler handler = (DownloadHandler) element.createExecutableExtension(ATTRIBUTE_CLASS);
							mapHandlers.put(protocol, handler);
							if (trace.enabled) {
								trace.println("Picked {0}", classNameElement); //$NON-NLS-1$
							}
							return;
						}
					}
				}
				if (trace.enabled) {
					trace.println("Effective order list has no matches"); //$NON-NLS-1$
				}
			}

			// If any, choose the first non-default handler; otherwise choose the first (default) handler
			IConfigurationElement ceHandler = null;
			if (listNonDefaultHandlers.size() > 0) {
				ceHandler = (IConfigurationElement) listNonDefaultHandlers.get(0);
				if (trace.enabled) {
					final String cls = ceHandler.getAttribute(ATTRIBUTE_CLASS);
					trace.println("Picking first non-default handler: {0}", cls); //$NON-NLS-1$
				}
			} else if (listDefaultHandlers.size() > 0) {
				ceHandler = (IConfigurationElement) listDefaultHandlers.get(0);
				if (trace.enabled) {
					final String cls = ceHandler.getAttribute(ATTRIBUTE_CLASS);
					trace.println("No non-default handler specified"); //$NON-NLS-1$
					trace.println("Picking first default handler: {0}", cls); //$NON-NLS-1$
				}
			} else {
				if (trace.enabled) {
					trace.println("{0} handler: None available", protocol); //$NON-NLS-1$
				}
				// a missing handler makes getHandlerNotNull fail
			}

			// store away handler or null
			DownloadHandler handler = null;
			if (ceHandler != null) {
				handler = (DownloadHandler) ceHandler.createExecutableExtension(ATTRIBUTE_CLASS);
			}

			mapHandlers.put(protocol, handler);
			return;
		} catch (CoreException e) {
			// Failures are only printed; control then reaches the put below and records null for
			// the protocol.
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		mapHandlers.put(protocol, null);
	}

	public void setDebugHandler(final DebugDownloadHandler dh) {
		debugHandler = dh;
	}

	/**
	 * Synchronized so two callers cannot run initHandler at once. A changed order file forces a
	 * rebuild of this protocol's entry even when cached. With a debug handler set, the caller gets
	 * it even when the chosen handler is null.
	 */
	public synchronized DownloadHandler getHandler(final String protocol) {
		boolean forceInit = getChooseDownloadHandler().hasChanged();
		if (forceInit || !mapHandlers.containsKey(protocol)) {
			initHandler(protocol);
		}

		final DownloadHandler handler = (DownloadHandler) mapHandlers.get(protocol);

		if (debugHandler!= null) {
			debugHandler.init(handler);
			return debugHandler;
		}
		return handler;
	}

	/**
	 * Turns a missing handler into a CoreException carrying
	 * ERROR_STATUS_NO_DOWNLOAD_HANDLER_AVAILABLE and a message naming the protocol.
	 */
	public DownloadHandler getHandlerNotNull(final String protocol) throws CoreException {
		final DownloadHandler handler = getHandler(protocol);
		if (handler == null) {
			final String msg = NLS.bind(com.ibm.cic.common.core.artifactrepo.impl.Messages.no_download_handler_available, protocol);
			final IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_NO_DOWNLOAD_HANDLER_AVAILABLE, msg, null);
			throw new CoreException(status);
		}
		return handler;
	}

	public ChooseDownloadHandler getChooseDownloadHandler() {
		return manageChooseHandler;
	}

	/**
	 * Called for changes to DOWNLOAD_HANDLER_EXTENSION_POINT once initHandler has registered this
	 * listener; drops every protocol so added or removed contributions count at the next lookup.
	 */
	public void registryChanged(final IRegistryChangeEvent event) {
		mapHandlers.clear();
		if (trace.enabled) {
			trace.println("TransferManager registry changed: clearing cache.");
		}
	}

	/**
	 * Returns null when no handler is found; with a debug handler set, that handler's proxy
	 * support is returned.
	 */
	public ProxySupport getProxySupport(final String protocol) {
		final DownloadHandler handler = getHandler(protocol);
		if (handler != null) {
			return handler.getProxySupport();
		}
		return null;
	}
}
