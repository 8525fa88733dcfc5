/*
 * Wraps one refSchema contribution by keeping the schema URL and the extension element. It parses
 * the schema on the first getSchema call, then registers the element's typeValidator children as
 * type rules on the parsed schema. The result is cached only when parsing succeeds, so a failed
 * load is attempted again on the next getSchema call.
 */
package com.ibm.cic.dev.xml.core.internal.ext;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.IValueRestriction;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Status;

public class SchemaHolder {

	private URL fURL;

	private ISchema fSchema;

	private IConfigurationElement fElement;

	private static final String ELEMENT_VALIDATOR = "typeValidator"; //$NON-NLS-1$

	private static final String ATTR_TYPE = "typeName"; //$NON-NLS-1$

	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	public SchemaHolder(IConfigurationElement element, URL schemaURL) {
		fURL = schemaURL;
		fElement = element;
	}

	public ISchema getSchema() {
		if (fSchema == null) {
			fSchema = readSchema(fURL);
		}
		return fSchema;
	}

	/**
	 * Failures are logged rather than thrown and yield null. A null parse result is logged
	 * together with the schema URL, and validators are loaded only for a non-null schema.
	 */
	protected ISchema readSchema(URL schema) {
		ISchema ret = null;
		try {
			InputStream in = schema.openStream();
			ret = CicXMLCore.getDefault().readSchema(in);
			FileUtility.safeStreamClose(in);
			if (ret == null) {
				CicXMLCore.getDefault().getLog().log(
						new Status(Status.ERROR, "com.ibm.cic.dev.xml.core", Messages //$NON-NLS-1$
								.bind(Messages.SchemaHolder_errUnableToLoadSchema, schema.toExternalForm()), null));
			}
		} catch (Exception e) {
			CicXMLCore.getDefault().logException(e);
		}

		if (ret != null) {
			loadValidators(ret);
		}

		return ret;
	}

	private void loadValidators(ISchema schema) {
		IConfigurationElement[] validators = fElement.getChildren(ELEMENT_VALIDATOR);
		for (int i = 0; i < validators.length; i++) {
			String type = validators[i].getAttribute(ATTR_TYPE);
			try {
				// Each validator is created from the class attribute and initialized with the
				// schema before it is added under its typeName. A CoreException for one validator
				// is logged, and the loop goes on with the rest.
				Object validator = validators[i].createExecutableExtension(ATTR_CLASS);
				IValueRestriction v = (IValueRestriction) validator;
				v.init(schema);
				schema.addTypeRule(type, (IValueRestriction) validator);
			} catch (CoreException e) {
				CicXMLCore.getDefault().logException(e);
			}
		}
	}

}
