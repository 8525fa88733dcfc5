package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionContainer;
import com.ibm.cic.common.core.model.Information;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for Feature and FeatureGroup 
 *
 */
abstract class AbstractFeatureBase extends CicModelEventPublisher implements IFeatureBase, ISelectionExpressionContainer {

	private FeatureKind kind;
	private Information information;
	private IFeatureGroup parent;
	private ISelectionExpression expression;
	private ISelectionExpressionContainer kindExprHolder;	
	
	
	
	/**
	 * Retrieves the feature kind.
	 * @return the kind
	 */
	public FeatureKind getKind() {
		return kind;
	}

	
	
	/**
	 * Sets the feature kind.
	 * <p>
	 * If the kind is {@link FeatureKind#DYNAMICALLY_SELECTED}, the 
	 * selection expression container will be set. 
	 * </p>
	 * @param kind the kind to set
	 */
	public void setKind(FeatureKind kind) {
		this.kind = kind;
		// Switching to DYNAMICALLY_SELECTED replaces any earlier holder with a fresh empty one,
		// and any other kind drops it, so a kind expression set earlier is lost whenever the kind
		// is set again.
		if (FeatureKind.DYNAMICALLY_SELECTED.equals(this.kind)) {
			kindExprHolder = new KindExprHodler();
		} else {
			kindExprHolder = null;
		}
	}


	
	/**
	 * Retrieves the information associated with a feature.
	 * @return the information
	 */
	public Information getInformation() {
		return information;
	}


	
	/**
	 * Retrieves the feature group containing this feature.
	 * @return may be <code>null</code>
	 */
	public IFeatureGroup getParent() {
		return parent;
	}	
	
	
	
	/**
	 * Sets the information.
	 * @param info the information to set
	 */
	public void setInformation(Information info) {
		this.information = info;
	}

	
	
	/**
	 * Check if the feature is required.
	 * 
	 * @return Returns <code>true</code> if the feature is required
	 * @see FeatureKind#isRequired()
	 */
	public boolean isRequired() {
		return kind.isRequired();
	}

	
	
	/**
	 * Checks if the feature is selected by default.
	 * @return Returns <code>true</code> if the feature is selected by default
	 */
	public boolean isSelectedByDefault() {
		// A kind that is selected by default wins without evaluating any kind expression. Throws
		// NullPointerException if the kind was never set.
		if (kind.isSelectedByDefault()) {
			return true;
		}

		// Optional but selected by expression?
		if (hasKindExpression()) {
			// Kind expressions are evaluated with a null context; a null status counts as not
			// selected.
			IStatus status = getKindExpression().evaluate(null);
			return status == null ? false : status.isOK();
		}

		return false;
	}

  
  
	/**
	 * Checks if the feature is displayed by default.
	 * @return Returns <code>true</code> if the feature is displayed
	 * @see FeatureKind#isVisible()
	 */
	public boolean isVisible() {
		return kind.isVisible();
	}
	
		
	
	/**
	 * Evaluates the feature's applicability expression against 
	 * the given context.
	 * <p>
	 * This method always returns a non-null status; if the expression 
	 * yields no status, {@link Status#CANCEL_STATUS} is returned.
	 * </p>
	 * @param context an evaluation context. May be <code>null</code>
	 * @return a status. Will never be <code>null</code>.
	 */
	public IStatus evaluateApplicability(ISelectionExpression.EvaluationContext context) {
		// evaluate the expression, if none then its applicable
		ISelectionExpression expr = getExpression();
		// No applicability expression means applicable, so OK_STATUS is used.
		IStatus status = expr == null? Status.OK_STATUS : expr.evaluate(context);
		// A null status from the expression becomes CANCEL_STATUS, so callers never see null.
		return status == null? Status.CANCEL_STATUS : status;
	}


	
	/**
	 * Checks if the given applicability status has the specified flag set.
	 * @param applicabilityStatus a status. 
	 * <strong>Note:</strong> Can be <code>null</code> to return <code>false</code>.
	 * @param flag any one of the bits defined in {@link IStatus}.
	 * @return <code>true</code> if the flag is set; 
	 * <code>false</code> otherwise.
	 */
	public boolean hasApplicabilityFlag(IStatus applicabilityStatus, int flag) {
		// CANCEL_STATUS is checked by identity, which is the value evaluateApplicability
		// substitutes for a null result; it never carries flags.
		if (applicabilityStatus == null || applicabilityStatus == Status.CANCEL_STATUS) {
			return false;
		}
		// An OK status carries every flag (see IFeatureBase); otherwise flags are bits in the status
		// code, so true when any bit of the mask is set; for example code 6 with flag 2 gives true.
		if (applicabilityStatus.isOK() || (applicabilityStatus.getCode() & flag) != 0) {
			return true;
		}
		return false;
	}


	
	/**
	 * Retrieves the applicability expression.
	 * @return the expression or <code>null</code> if none.
	 */
	public ISelectionExpression getExpression() {
		return expression;
	}


	
	/**
	 * Sets the expression
	 * @param expr the expression to set
	 */
	public void setExpression(ISelectionExpression expr) {
		expression = expr;	
	}
	
	
	
	/**
	 * Final so subclasses shape the output only through getElementImage and
	 * getAdditionalAttributes. Example: <feature name='x' kind='k' id='a'/>.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer("<"); //$NON-NLS-1$
		sb.append(getElementImage());
		Information info = getInformation();
		if (info != null) {
			sb.append(" name='").append(info.getName()).append('\''); //$NON-NLS-1$
		}
		FeatureKind fk = getKind();
		if (fk != null) {
			sb.append(" kind='").append(fk).append('\''); //$NON-NLS-1$
		}
		String more = getAdditionalAttributes();
		if (more != null) {
			String space = " "; //$NON-NLS-1$
			// A single space is added only if the extra attributes do not already start with one.
			if (!more.startsWith(space)) {
				sb.append(space);
			}
			sb.append(more);
		}
		sb.append("/>"); //$NON-NLS-1$
		return sb.toString();
	}



	/**
	 * Provides extension hook for more attributes information
	 * for the toString impl.
	 * @return returns additional attributes, leading whitespace
	 * if not present will be added automatically.
	 */
	protected String getAdditionalAttributes() {
		return null;
	}



	/**
	 * Extension hook for toString method. Return the element name.
	 * @return element name
	 */
	protected abstract String getElementImage();
	
	
	
	/**
	 * Sets the parent feature group
	 * @param group the parent
	 */
	protected void setParent(IFeatureGroup group) {
		parent = group;
	}
	
	
	
	/**
	 * True only while the kind is DYNAMICALLY_SELECTED and an expression has been set on the
	 * holder.
	 */
	boolean hasKindExpression() {
		if (kindExprHolder != null && kindExprHolder.getExpression() != null) {
			return true;
		}
		return false;
	}


	ISelectionExpression getKindExpression() {
		if (kindExprHolder != null) {
			return kindExprHolder.getExpression();
		}
		return null;
	}


	/**
	 * Null unless the kind is DYNAMICALLY_SELECTED; callers set the kind expression through this
	 * holder.
	 */
	ISelectionExpressionContainer getKindExpressionHolder() {
		return kindExprHolder;
	}
	
	
	
	/**
	 * Holds the kind expression apart from the applicability expression, which this class keeps
	 * itself.
	 */
	private static final class KindExprHodler implements ISelectionExpressionContainer {

		private ISelectionExpression expr;
		
		
		
		public ISelectionExpression getExpression() {
			return expr;
		}

		
		
		public void setExpression(ISelectionExpression expr) {
			this.expr = expr;
		}
		
	}
}
