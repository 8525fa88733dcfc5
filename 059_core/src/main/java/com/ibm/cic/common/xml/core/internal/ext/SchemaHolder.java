/*
 * Loads one contributed schema lazily and attaches the type validators declared under its
 * extension element. getSchema reads the schema on first use through CicXMLCore and caches the
 * result. After a successful read, loadValidators instantiates each typeValidator child and adds
 * it to the schema as a type rule. Failures are logged rather than thrown, so a caller sees null
 * instead of an exception.
 */
package com.ibm.cic.common.xml.core.internal.ext;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SchemaHolder {
	
	private final URL fURL;
	private ISchema fSchema;
	private final IConfigurationElement fElement;

	private static final String ELEMENT_VALIDATOR = "typeValidator"; //$NON-NLS-1$
	private static final String ATTR_TYPE = "typeName"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$
	
	public SchemaHolder(IConfigurationElement element, URL schemaURL) {
		fURL = schemaURL;
		fElement = element;
	}
	
	/**
	 * A failed read leaves fSchema null, so the next call tries to read the schema again instead
	 * of caching the failure.
	 */
	public ISchema getSchema() {
		if(fSchema == null) {
			fSchema = readSchema(fURL);
		}
		return fSchema;
	}
	
	protected ISchema readSchema(URL schema) {
		ISchema ret = null;
		try {
			InputStream in = schema.openStream();
			ret = CicXMLCore.getDefault().readSchema(in);
			FileUtil.close(in);
			// The parser can return null without throwing; that case is logged as an error that
			// includes the schema URL.
			if (ret == null) {
				CicXMLCore.getDefault().getLog().log(
						new Status(IStatus.ERROR, "com.ibm.cic.common.xml.core", //$NON-NLS-1$
								Messages.bind(Messages.SchemaHolder_errUnableToLoadSchema,
								schema.toExternalForm()),null));
			}
		} catch (Exception e) {
			CicXMLCore.getDefault().logException(e);
		}
		// Validators are attached only to a schema that loaded. Any exception caught above leaves
		// ret null and skips this step.
		if(ret != null) {
			loadValidators(ret);
		}
		return ret;
	}
	
	private void loadValidators(ISchema schema) {
		// Each typeValidator child names a schema type and a class that is created through the
		// extension registry.
		IConfigurationElement[] validators = fElement.getChildren(ELEMENT_VALIDATOR);
		for (IConfigurationElement validatorElement : validators) {
			String type = validatorElement.getAttribute(ATTR_TYPE);
			try {
				Object validator = validatorElement.createExecutableExtension(ATTR_CLASS);
				IValueRestriction v = (IValueRestriction)validator;
				// The validator is initialized with the schema before it is registered for its
				// type name.
				v.init(schema);
				schema.addTypeRule(type, (IValueRestriction)validator);
			} catch (CoreException e) {
				// A validator that cannot be created is logged and skipped; the remaining
				// validators are still loaded.
				CicXMLCore.getDefault().logException(e);
			}
		}
	}


}
