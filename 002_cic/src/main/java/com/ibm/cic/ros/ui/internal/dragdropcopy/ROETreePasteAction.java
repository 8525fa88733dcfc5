package com.ibm.cic.ros.ui.internal.dragdropcopy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Event;

/**
 * Paste action for the ROE tree. Each selection change decides whether a paste is possible, and
 * the action then runs the operation it recorded.
 */
public class ROETreePasteAction extends ROEAbstractClipboardAction
{
	/**
	 * The paste operation chosen by the last onSelectionKindChanged: 1 pastes components, 4 pastes
	 * features, 0 means neither. runWithEvent dispatches on this value.
	 */
	private int targetKind;
	
	public ROETreePasteAction(StructuredViewer inViewer, Clipboard clip)
	{
		super(inViewer, clip, Messages.ROETreePasteAction_paste, ROSAuthorUIImages.DESC_PASTE);
		setDisabledImageDescriptor(ROSAuthorUIImages.DESC_PASTE_DIS);

		this.targetKind = 0;
	}

	/*
	 * Pasting components is allowed in the following circumstances:
	 *    1) A single component is pasted
	 *    2) A single component is selected (the target).
	 *
	 * Pasting features is allowed: 
	 *    1) If the selection is a single Component or feature and the clipboard is filled with features.
	 */

	// selectionKind is one of the types Component, Multiple Components, Features, Multiple Features.
	protected void onSelectionKindChanged(int selectionKind, SelectionProperties sp)
	{
		// A node in a read-only repository disables the action and clears targetKind at once.
		if (ROEModelUtils.isInReadonlyRepository(sp.getSingleNode()))
		{
			targetKind = 0;
			setEnabled(false);
			return;
		}

		boolean enabled = false;
		// keep enabled as false unless an op is possible. Each op,
		// as tested for, sets this to true...
		// keep track of the actual op to perform, this
		// will be used to determine what operation to perform
		targetKind = 0;
		
		List list = getClipList();

		// The clipboard holds no ROETransfer list, so there is nothing to paste.
		if (list == null)
		{
			setEnabled(false);
			return;
		}

		switch (selectionKind)
		{
		case 1:
		{
			// The clip kind is tested as a bit mask, so a clipboard holding several kinds can
			// still match.
			boolean pasteComponents = ((getClipKind(list) & 0x12) != 0);
			boolean singleSource = (list.size() == 1);
			boolean singleTarget = sp.isSingle();
			
			// Either side being single is enough. Several components can go onto one target, or
			// one component onto several targets.
			if (pasteComponents && (singleSource || singleTarget))
			{
				// paste => components,
				// source is a single components, and
				// target is a single component
				// also pasting multiple components into a singel component targer
				enabled = true;
				targetKind = 1;
			}
			break;
		}
		
		case 2: // fall through
		case 4:
			if (sp.isSingle() && (getClipKind(list) & 0xc) != 0)
			{
				// paste => features,
				// target is a single component or feature.
				// source is at least one feature
				enabled = true;
				targetKind = 4;
			}
			break;
			
		default:
			break;
		}

		setEnabled(enabled);
	}
	
	private List getClipList()
	{
		Object obj = getClipboard().getContents(ROETransfer.getInstance());
		if (obj instanceof List)
			return (List)obj;
		return null;
	}

	/**
	 * Classifies the clipboard contents the same way a tree selection is classified.
	 */
	private int getClipKind(List list) {
		SelectionProperties sp = new SelectionProperties(list.toArray());
		return CutPasteUtils.getSelectionKind(sp);
	}
	


	public void runWithEvent(Event event)
	{
		if ( !isEnabled() )
			return;

		boolean isCopy = true;
		
		// The clipboard is read again here, and may no longer hold a List.
		List sourceNodes = getClipList();
		if (sourceNodes == null)
			return;
		List targetNodes = getSelection().toList();
		int location = ViewerDropAdapter.LOCATION_ON;
		
		boolean refresh = false;
		List newContent = new ArrayList();

		if (targetKind == 1)
		{
			refresh = CutPasteUtils.copyComponents(sourceNodes, targetNodes, location, isCopy, newContent);
		}
		else if (targetKind == 4)
		{
			// Only one target is allowed
			ITreeNode targetNode = (ITreeNode)targetNodes.get(0);
			refresh = CutPasteUtils.moveFeatures(sourceNodes, targetNode, location, newContent);
		}
		
		
		if (refresh)
		{
			// With one target, the new content under it is selected. With several targets the
			// whole viewer is refreshed instead.
			if (targetNodes.size() == 1) 
			{
				selectNodes(getNodeProvider().getNodes((ITreeNode)targetNodes.get(0), newContent)); // select all the target's children			
		
			}
			else // list of selected trigger components
			{
				getViewer().refresh();
			}
		}


	}	


}
