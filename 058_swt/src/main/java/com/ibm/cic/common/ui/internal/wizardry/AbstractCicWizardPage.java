package com.ibm.cic.common.ui.internal.wizardry;

import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A page of an AbstractCicWizard, drawn with the wizard's form toolkit. setFocus is called each time the page is
 * shown.
 */
public abstract class AbstractCicWizardPage extends WizardPage {

	protected FormToolkit toolkit;

	/** The values last entered on pages of this class. */
	protected DialogValuesHistoryStorage history;

	/** The message of each error the page is in, in the order they arose. */
	private final Map errors = new LinkedHashMap();

	private Font italicFont;

	private boolean initializingPage;

	/** The key of one kind of error of a page (setErrorState). */
	public static class ErrorId {
	}

	/** Thrown by validatePage when the page may not be left for the next one. */
	public static class ValidationFailed extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** A column of a table or tree: its header, width and the property it shows. */
	public static class ColumnDefinition {
		private final String header;
		private final int width;
		private final Object property;

		public ColumnDefinition(String header, int width, Object property) {
			this.header = header;
			this.width = width;
			this.property = property;
		}

		public String getHeader() {
			return header;
		}

		public int getWidth() {
			return width;
		}

		public Object getProperty() {
			return property;
		}

		/** @return the column properties of a viewer with those columns (the properties' names) */
		public static String[] getColumnProperties(ColumnDefinition[] columns) {
			String[] properties = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				properties[i] = String.valueOf(columns[i].property);
			}
			return properties;
		}
	}

	public AbstractCicWizardPage(String id, FormToolkit toolkit, String title, String description) {
		super(id, title, null);
		this.toolkit = toolkit;
		setDescription(description);
		history = DialogValuesHistoryStorage.getInstance(getClass(), CicCommonUiPlugin.getDefault().getDialogSettings(), 5);
	}

	/** A page without its own title: the view shows its description above it. */
	public AbstractCicWizardPage(String id, FormToolkit toolkit, String description) {
		this(id, toolkit, null, description);
	}

	public FormToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * @return a titled section filling its place in parent (of a grid layout)
	 */
	protected Section createLaidOutSection(Composite parent, String title) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText(title != null ? title : ""); //$NON-NLS-1$
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		return section;
	}

	/** @return the page's top composite, drawn by the toolkit, with that layout */
	protected Composite createTop(Composite parent, Layout layout) {
		Composite top = toolkit.createComposite(parent);
		top.setLayout(layout);
		return top;
	}

	protected static GridLayout createGridLayout(int numColumns, int marginWidth, int marginHeight, int marginLeft,
			int marginRight, int marginTop, int marginBottom) {
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.marginLeft = marginLeft;
		layout.marginRight = marginRight;
		layout.marginTop = marginTop;
		layout.marginBottom = marginBottom;
		return layout;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			setFocus();
		}
	}

	/** @return whether the wizard passes over this page (it has nothing to show for the choices made) */
	public boolean shouldSkip() {
		return false;
	}

	/**
	 * Checks the page before the wizard moves to the next one (it may run work in the container).
	 * 
	 * @throws ValidationFailed when the page may not be left
	 */
	public void validatePage() throws ValidationFailed, InterruptedException {
	}

	/**
	 * Sets (message not null) or clears the error of that kind; the page shows the first error left and is
	 * complete when there is none.
	 */
	protected void setErrorState(ErrorId id, String message) {
		if (message == null) {
			errors.remove(id);
		} else {
			errors.put(id, message);
		}
		setErrorMessage(errors.isEmpty() ? null : (String) errors.values().iterator().next());
		setPageComplete(errors.isEmpty());
	}

	/** @return whether the page is in an error */
	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	protected static GridData createFillData() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	/** @return layout data filling the width, aligned vertically as given */
	protected static GridData createHorizontalFillData(int verticalAlignment) {
		return new GridData(SWT.FILL, verticalAlignment == SWT.DEFAULT ? SWT.CENTER : verticalAlignment, true, false);
	}

	/** @return a scrolled composite in parent whose content fills it until its minimum size is reached */
	protected ScrolledComposite createResizableScrolledComposite(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		toolkit.adapt(sc);
		return sc;
	}

	/** @return a vertical sash form in parent */
	protected SashForm createSashForm(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		sash.setLayoutData(createFillData());
		return sash;
	}

	/**
	 * @return a titled section in parent (a sash form) whose client is a scrolled composite; the section's tool bar
	 *         (its text client) is the composite's data "TOOLBAR"
	 */
	protected ScrolledComposite createCushionedSection(Composite parent, String title) {
		Section section = toolkit.createSection(parent, ExpandableComposite.TITLE_BAR);
		section.setText(title != null ? title : ""); //$NON-NLS-1$
		ToolBar toolBar = new ToolBar(section, SWT.FLAT | SWT.HORIZONTAL);
		section.setTextClient(toolBar);
		ScrolledComposite sc = createResizableScrolledComposite(section);
		sc.setData("TOOLBAR", toolBar); //$NON-NLS-1$
		section.setClient(sc);
		return sc;
	}

	/** Adds a column to tree with that alignment, header and width. */
	protected static TreeColumn addTreeColumn(Tree tree, int alignment, ColumnDefinition column) {
		TreeColumn col = new TreeColumn(tree, alignment);
		col.setText(column.getHeader());
		col.setWidth(column.getWidth());
		col.setResizable(true);
		return col;
	}

	/** Adds a column to table with that alignment, header and width. */
	protected static TableColumn addTableColumn(Table table, int alignment, ColumnDefinition column) {
		TableColumn col = new TableColumn(table, alignment);
		col.setText(column.getHeader());
		col.setWidth(column.getWidth());
		col.setResizable(true);
		return col;
	}

	/** @return a label (its text to be set) after a caption label, on a row of parent's two-column grid */
	protected Label createLabelAndLabel(Composite parent, String caption) {
		toolkit.createLabel(parent, caption);
		Label label = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		label.setLayoutData(createHorizontalFillData(SWT.DEFAULT));
		return label;
	}

	/** Fills the page's fields from the wizard's data; called while isInitializingPage is true. */
	protected void initializeFields() {
	}

	/** Set while the page fills its fields, so that their listeners can tell the page's changes from the user's. */
	protected void setInitializingPage(boolean initializing) {
		initializingPage = initializing;
	}

	protected boolean isInitializingPage() {
		return initializingPage;
	}

	/** @return the size that holds those controls one above the other */
	protected static Point calcMinSize(Control[] controls) {
		Point size = new Point(0, 0);
		for (int i = 0; i < controls.length; i++) {
			Point p = controls[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
			size.x = Math.max(size.x, p.x);
			size.y += p.y;
		}
		return size;
	}

	/** @return the italic form of control's font (disposed with the page) */
	protected Font getItalicFont(Control control) {
		if (italicFont == null) {
			FontData[] data = control.getFont().getFontData();
			for (int i = 0; i < data.length; i++) {
				data[i].setStyle(data[i].getStyle() | SWT.ITALIC);
			}
			italicFont = new Font(control.getDisplay(), data);
		}
		return italicFont;
	}

	/** Gives control a context menu filled by fillRightClickMenu each time it opens. */
	protected void addRightClickMenu(Control control) {
		MenuManager manager = new MenuManager();
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				fillRightClickMenu(m);
			}
		});
		control.setMenu(manager.createContextMenu(control));
	}

	/** Fills the context menu of addRightClickMenu. */
	protected void fillRightClickMenu(IMenuManager manager) {
	}

	/** Adds those actions (the null ones left out) to manager. */
	protected static void addActionGroup(IMenuManager manager, IAction[] actions) {
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != null) {
				manager.add(actions[i]);
			}
		}
	}

	public void dispose() {
		super.dispose();
		if (italicFont != null) {
			italicFont.dispose();
		}
	}

	/** Called each time the page is shown. */
	protected void setFocus() {
		if (getControl() != null) {
			getControl().setFocus();
		}
	}
}
