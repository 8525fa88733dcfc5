package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;
import com.ibm.cic.dev.core.model.buildtime.IPDBuilderDataProvider;

import org.eclipse.core.runtime.CoreException;

/**
 * Provider for category data
 * 
 */
public class NonProductBuildDataProvider implements IPDBuilderDataProvider {
	/**
	 * Contribute build data via
	 * <pre>
	 * &lt;build-data-provider &gt;
	 * <b>&lt;class value=</b>&quot;com.ibm.cic.dev.core.model.buildtime.internal.NonProductBuildDataProvider&quot;<b> /&gt;</b>
	 * &lt;/extension&gt
	 * </pre> 
	 * And then contribute like:
	 * <pre>
	 * &lt;md&gt;
	 *   &lt;build&gt; &lt;builder-data&gt;
	 *     <b>&lt;non-product category=&quot;cat.id&quot; /&gt;</b>
	 *   &lt;/builder-data&gt; &lt;/build&gt;
	 * &lt;/md&gt;
	 * 
	 * </pre>
	 */
    public static final String ID = "non-product"; //$NON-NLS-1$


    private static final String ATTR_CATEGORY = "category"; //$NON-NLS-1$

	
	/**
	 * Only the category attribute is read, and child elements are ignored. The stored value is
	 * whatever getAttributeValue gives for that attribute.
	 */
	public IPDBuilderData read(IXMLTextModelItem item) {
		NonProductData ret = new NonProductData();
		ret.setCategory(item.getAttributeValue(ATTR_CATEGORY));
		return ret;
	}

	
	public IXMLTextModelItem toXML(IPDBuilderData data)
			throws CoreException {
		// Only NonProductData can be written. Any other type, including null, fails with a
		// CoreException.
		if(!(data instanceof NonProductData)){
			throw new CoreException(CICDevCore.getDefault().createErrorStatus("Unexpected data type for PDBuidlerDataProvider " + this.getClass().getName(), null)); //$NON-NLS-1$
		}
		
		NonProductData np = (NonProductData)data;
		IXMLTextModelItem root = CICDevCore.getDefault().createBuilderNode(ID);
		// A null category leaves the attribute off, so the written element is a bare non-product
		// element.
		if(np.getCategory() != null){
			root.setAttributeValue(ATTR_CATEGORY, np.getCategory());
		}
		return root;
		
		
	}
}
