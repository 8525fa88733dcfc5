/*
 * Gives product tree nodes a completion icon: versions and fixes in the selected collection show a
 * success or an error icon, and all other nodes show none. A version or fix counts as a success
 * only if the success collection holds an equal item that also comes from the same repository. An
 * equal item from another repository therefore still shows the error icon.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductFix;
import com.ibm.cic.common.ui.internal.productModel.ProductLabelProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class CompletionLabelProvider extends ProductLabelProvider {

	private AbstractCICLabelProvider iconCache;
	private Collection success;
	private Collection selected;

	public CompletionLabelProvider(AbstractCICLabelProvider provider, Control control, Collection selected, Collection success)
	{
		super(provider, control);
		this.iconCache = provider;
		this.success = success;
		this.selected = selected;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object node) {
		Object content = ((ITreeNode)node).getObject(); 
		if ((content instanceof ProductVersion) || (content instanceof ProductFix)) {
			// Unselected versions and fixes get no icon, so only chosen items show an outcome.
			if (!selected.contains(content)) {
				return null;
			}
			if (success.contains(content) && verifyRepository(success, content)) {
				return iconCache.get(ROSAuthorUIImages.COMPLETION_SUCCESS_ITEM);
			} else {
				return iconCache.get(ROSAuthorUIImages.COMPLETION_ERROR_ITEM);
			}
		} 
    	return null;
	}
	/**
	 * Equality alone is not enough here: the loop checks every equal success item and returns true
	 * only when that item's repository equals the repository of content. For example, a version
	 * found in the success list but taken from a different repository yields false and so gets the
	 * error icon. A null repository on the success item never matches.
	 */
	private boolean verifyRepository(Collection successItems, Object content) {
		
		for (Iterator it = successItems.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj.equals(content)) {

				IRepository successRepo = null;
				IRepository contentRepo = null;
				if (content instanceof ProductVersion) {
					successRepo = ((ProductVersion)obj).getOffering().getRepository();
					contentRepo = ((ProductVersion)content).getOffering().getRepository();
				} else if (content instanceof ProductFix) {
					successRepo = ((ProductFix)obj).getFix().getRepository();
					contentRepo = ((ProductFix)content).getFix().getRepository();
				}

				if (successRepo != null && successRepo.equals(contentRepo)) {
					return true;
				}
			}
		}
		
		return false;
	}

	//delegates to the shared icon cache
	public Image get(ImageDescriptor id) {
		return iconCache.get(id);
	}
}
