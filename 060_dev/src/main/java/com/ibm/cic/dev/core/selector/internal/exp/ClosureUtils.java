/*
 * Static helpers for the closure code. The toUnique overloads turn arrays or lists of model items
 * into IUniqueItem arrays. The getRawSelectionExpression overloads locate the XML child element
 * that holds an item's selection rule.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.rules.ModelNavUtility;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorIncludedSelector;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IUniqueItem;

import java.util.List;

public class ClosureUtils {

	/**
	 * List.toArray into a presized array throws ArrayStoreException if an element is not an
	 * IUniqueItem.
	 */
	public static IUniqueItem[] toUnique(List list){
		IUniqueItem[] ret = new IUniqueItem[list.size()];
		ret = (IUniqueItem[]) list.toArray(ret);
		return ret;
	}
	
	public static IUniqueItem[] toUnique(Object[] values){
		IUniqueItem[] ret = new IUniqueItem[values.length];
		// System.arraycopy type-checks each element, so a non-IUniqueItem element raises
		// ArrayStoreException.
		System.arraycopy(values, 0, ret, 0, values.length);
		return ret;
	}
	
	private static IXMLTextModelItem innerGetRawSelectionExpression(IAuthorItem item){
		IXMLTextModelItem iuItem = item.getAdapter(IXMLTextModelItem.class);
		IAuthorContent content = ModelNavUtility.toContent(item);
		// The content the item belongs to decides whether the fragment-only tag is tried.
		boolean isFrag = content instanceof IAuthorSUFragment;
		if(iuItem != null)
			return findSelectionItem(iuItem, isFrag);
		return null;
	}

	public static IXMLTextModelItem getRawSelectionExpression(IAuthorIncludedSelector sel){
		return innerGetRawSelectionExpression(sel);
	}
	
	public static IXMLTextModelItem getRawSelectionExpression(IAuthorSelector sel){
		return innerGetRawSelectionExpression(sel);
	}
	
	public static IXMLTextModelItem getRawSelectionExpression(IAuthorInstallableUnit iu){
		return innerGetRawSelectionExpression(iu);
	}
	

	/**
	 * Tags are tried in a fixed order, and a tag counts only when exactly one such child exists.
	 * For example, two selectedByExpression children fall through to selectedBy. The
	 * selectedByTarget tag is considered only for fragments, and null means no tag matched.
	 */
	private static IXMLTextModelItem findSelectionItem(IXMLTextModelItem owner, boolean isFragment) {
		IXMLTextModelItem[] sel = owner.getChildrenByName("selectedByExpression");
		if(sel.length == 1)
			return sel[0];
		sel = owner.getChildrenByName("selectedBy");
		if(sel.length == 1)
			return sel[0];
		if(isFragment) {
			sel = owner.getChildrenByName("selectedByTarget");
			if(sel.length == 1)
				return sel[0];
		}
		sel = owner.getChildrenByName("selectedByBundle");
		if(sel.length == 1)
			return sel[0];
		return null;
	}


}
