/*
 * Container element whose entries are read back as the "translation" children.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.ITranslationsElement;

import java.util.List;

public class TranslationsElement extends ActionElement implements ITranslationsElement {

	public TranslationsElement() {
		super("translations"); //$NON-NLS-1$
	}

	public List getTranslation() {
		return getChildren("translation"); //$NON-NLS-1$
	}
}
