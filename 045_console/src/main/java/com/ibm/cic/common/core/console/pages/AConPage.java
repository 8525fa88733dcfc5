package com.ibm.cic.common.core.console.pages;

import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.console.views.ConViewFooter;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewHeader;
import com.ibm.cic.common.core.console.views.IConView;
import com.ibm.cic.common.core.utils.OutputFormatter;

/**
 * <p>Abstract class to represent a single page of a wizard.<br>
 * </p>
 * <h2>Static Initialization</h2>
 * <ul>
 * Calls to<ul>
 * <li>{@link #setHeaderView(String)} and</li>
 * <li>{@link #setFooterView(IConView)}</li>
 * </ul>
 * Should occur in subclass'
 * {@link #AConPage(IConManager)}
 * <br>
 * These calls should initialize the viewable (static) contents of the page. This should be done as static
 * as possible to allow fast redraw of new output requests and other operations.
 * </ul>
 * 
 * <h2>Inserting a dynamic body</h2>
 * <ul>
 * To create dynamic content for a page, override {@link #present(OutputFormatter)} in the following manner
 * <br>
 * <ul>
 * <li>create a new instance of the container which is to 
 * represent the body of the page.</li>
 * <li>create and populate the body as you see fit</li>
 * <li>add the dynamically created page to the output</li>
 * </ul>
 * </ul>
 */
public abstract class AConPage extends ConViewGroup {

	private final IConManager m_conManager;
	private IConView m_headerView;
	private IConView m_footerView;
	private String m_suggestedInput = ""; //$NON-NLS-1$

	public AConPage(IConManager a_conManager) {
		m_conManager = a_conManager;
		setFooterView(new ConViewFooter());
	}

	@Override
	public IConManager conManager() {
		return m_conManager;
	}

	/**
	 * @return The view for the header of the page, or null
	 */
	public IConView getHeaderView() {
		return m_headerView;
	}

	/**
	 * Use this method to customize the header on a particular page. Default is to use the parent header
	 * text 
	 * @param a_headerView
	 */
	protected void setHeaderView(IConView a_headerView) {
		m_headerView = a_headerView;
		if (m_headerView != null) {
			m_headerView.setParent(this);
		}
	}

	protected void setHeaderView(String a_headerView) {
		// Header text is chained onto the previous page's header as "prev> this".
		String prevHeader = calculatePreviousHeader(this);
		if (prevHeader != null) {
			setHeaderView(new ConViewHeader(prevHeader + "> " + a_headerView)); //$NON-NLS-1$
		} else {
			setHeaderView(new ConViewHeader(a_headerView));
		}
	}

	public void setFooterView(IConView a_footerView) {
		m_footerView = a_footerView;
		if (m_footerView != null) {
			m_footerView.setParent(this);
		}
	}

	protected IConView getFooterView() {
		return m_footerView;
	}

	/**
	 * Prints a blank line, then the header, the contents of the page and the footer.
	 */
	@Override
	public void present(OutputFormatter a_output) {
		a_output.nl();
		if (m_headerView != null) {
			m_headerView.present(a_output);
		}

		super.present(a_output);

		if (m_footerView != null) {
			m_footerView.present(a_output);
		}
	}

	public boolean isPageComplete() {
		return false;
	}

	public boolean isPageSecure() {
		return false;
	}

	/**
	 * @return true if next button should be skipped for rendering and flipping to next page
	 */
	public boolean skipPage() {
		return false;
	}

	@Override
	public void initialize() {
		if (m_headerView != null) {
			m_headerView.initialize();
		}
		super.initialize();
		if (m_footerView != null) {
			m_footerView.initialize();
		}
	}

	/**
	 * A page nested in another page defers to its parent; a top-level page asks the manager for
	 * the previous page, and wizards resolve it themselves.
	 */
	protected String calculatePreviousHeader(AConPage page) {
		String return_value = null;
		if (getParent() instanceof AConPage) {
			return_value = ((AConPage) getParent()).calculatePreviousHeader(page);
		} else {
			if (conManager() != null) {
				AConPage prevPage = conManager().getPreviousPage();
				if (prevPage != null) {
					if (prevPage instanceof AConPageWizard) {
						return_value = prevPage.calculatePreviousHeader(page);
					} else {
						IConView header = prevPage.getHeaderView();
						if (header instanceof ConViewHeader) {
							return_value = ((ConViewHeader) header).getText();
						}
					}
				}
			}
		}
		return return_value;
	}

	@Override
	public String findKey(IConLineMatcher a_matcher) {
		// sometimes headers have choices to return the user elsewhere
		String return_value = null;
		if (m_headerView != null) {
			return_value = m_headerView.findKey(a_matcher);
		}
		if (return_value == null) {
			return_value = super.findKey(a_matcher);
		}
		if (return_value == null && m_footerView != null) {
			return_value = m_footerView.findKey(a_matcher);
		}
		return return_value;
	}

	public void dispose() {
		// extensions may need to override
	}

	/**
	 * @return The suggested user input, never null.
	 */
	public String getSuggestedInput() {
		return m_suggestedInput;
	}

	/**
	 * Gets the same result as a non-empty check, since the setter never stores null.
	 */
	protected boolean isSuggestedInputSet() {
		if (m_suggestedInput != null && m_suggestedInput.length() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Set the suggested user input. null resets it to an empty string.
	 * @param a_suggestedInput the next fieldValue
	 */
	public void setSuggestedInput(String a_suggestedInput) {
		if (a_suggestedInput == null) {
			m_suggestedInput = ""; //$NON-NLS-1$
		} else {
			m_suggestedInput = a_suggestedInput;
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (getHeaderView() != null) {
			sb.append(getHeaderView().toString());
		}
		if (getFooterView() != null) {
			sb.append(getFooterView().toString());
		}
		sb.append("Suggested Input:'"); //$NON-NLS-1$
		sb.append(m_suggestedInput);
		sb.append("'\n"); //$NON-NLS-1$
		return sb.toString();
	}

	@Override
	public void clear() {
		super.clear();
		// Passing null resets the suggestion to the empty string.
		setSuggestedInput(null);
	}

	public void setVisible(boolean a_visible) {
	}

	protected boolean hasNext() {
		return false;
	}
}
