/*
 * Turns a supplier properties file into an array of named input repositories. readSupplier loads
 * the file, resolves its entries through a SupplierSession (with an optional rules override file),
 * and rejects any entry that resolves to empty or "NONE". Each resolved entry becomes an
 * InputRepository whose location is the resolved value. The remote value for each key goes to the
 * optional build report and to a map that the handler keeps across calls.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.build.suppliers.Util;
import com.ibm.build.suppliers.api.SupplierSession;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.BuildReport;
import com.ibm.cic.dev.core.ccb.SupplierTransport;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.dev.core.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class SuppliersHandler {
	
	/**
	 * Supplier key to remote value, added to by every readSupplier call; getResolvedSuppliers
	 * hands out this same map, not a copy.
	 */
	private HashMap fResolvedSuppliers = new HashMap();

	/**
	 * @return the resolvedSuppliers
	 */
	public Map getResolvedSuppliers() {
		return fResolvedSuppliers;
	}

	public InputRepository[] readSupplier(File suppliers, IOpLogger log, BuildReport report, IProgressMonitor monitor)
			throws CoreException {
		// Same as the full overload with no rules override file.
		return readSupplier(suppliers, null, log, report, monitor);
	}

	public InputRepository[] readSupplier(File suppliers, File suppliersOverride, IOpLogger log, BuildReport report,
			IProgressMonitor monitor) throws CoreException {
		ArrayList ret = new ArrayList();
		SupplierTransport transport = new SupplierTransport(log, monitor);

		log.logInfo(Messages.bind(Messages.CicBuild_msgSupplier, suppliers.getAbsolutePath()));
		if (suppliersOverride != null)
			log.logInfo(Messages.bind(Messages.CicBuild_msgOverrideSupplier, suppliersOverride.getAbsolutePath()));

		Properties inProps = new Properties();
		IStatus pStat = DevCoreTools.openPropertiesFile(suppliers, inProps);
		// Only ERROR severity stops the read; a warning status falls through and whatever
		// properties were loaded are still resolved.
		if (pStat.getSeverity() == IStatus.ERROR) {
			throwCore(Messages.bind(Messages.CicBuild_errReadingSupplier, suppliers.getAbsolutePath()));
		}

		try {					
			Util.setVerbose(true);
			String supplierRulesOverrideLocation = null;
			if (suppliersOverride != null) {
				supplierRulesOverrideLocation = suppliersOverride.getAbsolutePath();
			}
			SupplierSession session = new SupplierSession(inProps, supplierRulesOverrideLocation, transport);
			// The remote values, not the resolved locations, feed the report and
			// fResolvedSuppliers; a key with no remote entry is stored with a null value.
			Properties noCache = session.getResolvedRemoteProperties();
			Properties resolved = session.getResolvedProperties();
			Set resolvedKeys = resolved.keySet();
			for (Object rawKey : resolvedKeys) {
				String key = (String) rawKey;
				String value = resolved.getProperty(key);
				// A value of "none" in any letter case counts as unresolved. The CoreException
				// thrown here is caught by the catch below, logged, and replaced by one carrying
				// the general resolving-supplier message with the first exception as its cause.
				if( StringUtil.isEmpty(value) || "NONE".equalsIgnoreCase(value)){ //$NON-NLS-1$
					throwCore(Messages.bind(Messages.CicBuild_errResolvingSupplierVar, key, suppliers.getAbsolutePath()));
				}
				log.logInfo(Messages.bind(Messages.CicBuild_msgSupplierVarVal, key, value));
				InputRepository repo = new InputRepository();
				repo.fName = key;
				repo.fLocation = value;
				ret.add(repo);
				if (report != null)
					report.addServiceRepository(key, noCache.getProperty(key));
				fResolvedSuppliers.put(key, noCache.getProperty(key));
			}
		} catch (Exception e) {
			log.logError(e);
			throwCore(Messages.bind(Messages.CicBuild_errResolvingSupplier, suppliers.getAbsolutePath()), e);
		}
		// Array order follows the key iteration of the resolved Properties, which is hash order
		// rather than the order in the file.
		return (InputRepository[]) ret.toArray(new InputRepository[ret.size()]);
	}

	private void throwCore(String msg, Throwable e) throws CoreException {
		IStatus stat = CICDevCore.getDefault().createErrorStatus(msg, e);
		throw new CoreException(stat);
	}

	private void throwCore(String msg) throws CoreException {
		IStatus stat = CICDevCore.getDefault().createErrorStatus(msg, null);
		throw new CoreException(stat);
	}

}
