/*
 * Loads a schema from a URL into fSchema and reports the result as a status.
 * readSchemaFromContributor first resolves the path against the contributing bundle. The
 * subclasses in this package call it during construction and expose the result through getSchema.
 */
package com.ibm.cic.dev.core.internal.ext;

import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SchemaProvidingExtension extends BaseExtensionProvider {
	protected ISchema fSchema;

	protected IStatus readSchemaFromContributor(IConfigurationElement element,String schemaPath) {
		URL schemaURL = getExtensionResource(element,schemaPath);
		
		return readSchema(schemaURL);
	}

	/**
	 * Reads the schema at the given location into this extension.
	 * 
	 * @return an OK status or an error status if the schema could not be read
	 */
	protected IStatus readSchema(URL schema) {
		InputStream in = null;
		try {
			in = schema.openStream();
			// fSchema is assigned before the null check, so a read that yields nothing leaves it
			// null; a successful later read replaces it.
			fSchema = CicXMLCore.getDefault().readSchema(in);
			if(fSchema==null)
			{
				return new CICDevCoreStatus(Status.ERROR,Messages.bind(
							Messages.SchemaProvidingExtension_errUnableToReadSchema, schema.toExternalForm()));
			}
		} catch (Exception e) {
			// Any exception, including a null URL, produces the same error message, and the
			// exception itself is not attached to the status.
			return new CICDevCoreStatus(Status.ERROR,Messages.bind(
						Messages.SchemaProvidingExtension_errUnableToReadSchema, schema != null ? schema.toExternalForm() : null));
		}
		finally{
			FileUtility.safeStreamClose(in);
		}
		return Status.OK_STATUS;
	}
	
	public ISchema getSchema()
	{
		return fSchema;
	}
}
