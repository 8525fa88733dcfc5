/*
 * Ties a template to a root object so the engine can expand it.
 */
package com.ibm.cic.common.xml.core.template;

public interface ITemplateBinding {

	ITemplate getTemplate();

}
