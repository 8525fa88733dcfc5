package com.ibm.cic.ros.ui.internal.basepages;

import com.ibm.cic.author.ros.ui.IROSAuthorUIConstants;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page whose content is FormText markup, rebuilt from addContent every time the page gets focus.
 */
public abstract class BaseFormTextPage extends AbstractCicWizardPage implements IROSAuthorUIConstants {

	private FormText formText;

	protected static final String BANNER_COLOR = "banner"; //$NON-NLS-1$
	protected static final String BANNER_FONT = "banner"; //$NON-NLS-1$

	protected BaseFormTextPage(String id, FormToolkit toolkit, String description) {
        super(id, toolkit, description);
    }

    public void createControl(Composite parent) {
		Composite top = createTop(parent, createGridLayout(1, 0, 0, 0, 0, 0, 0));
		top.setLayout(new TableWrapLayout());
		setControl(top);
        formText = toolkit.createFormText(top, false);
        formText.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
        formText.marginHeight = 20;
        formText.marginWidth = 20;
        // Registers the "banner" colour and font keys that span() callers can refer to by name.
        formText.setColor(BANNER_COLOR, toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));  //$NON-NLS-1$
        formText.setFont(BANNER_FONT, JFaceResources.getBannerFont());
    }

    protected FormText getFormText() {
        return formText;
    }
    
    /**
     * FormText only parses tags inside a root <form> element. setText(text, true, false) parses
     * tags and does not turn URLs into links.
     */
    protected void setFocus() {
        StringBuffer sb = new StringBuffer();
        sb.append("<form>"); //$NON-NLS-1$
        addContent(sb);
        sb.append("</form>"); //$NON-NLS-1$
        formText.setText(sb.toString(), true, false);
        // New text changes the preferred size, so the parent lays out again.
        formText.getParent().layout();
    }
    
    /**
     * Override appropriately.
     * @param sb the content will be added to this
     */
    protected abstract void addContent(StringBuffer sb);

    /**
     * Return HTML describing a control (widget) to be rendered
     * in the FormText.
     * @param name
     * @param attrValPairs an array of pairs (name, value)
     * @return
     */
    protected String control(String name, String[] attrValPairs) {
        // attrValPairs must have even length; an odd length throws ArrayIndexOutOfBoundsException
        // at ix + 1. Example: control("b", {"width", "80"}) gives <control href="b" width="80"/>.
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("<control href=\"").append(name).append("\"").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        for (int ix = 0; ix < attrValPairs.length; ix += 2) {
            String attr = attrValPairs[ix];
            String valu = attrValPairs[ix + 1];
            // Values are copied as given, so a value must not contain a double quote.
            sb.append(new StringBuffer(String.valueOf(' ')).append(attr).append('=').append('"').append(valu).append('"').toString());
        }
        sb.append("/>"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Return HTML describing a span of text, to be formatted
     * in the FormText.
     * @param color
     * @param font
     * @param s the text
     * @return
     */
    protected String span(String color, String font, String s) {
        // A null colour or font leaves that attribute out. Example: span("banner", null, "Hi")
        // gives <span color="banner">Hi</span>.
        String attrs = ""; //$NON-NLS-1$
        if (color != null) {
        	attrs = new StringBuffer(String.valueOf(attrs)).append(" color=\"").append(color).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (font != null) {
        	attrs = new StringBuffer(String.valueOf(attrs)).append(" font=\"").append(font).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return new StringBuffer("<span").append(attrs).append(">").append(s).append("</span>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    }

    /**
     * Return HTML describing a paragraph, to be formatted
     * in the FormText.
     * @param s the text
     * @return
     */
    protected String para(String s) {
    	return new StringBuffer("<p>").append(s).append("</p>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Return HTML describing a list item, to be formatted
     * inside the FormText.
     * @param s the text
     * @return
     */
    protected String li(String s) {
        return new StringBuffer("<li>").append(s).append("</li>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Return HTML to start a new paragraph, to be formatted
     * in the FormText.
     * @return
     */
    protected String br() {
        // An empty paragraph produces vertical space rather than a line break.
        return "<p></p>";   //$NON-NLS-1$
    }
}
