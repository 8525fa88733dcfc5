package com.ibm.cic.dev.p2.generator.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.SelectionExpressionTools;
import com.ibm.cic.dev.p2.generator.GeneratorNomenclature;
import com.ibm.cic.dev.p2.generator.internal.template.EclipseEntityT;
import com.ibm.cic.dev.p2.generator.internal.template.PluginT;
import com.ibm.cic.dev.p2.internal.FilterVisitor;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IFilterNode;
import com.ibm.cic.p2.model.IFilterParser;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * 
 * Used for creating CIC selection expressions based on filter
 * information and other variables
 * 
 * 
 */
public class SelectionEmitter {
	private static final String NL = "nl"; //$NON-NLS-1$
	
	
	/**
	 * Generates a filter expression based on the feature includes filter tags
	 * 
	 * @param iuFilter The main filter associated to the iu
	 * @param featureIncs the XML includes that are specific to this unit
	 * @param nl the fixed list of languages of this image
	 * @param mainSelector the selector that defines this element - may be null
	 * @return
	 */
	public static IXMLTextModelItem getSelection(String iuFilter, EclipseEntityT.FeatureAndRequire[] featureIncs, String[] nl, String mainSelector) throws CoreException
	{
		IXMLTextModelItem mainSelectBy = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
		mainSelectBy.setAttributeValue("id", mainSelector ); //$NON-NLS-1$
		
		IXMLTextModelItem iuFilterExp = parseFilter(iuFilter);
		
		IXMLTextModelItem nlExpression = null;
		
		if (nl != null && nl.length > 0)
		{
			nlExpression = createNLFilter(nl);
		}
		
		// One expression per feature include, plus the main expression. When there are several,
		// they are ORed together.
		ArrayList featureExp = new ArrayList();
		if (featureIncs != null)
		{
			for(int i = 0; i < featureIncs.length;i++)
			{
				String selId = GeneratorNomenclature.makeFeatureSelector(featureIncs[i].fFeature.getId());
				String featureFilter = featureIncs[i].fRequire.getFilter();
				// The include filter is joined with the unit's own filter and the nl filter under
				// the feature's selector.
				IXMLTextModelItem result = parseFilter(featureFilter, selId, iuFilterExp, nlExpression);
				featureExp.add(result);
			}
		}
		
		// Here the unit filter is parsed as the expression's own filter, so no separate unit
		// filter is passed.
		IXMLTextModelItem mainExp = parseFilter(iuFilter, mainSelector, null, nlExpression);
		featureExp.add(mainExp);
		
		// With no feature includes, the main expression is returned without an OR wrapper.
		if (featureExp.size() > 1)
		{			
			return SelectionExpressionTools.orSelections((IXMLTextModelItem[])featureExp.toArray(new IXMLTextModelItem[featureExp.size()]));
		}
		return mainExp;
		
	}
	
	private static IXMLTextModelItem selectBy(String id)
	{
	    return SelectionExpressionTools.selectedBy(id);
	}
	
