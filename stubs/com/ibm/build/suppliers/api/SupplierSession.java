/*
 * Stand-in for the outside supplier lookup library (com.ibm.build.suppliers, not served), which
 * resolves the suppliers of a build: each key of a suppliers properties file names a supplier,
 * its value the location of what it supplies ("NONE" for none). An override rules file (a
 * properties file, local or remote, read through the transport) replaces the values of the keys
 * it holds. The cached resolution reads the rules file once into a local replica; the remote one
 * reads it again each time.
 */
package com.ibm.build.suppliers.api;

import com.ibm.build.suppliers.ISupplierUtilEx;
import com.ibm.build.suppliers.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

public class SupplierSession {

	private final Properties fSuppliers;
	private final String fRulesLocation;
	private final ISupplierUtilEx fTransport;
	private File fReplica;

	public SupplierSession(Properties suppliers, ISupplierUtilEx transport) {
		this(suppliers, null, transport);
	}

	/**
	 * @param rulesLocation the override rules file, or null
	 */
	public SupplierSession(Properties suppliers, String rulesLocation, ISupplierUtilEx transport) {
		fSuppliers = suppliers;
		fRulesLocation = rulesLocation;
		fTransport = transport;
	}

	public String resolveSupplier(String key) throws IOException {
		return resolve(key, cachedRules());
	}

	public String resolveRemoteSupplier(String key) throws IOException {
		return resolve(key, remoteRules());
	}

	public Properties getResolvedProperties() throws IOException {
		return resolveAll(cachedRules());
	}

	public Properties getResolvedRemoteProperties() throws IOException {
		return resolveAll(remoteRules());
	}

	private Properties resolveAll(Properties rules) {
		Properties ret = new Properties();
		for (Iterator it = fSuppliers.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			ret.setProperty(key, resolve(key, rules));
		}
		return ret;
	}

	private String resolve(String key, Properties rules) {
		String value = rules.getProperty(key, fSuppliers.getProperty(key));
		if (value != null)
			value = value.trim();
		if (Util.isVerbose())
			System.out.println("Supplier " + key + " = " + value); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	private InputStream open(String location) throws IOException {
		InputStream in = fTransport.getRemoteStream(location);
		if (in == null)
			throw new IOException("Cannot read the supplier rules " + location); //$NON-NLS-1$
		return in;
	}

	private Properties remoteRules() throws IOException {
		Properties rules = new Properties();
		if (fRulesLocation != null) {
			try (InputStream in = open(fRulesLocation)) {
				rules.load(in);
			}
		}
		return rules;
	}

	private synchronized Properties cachedRules() throws IOException {
		Properties rules = new Properties();
		if (fRulesLocation == null)
			return rules;
		if (fReplica == null) {
			File replica = File.createTempFile("suppliers", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			replica.deleteOnExit();
			fTransport.startCopyNotify(fRulesLocation, replica.getAbsolutePath());
			boolean ok = false;
			try (InputStream in = open(fRulesLocation); OutputStream out = new FileOutputStream(replica)) {
				in.transferTo(out);
				ok = true;
			} finally {
				fTransport.completeCopyNotify(ok);
			}
			fReplica = replica;
		}
		try (InputStream in = new FileInputStream(fReplica)) {
			rules.load(in);
		}
		return rules;
	}
}
