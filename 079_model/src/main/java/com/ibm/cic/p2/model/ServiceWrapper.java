/*
 * Looks up one OSGi service by name from a bundle context and caches the instance until release,
 * which ungets the reference so the next acquire looks it up again.
 */
package com.ibm.cic.p2.model;

import com.ibm.cic.p2.model.internal.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class ServiceWrapper {
	private ServiceReference fRef;
	private final String fServiceName;
	private final BundleContext fCtx;
	private Object fInst;

	public ServiceWrapper(BundleContext ctx, String name) {
		this.fCtx = ctx;
		this.fServiceName = name;
	}

	/**
	 * A cached instance is returned as is. Otherwise a null reference or a null instance ends in a
	 * CoreException with an ERROR status. When getService returns null, fRef stays set, so release
	 * must still be called.
	 */
	public synchronized Object acquireInstance() throws CoreException {
		if (fInst != null) {
			return fInst;
		}
		fRef = fCtx.getServiceReference(fServiceName);
		if (fRef == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.p2.model", Messages.bind( //$NON-NLS-1$
					Messages.ServiceWrapper_errAquireService, fServiceName)));
		}
		fInst = fCtx.getService(fRef);
		if (fInst == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.p2.model", Messages.bind( //$NON-NLS-1$
					Messages.ServiceWrapper_errSerivceInstance, fServiceName)));
		}
		return fInst;
	}

	/**
	 * A reference still held at garbage collection is ungot here, and a warning is printed to
	 * standard error.
	 */
	protected void finalize() throws Throwable {
		if (fRef != null) {
			fCtx.ungetService(fRef);
			System.err.println("Release was not called on a service reference for service " + fServiceName); //$NON-NLS-1$
		}

		super.finalize();
	}

	public synchronized void release() {
		fInst = null;
		if (fRef != null) {
			fCtx.ungetService(fRef);
			fRef = null;
		}
	}
}
