/*
 * Shows the last page of the wizard: an icon and a message that report success or failure, and
 * below them a tree of the packages that were worked on. createControl builds both parts using the
 * result flag as it stands then. Each time the page becomes visible, setVisible refreshes the
 * message, loads the product model into the tree and lays the page out again, up to the enclosing
 * scrolled form. A SelectedProductsFilter built from the selected contents narrows the tree. The
 * shared label provider is connected while the tree exists and disconnected in dispose, and
 * subclasses supply the label above the tree.
 */
package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.AbstractCICLabelProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductContentProvider;
import com.ibm.cic.common.ui.internal.productModel.ProductSorter;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizard;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class CompletionPage extends AbstractCicWizardPage {

    /**
     * Image-only label; its icon is chosen once, from success at creation time.
     */
    private Label resultLabel;

    protected Text resultText;

    protected FormText viewLogText;

    protected AbstractCicWizard wizard;

    /**
     * Chooses the icon, the message and the tree label; it defaults to true until the constructor
     * overwrites it.
     */
    protected boolean success = true;

    private final String successMessage;
    private final String errorMessage;

    private CompletionLabelProvider labelProvider;

    private Label pkgLabel;

    private TreeViewer packageViewer;

    /**
     * Passed through to the CompletionLabelProvider along with selectedContents.
     */
    private List completedContent;

    /**
     * Adapted into offerings and fixes for the tree filter, and also handed to the label provider.
     */
    private List selectedContents;

    public CompletionPage(FormToolkit toolkit, String pageDes, AbstractCicWizard wizard, boolean result,
                          String successMessage, String errorMessage,
                          List selectedContents, List completedContent) {
        super(Messages.CompletionPage_Completion, toolkit, Messages.CompletionPage_Complete,
              pageDes);
        this.wizard = wizard;
        success = result;
        // Registers the wizard with the page as well as keeping it in the field for subclasses.
        setWizard(wizard);
        this.successMessage = successMessage;
        this.errorMessage = errorMessage;
        this.selectedContents = selectedContents;
        this.completedContent = completedContent;
    }

    /**
     * Set the result of the completion
     * 
     * @param result the result
     */
    public void setResult(boolean result) {
        // Only the message reads this later, in showResultText when the page is next shown; the
        // icon and the tree label were fixed when the controls were built.
        this.success = result;
    }

    public void dispose() {
        // Balances the connect made in createDetailControl, so the shared provider stops counting
        // this page.
        ROSAuthorUI.getDefault().getLabelProvider().disconnect(CompletionPage.this);
    }

    public void createControl(Composite parent) {
        Composite container = getToolkit().createComposite(parent);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        createResultControl(container);
        createDetailControl(container);
        setControl(container);
        // The page stays incomplete until setFocus marks it complete.
        setPageComplete(false);
    }

    /**
     * Create the result control, the summary of the error should go here.
     * 
     * @param container the container for the this page.
     */
    protected void createResultControl(Composite container) {
        Font font = container.getFont();
        Section section = getToolkit().createSection(container, Section.NO_TITLE);
        Composite resultComp = getToolkit().createComposite(section);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        resultComp.setLayout(gridLayout);
        section.setClient(resultComp);
        section.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, true, false));
        // The text is empty because the label only carries the success or error icon.
        resultLabel = toolkit.createLabel(resultComp, "", SWT.NULL); //$NON-NLS-1$
        AbstractCICLabelProvider localLabelProvider = ROSAuthorUI.getDefault().getLabelProvider();
        resultLabel.setImage(success ? localLabelProvider.get(ROSAuthorUIImages.COMPLETION_SUCCESS)
                                    : localLabelProvider.get(ROSAuthorUIImages.COMPLETION_ERROR));

        // The toolkit border style is cleared so the read-only result text is drawn without a
        // border, then put back so later toolkit widgets keep the old style.
        int borderStyle = toolkit.getBorderStyle();
        toolkit.setBorderStyle(SWT.NULL);
        resultText = toolkit.createText(resultComp, "", SWT.READ_ONLY); //$NON-NLS-1$
        resultText.setFont(font);
        toolkit.setBorderStyle(borderStyle);
    }

    protected void setFocus() {
        setPageComplete(true);
    }

    public void setVisible(boolean visible) {
        // The refresh happens before super.setVisible, so the page already shows the current
        // message and tree when it appears.
        if (visible) {
            showResultText();
            showDetailControl();
            // Relayout starts at the text, whose width changes with the message, and is then
            // repeated from the page control itself.
            reflowFor(resultText);
            reflowFor(getControl());
        }
        super.setVisible(visible);
    }

    /**
     * Set up the result text.
     */
    private void showResultText() {
        resultText.setText(success ? successMessage : errorMessage);
    }

    /**
     * 
     * Reflows the scrolled form.
     * 
     * @param c the control to start the reflowing
     */
    protected void reflowFor(Control c) {
        // Lays out each ancestor from c's parent upward; at the first ScrolledForm it reflows that
        // form and stops, without calling its layout. For example, text, composite, section,
        // container, form lays out the composite, section and container and then reflows the form.
        // With no ScrolledForm above, the climb goes all the way to the top.
        Composite parent = c.getParent();
        while (parent != null) {
            parent.layout();
            parent = parent.getParent();
            if (parent instanceof ScrolledForm) {
                ((ScrolledForm) parent).reflow(true);
                break;
            }
        }
    }

    /**
     * Creates the tree listing the selected packages.
     * 
     * @param container the container for this page
     */
    protected void createDetailControl(Composite container) {
        Font font = container.getFont();
        Composite detailComp = new Composite(container, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        detailComp.setLayout(gridLayout);
        detailComp.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true, true));
        Composite packageComp = new Composite(detailComp, SWT.NULL);
        packageComp.setLayout(new GridLayout());
        packageComp.setLayoutData(new GridData(GridData.FILL_BOTH));
        pkgLabel = new Label(packageComp, SWT.NULL);
        pkgLabel.setFont(font);
        pkgLabel.setText(getPacakgeViewerLable(success));
        // A single-selection tree with hidden selection, a border and both scroll bars; it is only
        // there to be looked at.
        int style = SWT.SINGLE | SWT.HIDE_SELECTION | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER;
        packageViewer = new TreeViewer(packageComp, style);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Asks for room for six rows.
        gd.heightHint = packageViewer.getTree().getItemHeight() * 6;
        packageViewer.getTree().setLayoutData(gd);
        packageViewer.getTree().setFont(font);
        packageViewer.getTree().setLinesVisible(false);
        packageViewer.setContentProvider(new ProductContentProvider(false, false));
        // Connects the shared label provider for this page before the completion provider wraps
        // it; dispose disconnects it.
        ROSAuthorUI.getDefault().getLabelProvider().connect(CompletionPage.this);
        labelProvider = new CompletionLabelProvider(ROSAuthorUI.getDefault().getLabelProvider(),
                                                    packageViewer.getControl(),
                                                    selectedContents, completedContent);
        packageViewer.setLabelProvider(labelProvider);
        packageViewer.setSorter(new ProductSorter());
        SelectedProductsFilter filter = new SelectedProductsFilter();
        // The filter gets its selection once, here; later changes to the lists do not reach it.
        filter.setSelection(getSelected());
        packageViewer.addFilter(filter);
        // No input yet; showDetailControl supplies the product model when the page is shown.
        packageViewer.setInput(null);
    }

    /**
     * Subclasses return the text above the tree for the given result.
     */
    protected abstract String getPacakgeViewerLable(boolean success);

    /**
     * Collects the offerings and fixes adapted from the selected contents.
     * 
     * @return the selected offerings and fixes
     */
    private IOfferingOrFix[] getSelected() {
        // Elements that are not IAdaptable, or that have no IOfferingOrFix adapter, are skipped.
        // If completedContent is null, an empty array is returned and the filter hides every node.
        List selected = new ArrayList();
        if (completedContent != null) {
            Iterator iter = selectedContents.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof IAdaptable) {
                    IAdaptable adapt = (IAdaptable) obj;
                    IOfferingOrFix oof = adapt.getAdapter(IOfferingOrFix.class);
                    if (oof != null)
                        selected.add(oof);
                }

            }
        }
        return (IOfferingOrFix[]) selected.toArray(new IOfferingOrFix[selected.size()]);
    }

    protected void showDetailControl() {
        // The input is set again on each showing so the tree reflects the current product model;
        // expandAll then opens every level.
        packageViewer.setInput(ROSAuthorUI.getDefault().getProductModel());
        packageViewer.expandAll();
    }

}
