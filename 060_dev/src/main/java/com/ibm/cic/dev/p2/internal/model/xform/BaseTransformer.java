/*
 * Base class for transformers that build CIC metadata XML items with CicXMLCore, serialize a model
 * to text and parse that text back into IContent. The item builders (selectors, p2 references,
 * included and required shareable entities, included selectors) each return an unattached item,
 * and callers assemble the tree. A MultiStatus in fStatus collects problems through addToStatus;
 * it is created only by reset, so reset must run before addToStatus or getStatus to get a non-null
 * status.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.io.ByteArrayInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class BaseTransformer implements ITransformStatus {
	private static final String ADAPTER_P2ECLIPSE = "p2Eclipse"; //$NON-NLS-1$
	private static final String SU = ".su"; //$NON-NLS-1$
	private static final String DOT_BUNDLE = ".bundle"; //$NON-NLS-1$
	private static final String UTF8 = "UTF8"; //$NON-NLS-1$
	protected static final String DEF_SELECTOR = "main"; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private MultiStatus fStatus;

	/**
	 * Makes content out of the content string. The content string is
	 * considered to be a CIC document typically. Parse errors that are
	 * error severity or more throw a core exception.
	 * 
	 * @param generated
	 * @param fileName
	 * @return
	 * @throws CoreException
	 */
	protected IContent toContent(String generated, String fileName)
			throws CoreException {

		// The parser is bound to the dev core bundle's context, so this needs the CICDevCore
		// plug-in to be active.
		CICParser parser = new CICParser(CICDevCore.getDefault().getBundle()
				.getBundleContext());

		try {
			// Encodes with the "UTF8" charset alias so the bytes the parser reads match the
			// serialized text.
			ByteArrayInputStream bin = new ByteArrayInputStream(generated
					.getBytes(UTF8));
			IContent c = parser.parse(bin, fileName);
			IStatus s = parser.getStatus();
			// Parse problems of error severity fail the call, while warnings leave the content
			// returned. Because this throw sits inside the try, the catch below wraps it in a new
			// CoreException carrying the generated text and logs it.
			if (s.matches(IStatus.ERROR)) {
				throw new CoreException(s);
			}
			return c;
		} catch (Exception e) {
			IStatus err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind( //$NON-NLS-1$
					Messages.BaseTransformer_parseError, generated), e);
			CICDevCore.getDefault().getLog().log(err);
			throw new CoreException(err);
		}
	}

	/**
	 * Merges stat into the shared fStatus through OpUtils; fStatus is passed as is, so it is null
	 * until reset has run.
	 */
	protected void addToStatus(IStatus stat) {
		OpUtils.addToStatus(fStatus, stat);
	}

	public IStatus getStatus() {
		return fStatus;
	}

	protected IXMLTextModelItem createDefaultMainSelector() {
		return createSelector(getMainSelectorName());
	}

	protected IXMLTextModelItem createSelector(String selId) {
		IXMLTextModelItem sel = CicXMLCore.getDefault().createItem(
				"selector"); //$NON-NLS-1$
		sel.setAttributeValue("id", selId); //$NON-NLS-1$
		return sel;
	}

	/**
	 * Builds a p2Unit item whose id and version come from the unit. When createItem returns null
	 * it prints a message to stderr and returns null, so callers can get null.
	 */
	protected IXMLTextModelItem createP2Reference(IP2InstallUnit groupOrBundle) {
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem("p2Unit"); //$NON-NLS-1$
		if (ret != null) {
			ret.setAttributeValue("id", groupOrBundle.getId()); //$NON-NLS-1$
			ret.setAttributeValue("version", groupOrBundle.getVersionStr()); //$NON-NLS-1$
			return ret;
		}
		System.err.println(Messages.BaseTransformer_invalidIU);
		return null;
	}

	protected IXMLTextModelItem createIncludedSE(String id, String ver, String tolerance) {

		IXMLTextModelItem item = CicXMLCore.getDefault().createItem("includedShareableEntity"); //$NON-NLS-1$

		item.setAttributeValue("id", id); //$NON-NLS-1$
		item.setAttributeValue("version", ver); //$NON-NLS-1$
		item.setAttributeValue("tolerance", tolerance); //$NON-NLS-1$
		return item;
	}

	/**
	 * Builds an iu item with adapterId "p2Eclipse" whose adapterSpecificData child holds the
	 * p2Unit reference for the same unit.
	 */
	protected IXMLTextModelItem createP2EclipseIU(IP2InstallUnit unit) {
		IXMLTextModelItem iuItem = CicXMLCore.getDefault().createItem(
				"iu"); //$NON-NLS-1$
		iuItem.setAttributeValue("id", unit.getId()); //$NON-NLS-1$
		iuItem.setAttributeValue("version", unit //$NON-NLS-1$
				.getVersionStr());
		iuItem.setAttributeValue("adapterId", //$NON-NLS-1$
				ADAPTER_P2ECLIPSE);

		IXMLTextModelItem adapSpec = CicXMLCore.getDefault().createItem(
				"adapterSpecificData"); //$NON-NLS-1$
		iuItem.addChild(adapSpec);

		IXMLTextModelItem ref = createP2Reference(unit);
		adapSpec.addChild(ref);

		return iuItem;
	}

	/**
	 * Builds an includedSelector naming incSel, with one selectedBy child naming selBy, which is
	 * the selector that pulls it in.
	 */
	protected IXMLTextModelItem createSimpleIncludedSelector(String incSel,
			String selBy) {

		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem(
				"includedSelector"); //$NON-NLS-1$
		ret.setAttributeValue("selectorId", //$NON-NLS-1$
				incSel);

		IXMLTextModelItem sb = CicXMLCore.getDefault().createItem(
				"selectedBy"); //$NON-NLS-1$
		sb.setAttributeValue("id", selBy); //$NON-NLS-1$
		ret.addChild(sb);
		return ret;
	}

	/**
	 * @return the id of the main selector.
	 */
	protected String getMainSelectorName() {
		return DEF_SELECTOR;
	}

	protected String serializeModel(IXMLModel model) throws CoreException {
		// The line delimiter comes from CICDevCore, so the output follows the workspace setting
		// and not the platform default.
		IXMLSerializer serial = CicXMLCore.getDefault().getSerializer(true, false);
		serial
				.setLineDelimiter(CICDevCore.getDefault().getLineDelimeter());
		return serial.serialize(model);
	}

	/**
	 * Joins id and version with an underscore and makes sure one dot precedes the extension, so id
	 * "org.foo", version "1.0.0" gives "org.foo_1.0.0.su" with ext either ".su" or "su".
	 */
	protected String makeFileName(String id, String ver, String ext) {
		StringBuffer b = new StringBuffer(id);
		b.append('_');
		b.append(ver);
		if (!ext.startsWith(DOT)) {
			b.append(DOT);
		}
		b.append(ext);
		return b.toString();
	}

	/**
	 * Make a file name for a plugin su.
	 * 
	 * @param id
	 * @param version
	 * @return
	 */
	protected String makePluginSuName(String id, String version) {
		return makeFileName(id, version, SU);
	}

	protected IXMLTextModelItem createRequiredSelector(String selId) {
		IXMLTextModelItem ret = CicXMLCore.getDefault().createItem("requiredSelector"); //$NON-NLS-1$
		ret.setAttributeValue("selectorId", selId); //$NON-NLS-1$
		return ret;
	}

	protected IXMLTextModelItem createRSE(String id, String tol) {
		IXMLTextModelItem rse  = CicXMLCore.getDefault().createItem(
				"requiredShareableEntity"); //$NON-NLS-1$
		rse.setAttributeValue("shareableId", id); //$NON-NLS-1$
		rse.setAttributeValue("tolerance", tol); //$NON-NLS-1$
		return rse;
	}

	/**
	 * @param requireName the name of a bundle that would be returned by
	 * 	{@link com.ibm.cic.p2.model.IP2Require#getName()}
	 * @return the shared entity reference to that bundle.
	 */
	protected String getBundleRefNameFromRequired(String requireName) {
		StringBuffer sb = new StringBuffer(requireName);
		sb.append(DOT_BUNDLE);
		return sb.toString();
	}

	/**
	 * Replaces the status with a fresh MultiStatus, discarding anything collected before.
	 */
	protected void reset(){
		fStatus = OpUtils.newMultiStatus();
	}
	
	

}
