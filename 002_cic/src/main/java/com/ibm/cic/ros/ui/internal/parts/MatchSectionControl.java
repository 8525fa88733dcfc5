/*
 * Filtered picker for a SelectElementDialog: a text field over a table lists the given elements
 * whose toString begins with the typed text, ignoring case. Every edit rebuilds the table and
 * filteredElems in the same order, so a table row index maps to an element, and the dialog's OK
 * button is enabled only while a row is selected. createContent must be called before any other
 * use, and getSelectionIndex must be called to store the row before getSelectedObject reads it.
 */
package com.ibm.cic.ros.ui.internal.parts;

import com.ibm.cic.ros.ui.internal.dialogs.SelectElementDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MatchSectionControl extends Composite {

	private String labelString;
	private Font font;
	private Table matchList;
	
	private Text text;
	private SelectElementDialog dialog;
	
	private Collection elements;
	/**
	 * Elements shown in the table, in row order; rebuilt on every filter change.
	 */
	private List filteredElems = new ArrayList();
	
	private int indexToSelect; // The index of the element selected in the filtered children list
	private Object initialInput;
	/**
	 * Images created for element rows, keyed by descriptor and disposed in dispose.
	 */
	private Map images = new HashMap();

	/**
	 * @param parent
	 * @param dialog
	 * @param label
	 * @param elements 
	 * @param initialInput 
	 */
	public MatchSectionControl(Composite parent, SelectElementDialog dialog, String label, Collection elements, Object initialInput) {
		super(parent, SWT.NONE);
		
		this.labelString = label;
		this.elements = elements;
		this.dialog = dialog;
		this.font = parent.getFont();
		this.initialInput = initialInput;
	}
	
	/**
	 * @param parent
	 * @param dialog
	 * @param label
	 * @param elements
	 */
	public MatchSectionControl(Composite parent, SelectElementDialog dialog, String label, List elements) {
		this(parent, dialog, label, elements, null);
	}
	
	/***************************************************************************
	 * Create this selection page.
	 * <p>
	 * This method does not trigger any state changes but only creates the
	 * content.
	 **************************************************************************/
	public Composite createContent() {
		final Composite parent = this;
		
		// Define the main composite
        Composite comp= new Composite(parent, SWT.NONE);
		GridData compData = new GridData(GridData.FILL_BOTH);
		compData.widthHint = 300;
		comp.setLayoutData(compData);


		comp.setLayout(new GridLayout());
		comp.setFont(font);
		
		Label cLabel = new Label(comp, SWT.NONE);
		cLabel.setText(labelString);
		cLabel.setFont(font);
		GridData gridData= new GridData();
		gridData.verticalAlignment= GridData.BEGINNING;
		cLabel.setLayoutData(gridData);
		
		text = new Text(comp, SWT.BORDER);
		text.setFont(font);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		text.setLayoutData(data);
		
		
		
		// The text is set before the listener is attached, so this does not trigger filtering; the
		// explicit call at the end filters once.
		if (initialInput != null) {
			text.setText(initialInput.toString());
		}
		
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				displayMatchingStrings(text.getText());
			}
		});
		

		matchList = new Table(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		matchList.setLinesVisible(false);
		matchList.setHeaderVisible(false);
		matchList.pack();
		matchList.setFont(font);

		data = new GridData();
		data.heightHint = matchList.getItemHeight() * 15;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		matchList.setLayoutData(data);
		
		// A double-click accepts the current selection through the dialog's okPressed; single
		// clicks do nothing extra.
		matchList.addMouseListener(new MouseListener(){
			public void mouseDoubleClick(MouseEvent e) {
				dialog.okPressed();
			}

			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {}
		});

		// A null initial input gives an empty prefix, which matches every element, so the full
		// list is shown.
		String labelInit = getElementLabel(initialInput);
		
		displayMatchingStrings(labelInit);
		return comp;
	}
	
	private String getElementLabel(Object element) {
		if (element != null) {
			return element.toString();
		}
		return ""; //$NON-NLS-1$
	}
	
	private Image getImage(Object element) {
		ImageDescriptor imageDes = null; 
		
		if(imageDes != null) {
			Image image = (Image) images.get(imageDes);
			if(image == null) {
				image = imageDes.createImage();
				images.put(imageDes, image);
			}
			return image;
		}
		return null;
	}
	
	/**
	 * Matching is by prefix and ignores case. For elements "abc" then "ab" and input "ab", both
	 * match, and "ab" equals the prefix exactly, so selectedIndex becomes 1 and the second row is
	 * selected; without an exact match the first row is selected. If several rows match exactly,
	 * the last one wins.
	 */
	private void displayMatchingStrings(String initInput) {
		matchList.removeAll();
		filteredElems.clear();
		String upperCasePrefix = initInput.toUpperCase();
		int matchCount = 0;
		int selectedIndex = 0;

		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			String elementName = getElementLabel(element);
			
			if (elementName != null && elementName.toUpperCase().startsWith(upperCasePrefix)) {
				matchCount++;
				TableItem item = new TableItem(matchList, SWT.NONE);
				item.setText(elementName);
				item.setImage(getImage(element));
				filteredElems.add(element);
				if (elementName.toUpperCase().equals(upperCasePrefix))
					selectedIndex = matchCount - 1;
			}
		}

		if (matchCount > 0) {
			matchList.select(selectedIndex);
			matchList.showSelection();
		}
		
		// A null OK button is skipped; otherwise it is enabled only when rows exist and one is
		// selected.
		Button okButton = dialog.getOkButton();
		
		if (filteredElems.size() > 0 && matchList.getSelectionIndex() > -1) {
			if(okButton != null)
				okButton.setEnabled(true);
		}
		else {
			if(okButton != null)
				okButton.setEnabled(false);
		}
	}
	
	/**
	 * Despite returning nothing, this copies the table's current selection into indexToSelect;
	 * call it while the table still exists and before getSelectedObject.
	 */
	public void getSelectionIndex() {
		indexToSelect = matchList.getSelectionIndex();
	}
	
	/**
	 * Returns the element behind the stored row, or null when no row was selected (index -1).
	 */
	public Object getSelectedObject() {
		if (indexToSelect != -1)
			return filteredElems.get(indexToSelect);

		return null;
	}

	/**
	 * Releases each image cached by getImage.
	 */
	public void dispose() {
		//dispose off images
		for (Iterator iter = images.values().iterator(); iter.hasNext();) {
			((Image)iter.next()).dispose();
		}
	}
}
