/*
 * Requires a version attribute on an information element whose parent is offering. When the
 * attribute is missing or empty, the target IM version sets the severity: an error at VERSION_152
 * or later, a warning below it.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.BaseAttributeRule;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.utils.IIMVersionConstants;
import com.ibm.cic.dev.core.utils.StringUtil;

import org.osgi.framework.Version;

public class DisplayableVersionRule  extends BaseAttributeRule {
	
	private Version fImVersion;

	public DisplayableVersionRule(Version imVersion) {
		this.fImVersion = imVersion;
	}

	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		if ("information".equals(item.getName()) && "offering".equals(item.getParent().getName())) {
			
			String displayableVersion = item.getAttributeValue("version");
			if (StringUtil.isEmpty(displayableVersion)) {
				// A compareTo result of zero or more means the target equals or is newer than
				// VERSION_152, so the version is required.
				if (fImVersion.compareTo(IIMVersionConstants.VERSION_152) >= 0) {
					reportError(Messages.DisplayableVersionRule_DisplayableVersionRequired_Error, item, item);					
				} else {
					reportWarning(Messages.DisplayableVersionRule_DisplayableVersionRecommended_Warning, item, item);
				}
			}
		}
	}

	public byte getCategory() {
		return 0;
	}
}