	/**
	 * Combines the selector, the parsed filter (joined with the iu filter) and the nl filter
	 * into a single selection expression
	 */
	private static IXMLTextModelItem parseFilter(String filter, String mainSel, IXMLTextModelItem iuFilter, IXMLTextModelItem nlFilter) throws CoreException
	{
		IXMLTextModelItem selBy = selectBy(mainSel);
		if (filter == null)
		{
			if (iuFilter == null && nlFilter == null)
			{
				return selBy;
			}
			// With no filter of its own, the selector is joined with the unit and nl filters.
			return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{selBy, iuFilter, nlFilter});
		}
		IFilterParser parser = CicP2Model.getDefault().createFilterParser();
		IFilterNode root = parser.parse(filter);
		FilterVisitor expVisitor = new FilterVisitor();
		root.acceptVisitor(expVisitor);
		IXMLTextModelItem res = expVisitor.getResults();
		if (res != null && iuFilter != null)
		{
			// When the include filter equals the unit filter, the unit filter is used alone, so
			// the same condition is not ANDed twice.
			if (SelectionExpressionTools.equivalent(res, iuFilter))
			{
				res = iuFilter;
			}
			else
			{
				res = SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{iuFilter, res});
			}
		}
		return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{selBy, res, nlFilter});
	}
	
	/**
	 * Converts a p2 filter into a selection expression, or returns null for a null filter
	 */
	private static IXMLTextModelItem parseFilter(String filter) throws CoreException
	{
		// Returns null for a null filter so callers can tell there is no filter.
		if (filter == null)
		{
			return null;
		}
		IFilterParser parser = CicP2Model.getDefault().createFilterParser();
		IFilterNode root = parser.parse(filter);
		FilterVisitor expVisitor = new FilterVisitor();
		root.acceptVisitor(expVisitor);
		IXMLTextModelItem res = expVisitor.getResults();
		return res;
	}
	
	private static IXMLTextModelItem createNLFilter(String[] nl)
	{
		// Each language becomes selectedBy id="nl" with that language as value, e.g. ["en","de"]
		// gives two items joined by andSelections.
		IXMLTextModelItem[] sels = new IXMLTextModelItem[nl.length];
		for(int i = 0; i < nl.length;i++)
		{
			sels[i] = CicXMLCore.getDefault().createItem("selectedBy"); //$NON-NLS-1$
			sels[i].setAttributeValue("id", NL); //$NON-NLS-1$
			sels[i].setAttributeValue("value", nl[i]); //$NON-NLS-1$
		}
		// A single language is returned directly without an AND wrapper.
		if (sels.length == 1)
		{
			return sels[0];			
		}
		return SelectionExpressionTools.andSelections(sels);
	}
	
	/**
	 * Builds the selection for a bundle targeted by a feature patch
	 * @param targetBundle
	 * @return
	 */
	public static IXMLTextModelItem createFeaturePatchBundleSelection(PluginT targetBundle) throws CoreException
	{
		IXMLTextModelItem pluginTarget = SelectionExpressionTools.selectByTarget(GeneratorNomenclature.makePluginSelector(targetBundle));
		String pluginFilter = targetBundle.getRootP2Reference().getP2Unit().getFilter();
		IXMLTextModelItem bundleFilter = null;
		// A missing or empty p2 filter leaves only the plugin target selection.
		if (pluginFilter != null && pluginFilter.length() > 0)
		{
			bundleFilter = parseFilter(pluginFilter);
		}
		if (bundleFilter != null)
		{
			return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{pluginTarget, bundleFilter});
		}
		
		return pluginTarget;
	}
	
    /**
     * Create a filter for given NLBundle which indicates which image (by ID)
     * the Bundle is for by additionally referencing the host image
     * 
     * @param nlBundle
     * @param host
     * @return
     * @throws CoreException
     */
    public static IXMLTextModelItem getNLFragmentSelection(PluginT nlBundle, PluginT host, String mainSelector) throws CoreException {
        // The main selector and the host plugin target are always present. The fragment's own p2
        // filter is added only when it is non-empty.
        IXMLTextModelItem main = selectBy(mainSelector); 
        IXMLTextModelItem pluginTarget = SelectionExpressionTools.selectByTarget(GeneratorNomenclature.makePluginSelector(host));
        String pluginFilter = nlBundle.getRootP2Reference().getP2Unit().getFilter();
        IXMLTextModelItem bundleFilter = null;
        if (pluginFilter != null && pluginFilter.length() > 0) {
            bundleFilter = parseFilter(pluginFilter);
        }
        if (bundleFilter != null) {
            return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{main, pluginTarget, bundleFilter});
        }

        return SelectionExpressionTools.andSelections(new IXMLTextModelItem[]{main, pluginTarget});
    }
}
