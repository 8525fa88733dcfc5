/*
 * Supplies the Eclipse Forms details pages shown beside a tree viewer. getPageKey maps the
 * selected tree node to one key constant, chosen by the kind of content (repository, offering,
 * fix, feature group, feature or contributor id) and by whether the owning repository is writable;
 * getPage builds one page per key and caches it. Every page extends SuperPage, which builds a
 * titled section of caption/field rows and forwards model property changes to updateChanges on the
 * UI thread through syncExec. The content pages store the node on selectionChanged, register as
 * its listener and fill their fields, while commit unregisters and forgets it. Edits in writable
 * fields go through writeValue to ROEModelAdapters, and the viewer labels refresh when the write
 * reports a change.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.OfferingReference;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingProperty.Type;
import com.ibm.cic.common.core.model.utils.OfferingProperty.VersionedId;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.model.IPropertyChangeListener;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.model.Property;
import com.ibm.cic.common.ui.internal.model.TreeNode;
import com.ibm.cic.ros.ui.internal.actions.RecommendOfferingAction;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelAdapters;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;
import com.ibm.cic.ros.ui.internal.model.ROEProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ROEDetails implements IDetailsPageProvider {

	/**
	 * Tree viewer whose labels the pages refresh after a successful write or a change to the
	 * recommended version.
	 */
	private TreeViewer viewer;
	/**
	 * Lazily filled cache from PageKey (or null) to the page built for it, so each key yields the
	 * same page instance on every lookup.
	 */
	private Map pageKey2Page;
	/**
	 * Substituted for null or absent values before they reach a Text widget.
	 */
	private static final String EMPTY = ""; //$NON-NLS-1$

	/**
	 * Base for all pages here: subclasses supply writeValue, updateChanges, and usually
	 * selectionChanged and commit, and build their rows with the createLabelAnd... helpers after
	 * calling createContents.
	 */
	static abstract class SuperPage extends AbstractFormPart implements IDetailsPage, Listener, IPropertyChangeListener {
		/**
		 * Fixed at construction; decides whether text fields are editable, whether text modify
		 * listeners are attached, and by default whether borders are painted.
		 */
		protected boolean isWritable;
		protected Composite container;
		protected Display display;
		protected FormToolkit toolkit;
		/**
		 * True only while a modify listener is inside writeValue; every updateChanges returns
		 * early while it is set, so the model notification caused by the write cannot rewrite the
		 * field the user is typing in or jump its caret.
		 */
		protected boolean isUserTypingSemaphore = false;

		protected SuperPage(boolean isWritable) {
			this.isWritable = isWritable;
		}

		/** call is as createContents(myComposite, ncols, "section title"); */
		public void createContents(Composite parent, int numCols, String title) {
			// Shortcut that paints field borders only on writable pages.
			createContents(parent, numCols, title, isWritable);
		}

		/**
		 * getManagedForm must already be set, which AbstractFormPart does in initialize, because
		 * the toolkit comes from it; afterwards container is the section's client, with numCols
		 * columns, and every helper adds its widgets to it.
		 */
		public void createContents(Composite parent, int numCols, String title, boolean paintBorders) {
			this.display = parent.getDisplay();
			// Show and Hide on the parent reach handleEvent, which turns them into
			// onVisiblityChange calls.
			parent.addListener(SWT.Hide, this);
			parent.addListener(SWT.Show, this);
			this.toolkit = getManagedForm().getToolkit();

			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = 0;
			parent.setLayout(layout);

			Section section = toolkit.createSection(parent, Section.SHORT_TITLE_BAR);

			section.setLayoutData(new GridData(GridData.FILL_BOTH));
			section.marginHeight = 5;
			section.marginWidth = 5;
			section.setText(title);

			container = toolkit.createComposite(section);
			section.setClient(container);
			container.setLayoutData(new GridData(GridData.FILL_BOTH));
			container.setLayout(new GridLayout(numCols, false));

			// Lets the toolkit draw flat borders around the fields later added to container.
			if (paintBorders) {
				toolkit.paintBordersFor(container);
			}
		}

		/**
		 * Any other event type is ignored.
		 */
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.Show:
				onVisiblityChange(true);
				break;
			case SWT.Hide:
				onVisiblityChange(false);
				break;
			}
		}

		/**
		 * Receives true when the parent composite is shown and false when it is hidden.
		 */
		protected void onVisiblityChange(boolean visible) {
			// override me
		}

		/** Called by the model, possibly off the UI thread. */
		public void propertyChanged(final ITreeNode node, final Property property) {
			// syncExec blocks the caller until the UI thread has run updateChanges; display is
			// assigned in createContents, so that must run before any notification arrives.
			display.syncExec(new Runnable() {
				public void run() {
					updateChanges(node, property);
				}
			});
		}

		/** Always called in the UI thread.
		 * If property == null, the implementation figures out itself what changed. */
		protected abstract void updateChanges(ITreeNode node, Property property);

		//////////////////////////////////////////////////////////////////////////
		
		protected Text createLabelAndText(String caption, boolean multiline, final Property property) {
			// Adds a caption label, then a Text below or beside it depending on the container's
			// columns; a multi-line field wraps, scrolls and takes spare vertical space. On
			// writable pages each change in the text calls writeValue with the given property,
			// which may be null.
			Label lblCaption = toolkit.createLabel(container, caption);
			if (multiline) {
				// Top-aligns the caption so it stays by the first line of a tall field.
				lblCaption.setLayoutData(new GridData(SWT.DEFAULT, SWT.BEGINNING, false, false));
			}
			nudgeDown(lblCaption);
			
			int style = multiline? 
					SWT.WRAP | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL  
					: SWT.SINGLE;
			
			final Text txt = toolkit.createText(container, EMPTY, style);
			txt.setLayoutData(new GridData(SWT.FILL, multiline? 
					SWT.FILL 
					: SWT.DEFAULT, true, multiline));
			nudgeRight(txt);

			// Read-only pages get a non-editable field and no listener, so nothing typed there is
			// ever written.
			txt.setEditable(isWritable);
			if (isWritable) {
				txt.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// Raising the flag around the write keeps updateChanges from reacting to
						// the notification this write triggers.
						isUserTypingSemaphore = true;
						writeValue(property);
						isUserTypingSemaphore = false;
					}
				});
			}
			return txt;
		}

		/**
		 * Like createLabelAndText for a single line, but the Text sits in its own composite that
		 * paints its border, so the border shows even when the section container does not paint
		 * borders.
		 */
		protected Text createLabelAndBorderedText(String caption, final Property property) {
			Label lbl = toolkit.createLabel(container, caption);
			nudgeDown(lbl);

			Composite txtContainer = toolkit.createComposite(container);
			GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
			gd.horizontalIndent = -4;
			txtContainer.setLayoutData(gd);

			txtContainer.setLayout(new GridLayout());
			toolkit.paintBordersFor(txtContainer);
			nudgeRight(txtContainer);

			final Text txt = toolkit.createText(txtContainer, EMPTY, SWT.SINGLE);
			txt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			txt.setEditable(isWritable);
			if (isWritable) {
				txt.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						isUserTypingSemaphore = true;
						writeValue(property);
						isUserTypingSemaphore = false;
					}
				});
			}
			return txt;
		}
		
		/**
		 * Read-only Text used as a value label, with no property and no listener. Its horizontal
		 * indent starts at 3 and nudgeRight adds 15, so it ends at 18.
		 */
		protected Text createLabelAndLabel(String caption) {
			Label lblCaption = toolkit.createLabel(container, caption);
			nudgeDown(lblCaption);
			Text txt = toolkit.createText(container, EMPTY);
			txt.setEditable(false);
			GridData gd = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
			gd.horizontalIndent = 3;
			txt.setLayoutData(gd);
			nudgeRight(txt);
			return txt;
		}

		/**
		 * Caption plus an empty table viewer that fills the remaining space. The caption's
		 * vertical indent starts at 2, and nudgeDown raises it to 7.
		 */
		protected TableViewer createLabelAndTable(String caption) {
			Label lblCaption = toolkit.createLabel(container, caption);
			GridData gd = new GridData(SWT.DEFAULT, SWT.BEGINNING, false, false);
			gd.verticalIndent = 2;
			lblCaption.setLayoutData(gd);
			
			nudgeDown(lblCaption);

			Table tbl = toolkit.createTable(container, SWT.NONE);
			TableViewer tv = new TableViewer(tbl);
			tbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			nudgeRight(tbl);
			
			return tv;
		}

		/**
		 * Read-only drop-down, enabled only on writable pages. The modify listener is attached
		 * whatever isWritable is, and it sets the semaphore around writeValue just as the text
		 * fields do.
		 */
		protected Combo createLabelAndCombo(String caption, final Property property) {
			Label lbl = toolkit.createLabel(container, caption);
			nudgeDown(lbl);
			Combo cmb = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
			cmb.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			cmb.setEnabled(isWritable);

			cmb.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					isUserTypingSemaphore = true;
					writeValue(property);
					isUserTypingSemaphore = false;
				}
			});
			nudgeRight(cmb);

			return cmb;
		}

		/**
		 * Creates one radio button per caption in a row-laid composite and returns them in caption
		 * order. Callers attach the selection listeners themselves.
		 */
		protected Button[] createLabelAndRadios(String caption, String[] sCaptions) {
			Label lbl = toolkit.createLabel(container, caption);
			nudgeDown(lbl);
			Composite box = toolkit.createComposite(container);
			box.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
			box.setLayout(new RowLayout());
			nudgeRight(box);

			List/* of Button*/ radios = new ArrayList();
			for (int ix = 0; ix < sCaptions.length; ix++) {
				Button b = toolkit.createButton(box, sCaptions[ix], SWT.RADIO);
				// Stores the caption's index, 0 for the first, so a listener can tell which option
				// was picked without comparing labels.
				b.setData(new Integer(ix));
				radios.add(b);
			}
			return (Button[]) radios.toArray(new Button[radios.size()]);
		}

		/**
		 * Receives the property bound when the field was created; implementations read the
		 * matching widget and ignore properties they do not handle, null included.
		 */
		protected abstract void writeValue(Property p);
		
		//////////////////////////////////////

		protected void setText(Text txt, String value) {
			if (value == null)
				value = EMPTY;
			txt.setText(value);
			txt.setSelection(txt.getText().length());
		}
		
		/**
		 * False when either the Information or its name is null; callers then show EMPTY.
		 */
		protected boolean hasName(Information info) {
			if (info == null)
				return false;
			if (info.getName() == null)
				return false;
			return true;
		}

		/**
		 * Same test as hasName, applied to the description.
		 */
		protected boolean hasDescription(Information info) {
			if (info == null)
				return false;
			if (info.getDescription() == null)
				return false;
			return true;
		}
		
		/**
		 * Adds 5 to the vertical indent on top of any value already set, creating GridData if the
		 * control has none; any existing layout data must be GridData or the cast fails.
		 */
		private void nudgeDown(Control c) {
			GridData d = (GridData) c.getLayoutData();
			if (d == null) {
				c.setLayoutData(d = new GridData());
			}
			d.verticalIndent += 5;
		}

		/**
		 * Adds 15 to the horizontal indent on the same terms as nudgeDown.
		 */
		private void nudgeRight(Control c) {
			GridData d = (GridData) c.getLayoutData();
			if (d == null) {
				c.setLayoutData(d = new GridData());
			}
			d.horizontalIndent += 15;
		}
		
	}

	/**
	 * Shows a repository's name, editable when the repository is writable, and its location as
	 * read-only text.
	 */
	private class RepositoryPage extends SuperPage {
		/**
		 * Set by selectionChanged and cleared by commit; commit dereferences it, so a selection
		 * must come first.
		 */
		private TreeNode showingRepository = null;
		private Text txtName;
		private Text lblLocation;
		
		public RepositoryPage(boolean isWritable) {
			super(isWritable);
		}

		public void createContents(Composite parent) {
			// Section borders are off; the name field paints its own border.
			super.createContents(parent, 1 /* numColumns*/, Messages.ROEDetails_repositoryPageTitle, false /* paintBorders */);

			txtName = createLabelAndBorderedText(Messages.ROEDetails_repositoryNameLabel, ROEProperty.NAME);
			lblLocation = createLabelAndLabel(Messages.ROEDetails_repositoryLocationLabel);
		}

		public void setFocus() {
			txtName.setFocus();
		}

		public void commit(boolean onSave) {
			showingRepository.removeListener(this);
			showingRepository = null;
		}

		protected void writeValue(Property p) {
			if (p == ROEProperty.NAME) {
				// The name is trimmed before writing, and the label refreshes only if the adapter
				// reports a change.
				if (ROEModelAdapters.getInstance().write(showingRepository, p, txtName.getText().trim())) {
					viewer.update(showingRepository, null);
				}
			}
		}
		
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Only the first selected element is shown, and it must be a TreeNode.
			showingRepository = (TreeNode) ssel.getFirstElement();
			showingRepository.addListener(this);
			// Null property means refresh every field.
			updateChanges(null /* node */, null /* property*/);
		}

		protected void updateChanges(ITreeNode node, Property property) {
			if (isUserTypingSemaphore)
				return;
			// The node's content must be an IRepository, as getPageKey checked when it picked this
			// page.
			IRepository rep = (IRepository) showingRepository.getObject();
			setText(txtName, rep.getName());
			lblLocation.setText(rep.getLocationStr());
		}
	}

	/**
	 * Shows an offering's name, identity, version, recommended flag, description and, only for
	 * custom-type offerings, read-only custom details.
	 */
	private class OfferingPage extends SuperPage {

		private TreeNode showingOffering = null;
		private Text txtName;
		private Text txtId;
		private Text txtVersion;
		private Button[] radios;
		private Text lblIsRecommended;
		private Text txtDescription;
		private Text txtCustomText;
		private Label lblCustomText;
		/**
		 * Tracks whether the custom-details row is shown, so the layout is redone only when that
		 * flips; it starts true because the row is created visible.
		 */
		boolean isCustomVisible = true;
		
		/**
		 * Indices into radioLabels and the Integer data stored on the radio buttons.
		 */
		private static final int YES = 0;
		private static final int NO = 1;
		private final String[] radioLabels = {Messages.ROEDetails_yes, Messages.ROEDetails_no};
		
		public OfferingPage(boolean isWritable) {
			super(isWritable);
		}

		public void createContents(Composite parent) {
			// Uses the generic title at first; selectionChanged replaces it with the offering
			// type's display name.
			super.createContents(parent, 1, Messages.ROEDetails_offeringPageTyiel);

			txtName = createLabelAndText(Messages.ROEDetails_offeringNameLabel, false, ROEProperty.NAME);
			txtId = createLabelAndText(Messages.ROEDetails_offeringIdentityLabel, false, ROEProperty.IDENTITY);
			txtVersion = createLabelAndText(Messages.ROEDetails_offeringVersionLabel, false, ROEProperty.VERSION);
			
			// Writable pages get Yes/No radios; read-only pages show the current answer as text.
			if (isWritable) {
				radios = createLabelAndRadios(Messages.ROEDetails_offeringRecommendedLabel, radioLabels);
			} else {
				lblIsRecommended = createLabelAndLabel(Messages.ROEDetails_offeringRecommendedLabel);
			}
			txtDescription = createLabelAndText(Messages.ROEDetails_offeringDescriptionLabel, true, ROEProperty.DESCR);
			
			// Created with a null property; its listener's writeValue(null) matches no branch, so
			// nothing is written.
			txtCustomText = createLabelAndText(Messages.ROEDetails_offeringCustomDetailsLabel, true, null /* property*/);
			txtCustomText.setEditable(false);
			
			// createLabelAndText adds the caption label just before its Text, so the control one
			// index earlier among the container's children is this field's caption, which is
			// hidden and shown with it.
			List siblings = Arrays.asList(txtCustomText.getParent().getChildren());
			int tpos = siblings.indexOf(txtCustomText);
			lblCustomText = (Label) siblings.get(tpos-1);

			if (isWritable) {
				// Selecting a radio fires for the button losing selection as well as for the one
				// gaining it, so the unselected event is skipped and the change is applied once.
				SelectionAdapter selectionAdapter = new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Button b = (Button) e.widget;
						if (!b.getSelection())
							return;
						int option = ((Integer) b.getData()).intValue();
						
						// The option index compares to YES to give the new flag; the wrappers the
						// action returns are the nodes whose labels change.
						List refreshWrappers = RecommendOfferingAction.changeRecommendedVersion(showingOffering, (option == YES));
						viewer.update(refreshWrappers.toArray(), null);
					}
				};
				radios[0].addSelectionListener(selectionAdapter);
				radios[1].addSelectionListener(selectionAdapter);
			}
		}

		public void setFocus() {
			txtName.setFocus();
		}

		public void commit(boolean onSave) {
			showingOffering.removeListener(this);
			showingOffering = null;
		}

		/**
		 * Name, identity and version are trimmed, but the description is written as typed. A
		 * reported change invalidates the offering's wrapper, marks it dirty and refreshes its
		 * label.
		 */
		protected void writeValue(Property p) {
			boolean changed = false;
			if (p == ROEProperty.NAME) {
				changed = ROEModelAdapters.getInstance().write(showingOffering, p, txtName.getText().trim());
			} else if (p == ROEProperty.IDENTITY) {
				changed = ROEModelAdapters.getInstance().write(showingOffering, p, txtId.getText().trim());
			} else if (p == ROEProperty.VERSION) {
				changed = ROEModelAdapters.getInstance().write(showingOffering, p, txtVersion.getText().trim());
			} else if (p == ROEProperty.DESCR) {
				changed = ROEModelAdapters.getInstance().write(showingOffering, p, txtDescription.getText());
			}
			if (changed) {
				ContentWrapper.invalidate(showingOffering);
				ContentWrapper.setDirty(showingOffering);
				viewer.update(showingOffering, null);
			}
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			showingOffering = (TreeNode) ssel.getFirstElement();
			showingOffering.addListener(this);
			
			// The content must be an OfferingReference, a narrower type than the IOffering test
			// that chose this page.
			IOffering offering = (OfferingReference) showingOffering.getObject();
			Type t = OfferingProperty.getType(offering);
			// The container's parent is the Section, because createContents made the container its
			// client.
			Section section = (Section) container.getParent();
			section.setText(t.getDisplayName());
			
			updateChanges(null /* node */, null /* property*/);
		}

		public void updateChanges(ITreeNode node, Property property) {
			if (isUserTypingSemaphore)
				return;
			OfferingReference offering = (OfferingReference) showingOffering.getObject();
			setText(txtName, hasName(offering.getInformation())?
					offering.getName()
					: EMPTY);
			setText(txtDescription, hasDescription(offering.getInformation())?
					offering.getInformation().getDescription()
					: EMPTY);
			setText(txtId, offering.getIdentity().getId());
			setText(txtVersion, offering.getVersion().toString());
			// Button.setSelection sends no selection event, so refreshing the radios does not call
			// changeRecommendedVersion again.
			if (isWritable) {
				radios[0].setSelection(offering.isRecommended());
				radios[1].setSelection(! offering.isRecommended());
			} else {
				if (offering.isRecommended()) {
					lblIsRecommended.setText(radioLabels[0]);
				} else {
					lblIsRecommended.setText(radioLabels[1]);
				}
			}
			
			boolean enableCustomText = OfferingProperty.getType(offering) == Type.CUSTOM;
			// True only when the stored visibility differs from the wanted one.
			if ((isCustomVisible && ! enableCustomText) || (! isCustomVisible && enableCustomText)) {
				txtCustomText.setVisible(enableCustomText);
				lblCustomText.setVisible(enableCustomText);
				txtCustomText.getParent().layout();
				isCustomVisible = enableCustomText;
			}
			// The custom text is refreshed only for custom offerings; otherwise the hidden field
			// keeps its old text.
			if (enableCustomText) {
				txtCustomText.setText(OfferingProperty.getComment(offering));
			}
		}
	}

	/**
	 * Shows a fix's name, identity, version, the identity and version of the offering it applies
	 * to, and its description.
	 */
	private class FixPage extends SuperPage { 
		private TreeNode showingFix = null;
		private Text txtName;
		private Text txtId;
		private Text txtVersion;
		private Text txtAppliesToId;
		private Text txtAppliesToVer;
		private Text txtDescription;
		
		public FixPage(boolean isWritable) { 
			super(isWritable);
		}

		public void createContents(Composite parent) {
			super.createContents(parent, 1, Messages.ROEDetails_Fix);

			txtName = createLabelAndText(Messages.ROEDetails_FixName, false, ROEProperty.NAME);
			txtId = createLabelAndText(Messages.ROEDetails_FixId, false, ROEProperty.IDENTITY);
			txtVersion = createLabelAndText(Messages.ROEDetails_FixVersion, false, ROEProperty.VERSION);
			txtAppliesToId = createLabelAndText(Messages.ROEDetails_ApplyToPackageId, false, ROEProperty.OFFR_IDENTITY);
			txtAppliesToVer = createLabelAndText(Messages.ROEDetails_ApplyToPacakgeVersion, false, ROEProperty.OFFR_VERSION);
			txtDescription = createLabelAndText(Messages.ROEDetails_offeringDescriptionLabel, true, ROEProperty.DESCR);
		}

		public void setFocus() {
			txtName.setFocus();
		}

		public void commit(boolean onSave) {
			showingFix.removeListener(this);
			showingFix = null;
		}

		/**
		 * p matches at most one branch, so at most one write runs; the description is written
		 * untrimmed. A reported change invalidates, dirties and refreshes the fix's own node.
		 */
		protected void writeValue(Property p) {
			boolean changed = false;
			if (p == ROEProperty.NAME) {
				changed |= writeValue(p, txtName.getText().trim());
			}
			if (p == ROEProperty.IDENTITY) {
				changed |= writeValue(p, txtId.getText().trim());
			}
			if (p == ROEProperty.VERSION) {
				changed |= writeValue(p, txtVersion.getText().trim());
			}
			if (p == ROEProperty.OFFR_IDENTITY) {
				changed |= writeValue(p, txtAppliesToId.getText().trim());
			}
			if (p == ROEProperty.OFFR_VERSION) {
				changed |= writeValue(p, txtAppliesToVer.getText().trim());
			}
			if (p == ROEProperty.DESCR) {
				changed |= writeValue(p, txtDescription.getText());
			}
			if (changed) {
				ContentWrapper.invalidate(showingFix);
				ContentWrapper.setDirty(showingFix);
				viewer.update(showingFix, null);
			}
		}

		/**
		 * Writes one value to the shown fix through the model adapter and returns whether the
		 * adapter reports a change.
		 */
		private boolean writeValue(Property p, String value) {
			return ROEModelAdapters.getInstance().write(showingFix, p, value);
		}
		
		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			showingFix = (TreeNode) ssel.getFirstElement();
			showingFix.addListener(this);
			updateChanges(null /* node */, null /* property*/);
		}

		protected void updateChanges(ITreeNode node, Property property) {
			if (isUserTypingSemaphore)
				return;
			IFix fix = (IFix) showingFix.getObject();
			setText(txtName, hasName(fix.getInformation())?
					fix.getName()
					: EMPTY);
			setText(txtDescription,
					hasDescription(fix.getInformation())?
						fix.getInformation().getDescription()
						: EMPTY);
			setText(txtId, fix.getIdentity().getId());
			setText(txtVersion, fix.getVersion().toString());
			setText(txtAppliesToId, fix.getOfferingId().getId());
			setText(txtAppliesToVer, fix.getOfferingVersion().toString());
		}
	}

	/**
	 * Shared page for feature groups and single features: name, kind chosen from a combo, and
	 * description.
	 */
	private abstract class FeatureBasePage extends SuperPage {
		/**
		 * True for FeatureGroupPage and false for FeaturePage.
		 */
		protected boolean isGroup;
		private TreeNode showingFeature = null;
		/**
		 * Two maps between the four kinds and their combo indices, filled by addComboItem in call
		 * order.
		 */
		private Map/* of FeatureKind, Integer(ordinal)*/ feature2OrdinalMap = new HashMap();
		private Map/* of Integer(ordinal), FeatureKind*/ ordinal2FeatureMap = new HashMap();

		private Text txtName;
		private Combo cmbKind;
		private Text txtDescription;
		
		protected FeatureBasePage(boolean isWritable, boolean isGroup) {
			super(isWritable);
			this.isGroup = isGroup;
		}

		public void createContents(Composite parent, String title) {
			super.createContents(parent, 1, title);

			txtName = createLabelAndText(Messages.ROEDetails_featuresNameLabel, false, ROEProperty.NAME);
			cmbKind = createLabelAndCombo(Messages.ROEDetails_featuresKindLabel, ROEProperty.KIND);
			txtDescription = createLabelAndText(Messages.ROEDetails_featuresDescriptionLabel, true, ROEProperty.DESCR);

			// Call order fixes the indices: REQUIRED_VISIBLE is 0, REQUIRED_NOT_VISIBLE 1,
			// OPTIONAL_SELECTED 2 and OPTIONAL_NOT_SELECTED 3.
			addComboItem(FeatureKind.REQUIRED_VISIBLE);
			addComboItem(FeatureKind.REQUIRED_NOT_VISIBLE);
			addComboItem(FeatureKind.OPTIONAL_SELECTED);
			addComboItem(FeatureKind.OPTIONAL_NOT_SELECTED);
		}

		private void addComboItem(FeatureKind kind) {
			// The item count before adding becomes the new index, so indices run 0, 1, 2, 3 with
			// no gaps.
			int ordinal = cmbKind.getItemCount();
			feature2OrdinalMap.put(kind, new Integer(ordinal));
			ordinal2FeatureMap.put(new Integer(ordinal), kind);
			cmbKind.add(kind.getDisplayName(), ordinal);
		}

		/**
		 * Returns null for an index with no kind, such as -1 when nothing is selected.
		 */
		private FeatureKind getFeaureKind(int ordinal) {
			return (FeatureKind) ordinal2FeatureMap.get(new Integer(ordinal));
		}

		/**
		 * The kind must be one of the four added; otherwise the lookup gives null and the unboxing
		 * throws.
		 */
		private int getFeatureKindOrdinal(FeatureKind kind) {
			return ((Integer) feature2OrdinalMap.get(kind)).intValue();
		}
		
		public void setFocus() {
			txtName.setFocus();
		}

		public void commit(boolean onSave) {
			showingFeature.removeListener(this);
			showingFeature = null;
		}

		/**
		 * Unlike the offering and fix pages, this one trims the description. A change dirties the
		 * owning offering's wrapper and refreshes both the offering's label and the feature's
		 * label.
		 */
		protected void writeValue(Property p) {
			boolean changed = false;
			if (p == ROEProperty.NAME) {
				changed = ROEModelAdapters.getInstance().write(showingFeature, p, txtName.getText().trim());
			} else if (p == ROEProperty.KIND) {
				FeatureKind kind = getFeaureKind(cmbKind.getSelectionIndex());
				changed = ROEModelAdapters.getInstance().write(showingFeature, p, kind);
			} else if (p == ROEProperty.DESCR) {
				changed = ROEModelAdapters.getInstance().write(showingFeature, p, txtDescription.getText().trim());
			}
			if (changed) {
				// The offering node found for the feature must be a ContentWrapper, or the cast
				// fails.
				ContentWrapper offeringWrapper = (ContentWrapper) ROEModelUtils.getOfferingNode(showingFeature);
				offeringWrapper.setDirty();
				viewer.update(offeringWrapper, null);
				viewer.update(showingFeature, null);
			}
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			showingFeature = (TreeNode) ssel.getFirstElement();
			showingFeature.addListener(this);
			
			// Inside a hidden group, name and description become read-only, with the widget
			// background to show it, and the combo is disabled; elsewhere they get the list
			// background.
			boolean hide = ROEModelUtils.isInHiddenGroup(showingFeature);
			Color bg;
			if (hide) {
				 bg = txtName.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			} else {
				 bg = txtName.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			}
			txtName.setBackground(bg);
			txtDescription.setBackground(bg);
			// Text editability here follows only the hidden-group test, while the combo also
			// requires isWritable.
			txtName.setEditable(! hide);
			txtDescription.setEditable(! hide);
			cmbKind.setEnabled(isWritable && ! hide);
				
			// This page's updateChanges refreshes only the property it is given and does nothing
			// for null, so each of the three is requested by name.
			updateChanges(null, ROEProperty.NAME);
			updateChanges(null, ROEProperty.DESCR);
			updateChanges(null, ROEProperty.KIND);
		}

		protected void updateChanges(ITreeNode node, Property property) {
			if (isUserTypingSemaphore)
				return;
			IFeatureBase feature = (IFeatureBase) showingFeature.getObject();
			if (property == ROEProperty.NAME)
				setText(txtName, hasName(feature.getInformation())?
						feature.getInformation().getName()
						: EMPTY);
			if (property == ROEProperty.DESCR)
				setText(txtDescription,
						hasDescription(feature.getInformation())?
								feature.getInformation().getDescription()
								: EMPTY);
			// Maps the feature's kind back to its combo index, for example OPTIONAL_SELECTED to 2.
			if (property == ROEProperty.KIND) {
				cmbKind.select(getFeatureKindOrdinal(feature.getKind()));
			}
		}
	}
		
	/**
	 * Feature-base page titled for feature groups, with isGroup set to true.
	 */
	private class FeatureGroupPage extends FeatureBasePage {
		protected FeatureGroupPage(boolean isWritable) {
			super(isWritable, true /* isGroup*/);
		}

		public void createContents(Composite parent) {
			super.createContents(parent, Messages.ROEDetails_featureGroupPageTitle);
		}	
	}

	/**
	 * Feature-base page titled for single features, with isGroup set to false.
	 */
	private class FeaturePage extends FeatureBasePage {
		protected FeaturePage(boolean isWritable) {
			super(isWritable, false /* isGroup*/);
		}

		public void createContents(Composite parent) {
			super.createContents(parent, Messages.ROEDetails_featurePageTitle);
		}
	}
	
	/**
	 * Always read-only; shows the identity and version of a contributor node's VersionedId.
	 */
	private class ContributorPage extends SuperPage {
		private TreeNode showingContributor = null;
		private Text identity;
		private Text version;

		protected ContributorPage() {
			super(false);
		}

		public void createContents(Composite parent) {
			super.createContents(parent, 1, Messages.ROEDetails_contributorPageTitle);
			identity = createLabelAndLabel(Messages.ROEDetails_contributorIdentityLabel);
			version = createLabelAndLabel(Messages.ROEDetails_contributorVersionLabel);
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			showingContributor = (TreeNode) ssel.getFirstElement();
			showingContributor.addListener(this);
			
			updateChanges(null /* node */, null /* property*/);
		}

		protected void updateChanges(ITreeNode node, Property property) {
			if (isUserTypingSemaphore)
				return;
			// getPageKey picks this page only for VersionedId content, which makes the cast hold.
			VersionedId vid = (VersionedId) showingContributor.getObject();
			setText(identity, vid.identity.getId());
			setText(version, vid.version.toString());
		}

		public void commit(boolean onSave) {
			showingContributor.removeListener(this);
			showingContributor = null;
		}

		protected void writeValue(Property p) {
			// not writable
		}
	}
			
	/**
	 * Title-only page for any key getPageKey does not recognise; it tracks no node, so it
	 * registers no listener and keeps the inherited commit.
	 */
	private class NoDetails extends SuperPage {
		protected NoDetails() {
			super(false);
		}

		public void createContents(Composite parent) {
			super.createContents(parent, 1, Messages.ROEDetails_noDetailsPageTitle);
		}

		public void selectionChanged(IFormPart part, ISelection selection) {
		}

		protected void writeValue(Property p) {
				// not writable
		}

		protected void updateChanges(ITreeNode node, Property property) {
		}
	}
	
	/**
	 * Identity-only tokens: each is a distinct instance compared with == in getPage and hashed by
	 * identity in the page cache, one for each read-only and writable variant plus CONTRIBUTOR and
	 * NO_DETAILS.
	 */
	static private class PageKey {
		static final PageKey READONLY_REPOSITORY = new PageKey();
		static final PageKey WRITABLE_REPOSITORY = new PageKey();
		static final PageKey READONLY_OFFERING = new PageKey();
		static final PageKey WRITABLE_OFFERING = new PageKey();
		static final PageKey READONLY_FIX = new PageKey();
		static final PageKey WRITABLE_FIX = new PageKey();
		static final PageKey READONLY_FEATURE_GROUP = new PageKey();
		static final PageKey WRITABLE_FEATURE_GROUP = new PageKey();
		static final PageKey READONLY_FEATURE = new PageKey();
		static final PageKey WRITABLE_FEATURE = new PageKey();
		static final PageKey CONTRIBUTOR = new PageKey();
		static final PageKey NO_DETAILS = new PageKey();
	}

	public ROEDetails(TreeViewer viewer) {
		super();
		pageKey2Page = new HashMap();
		this.viewer = viewer;
	}

	/**
	 * A repository's writability is read from the node itself, while offerings, fixes, groups and
	 * features use their ancestor repository node. Any other content returns null, which getPage
	 * turns into a NoDetails page.
	 */
	public Object getPageKey(Object object) {
		ITreeNode node = (ITreeNode) object;
		Object content = node.getObject();
		if (content instanceof IRepository) {
			if (isWritable(node)) {
				return PageKey.WRITABLE_REPOSITORY;
			} else {
				return PageKey.READONLY_REPOSITORY;
			}
		} else if (content instanceof IOffering) {
			if (isWritable(ROEModelUtils.getRepositoryNode(node))) {
				return PageKey.WRITABLE_OFFERING;
			} else {
				return PageKey.READONLY_OFFERING;
			}
		} else if (content instanceof IFix) {
			if (isWritable(ROEModelUtils.getRepositoryNode(node))) {
				return PageKey.WRITABLE_FIX;
			} else {
				return PageKey.READONLY_FIX;
			}
		} else if (content instanceof IFeatureGroup) {
			if (isWritable(ROEModelUtils.getRepositoryNode(node))) {
				return PageKey.WRITABLE_FEATURE_GROUP;
			} else {
				return PageKey.READONLY_FEATURE_GROUP;
			}
		} else if (content instanceof IFeature) {
			if (isWritable(ROEModelUtils.getRepositoryNode(node))) {
				return PageKey.WRITABLE_FEATURE;
			} else {
				return PageKey.READONLY_FEATURE;
			}
		} else if (content instanceof VersionedId) {
			return PageKey.CONTRIBUTOR;
		}
		return null;
	}

	/**
	 * The node's content must be an IRepository.
	 */
	private boolean isWritable(ITreeNode repositoryNode) {
		IRepository rep = (IRepository) repositoryNode.getObject();
		return rep.isWritable();
	}

	/**
	 * Returns the cached page when there is one; otherwise builds the page matching the key and
	 * caches it, so later selections of the same key reuse it. A null key falls through to
	 * NoDetails and is cached under null, which HashMap permits.
	 */
	public IDetailsPage getPage(Object key) {
		IDetailsPage p = (IDetailsPage) pageKey2Page.get(key);
		if (p != null)
			return p;

		if (key == PageKey.READONLY_REPOSITORY) {
			p = new RepositoryPage(false);
		} else if (key == PageKey.WRITABLE_REPOSITORY) {
			p = new RepositoryPage(true);
		} else if (key == PageKey.READONLY_OFFERING) {
			p = new OfferingPage(false);
		} else if (key == PageKey.WRITABLE_OFFERING) {
			p = new OfferingPage(true);
		} else if (key == PageKey.READONLY_FIX) {
			p = new FixPage(false);
		} else if (key == PageKey.WRITABLE_FIX) {
			p = new FixPage(true);
		} else if (key == PageKey.READONLY_FEATURE_GROUP) {
			p = new FeatureGroupPage(false);
		} else if (key == PageKey.WRITABLE_FEATURE_GROUP) {
			p = new FeatureGroupPage(true);
		} else if (key == PageKey.READONLY_FEATURE) {
			p = new FeaturePage(false);
		} else if (key == PageKey.WRITABLE_FEATURE) {
			p = new FeaturePage(true);
		} else if (key == PageKey.CONTRIBUTOR) {
			p = new ContributorPage();
		} else { 
			p = new NoDetails();
		}
		if (p != null) {
			pageKey2Page.put(key, p);
		}
		return p;
	}
}
