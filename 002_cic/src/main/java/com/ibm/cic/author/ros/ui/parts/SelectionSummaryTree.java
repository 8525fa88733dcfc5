/*
 * Shows the content versions currently selected in a content-selection model as a tree, grouped
 * under their sources, with an optional second column that shows a pass or fail icon for each
 * item. The composite builds a TreeViewer and gives it two inner helpers. The content provider
 * rebuilds its lists of sources and versions from the model's selection whenever the viewer's
 * input is set. The label provider builds the text and images for each row. Nothing is shown until
 * refresh() is called, because that is the only place the input is set. When the result provider
 * is null, the tree has no columns or header and no status icons.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.PUImages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUILabelProvider;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IUIItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

public class SelectionSummaryTree extends Composite {

	/**
	 * Holds the selection that the tree shows; it is read in inputChanged and set as the viewer
	 * input in refresh.
	 */
	private final ContentSelectionBasedModel fModel;

	/**
	 * Optional; when present it adds the result column and supplies a result code for each row;
	 * when null the tree has a single plain column.
	 */
	private final IResultProvider fResult;
	private TreeViewer fTree;

	public SelectionSummaryTree(Composite parent, int style, ContentSelectionBasedModel model,
			IResultProvider results) {
		super(parent, style);
		this.fModel = model;
		this.fResult = results;
		createContents();
	}

	private void createContents() {
		this.setLayout(new GridLayout(1, true));

		this.fTree = new TreeViewer(this);
		this.fTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		if (this.fResult != null) {
			TableLayout layout = new TableLayout();

			this.fTree.getTree().setLayout(layout);
			this.fTree.getTree().setHeaderVisible(true);

			// Column widths are weights, so the name column gets 85% of the width and the result
			// column 15%; at 400 pixels wide that is about 340 and 60.
			layout.addColumnData(new ColumnWeightData(85, true));
			TreeColumn packageColumn = new TreeColumn(this.fTree.getTree(), SWT.NONE);
			packageColumn.setText(Messages.SelectionSummaryTree_header1);
			packageColumn.setAlignment(SWT.LEFT);
			packageColumn.setResizable(true);

			layout.addColumnData(new ColumnWeightData(15, true));
			TreeColumn recommendedColumn = new TreeColumn(this.fTree.getTree(), SWT.NONE);
			recommendedColumn.setText(Messages.SelectionSummaryTree_header2);
			recommendedColumn.setAlignment(SWT.LEFT);
			recommendedColumn.setResizable(true);
		}

		this.fTree.setContentProvider(new SelectionContentModel());
		this.fTree.setLabelProvider(new SelectionSummaryLabelPrvider());
	}

	/**
	 * ContentViewer.setInput calls inputChanged even when given the same model instance, so
	 * calling this again re-reads the current selection; expandAll then opens every source so its
	 * versions are visible.
	 */
	public void refresh() {
		this.fTree.setInput(this.fModel);
		this.fTree.expandAll();
	}

	/**
	 * Builds a two-level tree: the roots are the distinct sources of the selected versions, and
	 * each root's children are the versions whose getSource() equals that source.
	 */
	private class SelectionContentModel implements ITreeContentProvider {

		private final ArrayList fSources;
		private final ArrayList fVersions = new ArrayList();

		SelectionContentModel() {
			this.fSources = new ArrayList();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			// Scans all versions for each source, keeping selection order; for a selection v1
			// (source A), v2 (B), v3 (A), the children of A are [v1, v3].
			if (parentElement instanceof IContentSource) {
				ArrayList ret = new ArrayList();

				IContentSource src = (IContentSource) parentElement;
				for (Iterator iter = this.fVersions.iterator(); iter.hasNext();) {
					IContentVersion ver = (IContentVersion) iter.next();
					if (src.equals(ver.getSource())) {
						ret.add(ver);
					}
				}

				IContentVersion[] retArr = new IContentVersion[ret.size()];
				retArr = (IContentVersion[]) ret.toArray(retArr);
				ret.clear();
				return retArr;
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			// No parent links are kept, so the viewer cannot walk up from a version to its source.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			return element instanceof IContentSource;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			return this.fSources.toArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			this.fVersions.clear();
			this.fSources.clear();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Both lists are cleared before the rebuild so versions from an earlier selection do
			// not linger; the viewer arguments are ignored and the data always comes from the
			// outer model.
			this.fVersions.clear();
			this.fSources.clear();

			IContentVersion[] vers = SelectionSummaryTree.this.fModel.getSelection();
			if (vers == null) {
				return;
			}
			// The contains checks use equals, so a version or source repeated in the selection
			// appears once, in the order it first appears.
			for (int i = 0; i < vers.length; i++) {
				if (!this.fSources.contains(vers[i].getSource())) {
					this.fSources.add(vers[i].getSource());
				}
				if (!this.fVersions.contains(vers[i])) {
					this.fVersions.add(vers[i]);
				}
			}
		}
	}

	private class SelectionSummaryLabelPrvider implements ILabelProvider, ITableLabelProvider {

		/**
		 * This is the plugin's shared label provider; connect here and disconnect in dispose must
		 * stay paired.
		 */
		private final ROSAuthorUILabelProvider rosLabelProvider;

		public SelectionSummaryLabelPrvider() {
			this.rosLabelProvider = ROSAuthorUI.getDefault().getLabelProvider();
			this.rosLabelProvider.connect(this);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
		 */
		public void dispose() {
			this.rosLabelProvider.disconnect(this);

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			// Column 0 shows the model item image; column 1 shows an icon only when there is a
			// result provider.
			if (columnIndex == 0) {
				return getImage(element);
			}
			if (columnIndex == 1) {
				if (SelectionSummaryTree.this.fResult != null) {
					// Result codes other than 1 and 2 get no icon, so the cell is left blank.
					byte res = SelectionSummaryTree.this.fResult.getResult(element);
					// 1: failed, 2: succeeded
					if (res == 1) {
						return PUImages.getInstance().getImage("obj.fail16"); //$NON-NLS-1$
					} else if (res == 2) {
						return PUImages.getInstance().getImage("obj.ok.16"); //$NON-NLS-1$
					}
				}
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			// Only the first column has text; the result column shows just its icon.
			if (columnIndex == 0) {
				return getText(element);
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element) {
			return this.rosLabelProvider.getModelItemImage(element);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			// A version's label is its offering's name, a space and its version. The version
			// string from Information is used when present; otherwise the offering's own version
			// object is converted with toString. For example, name N with Information version 1.0
			// gives "N 1.0".
			if (element instanceof IContentVersion) {
				IContentVersion ver = (IContentVersion) element;
				IOfferingOrFix off = ver.getOffering();
				StringBuffer ret = new StringBuffer();
				String name = off.getName();
				Information info = off.getInformation();
				String version;
				if (info != null && info.getVersion() != null) {
					version = info.getVersion();
				} else {
					version = off.getVersion().toString();
				}
				ret.append(name);
				ret.append(' ');
				ret.append(version);
				return ret.toString();
			} else if (element instanceof IUIItem) {
				return ((IUIItem) element).getDisplayString();
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void addListener(ILabelProviderListener listener) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
		 */
		public boolean isLabelProperty(Object element, String property) {
			// Returning false means no property change ever triggers a label update for an
			// element.
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
		 */
		public void removeListener(ILabelProviderListener listener) {

		}

	}
}
