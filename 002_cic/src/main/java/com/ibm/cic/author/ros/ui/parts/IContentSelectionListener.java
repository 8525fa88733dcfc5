/*
 * Callback for receiving a new structured selection of content.
 */
package com.ibm.cic.author.ros.ui.parts;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface IContentSelectionListener {
    public void contentSelectionChanged(IStructuredSelection s);
}
