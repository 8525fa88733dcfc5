/*
 * Models selection expressions as a tree. Leaf nodes test a selector id, a predefined selector
 * with a value, or an expression contributed by a bundle, and operator nodes delegate to a
 * SelectionOperator. The static create methods pick the node type from the parsed id, the value or
 * class, and the bundle flag. Each node can write itself as XML, report whether it references a
 * selector and be pruned with remove, where an Orphanage carries the operand left behind by an
 * operator. Evaluation returns an IStatus, and non-OK statuses report a failed match or a load
 * problem.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

abstract class SelectionExpression implements ISelectionExpression,
		IXMLConstants {

	/**
	 * The logger is used to log non-OK statuses from bundle-backed expressions that carry a
	 * non-blank message.
	 */
	private static final Logger log = Logger
			.getLogger(SelectionExpression.class,
					ComIbmCicCommonCorePlugin.getDefault());

	abstract void write(XMLWriter writer);

	abstract boolean isStandalone();

	abstract boolean isReferencing(String selIdStr, String selValStr);

	/**
	 * The three-argument remove reports whether this node or an operand referenced the selector.
	 * If it was removed and the orphanage is empty, nothing survives, so the result is null. If it
	 * was removed and an orphan is left, that operand replaces this node. If nothing was removed,
	 * this is returned unchanged. Example: a lone WithIdOnly for a, pruned for a, returns null.
	 */
	final ISelectionExpression remove(String selIdStr, String selValStr) {
		Orphanage orphanage = new Orphanage();
		boolean removed = remove(selIdStr,selValStr,orphanage);
		if (removed) {
			if (orphanage.isEmpty()){
				return null;
			} else {
				return orphanage.pop();
			}
		}
		return this;
	}
	
	/**
	 * Default for leaves: a leaf is removed exactly when it references the selector and pushes no
	 * orphan, so the public remove returns null for it.
	 */
	boolean remove(String selIdStr, String selValStr,Orphanage orphanage){
		return isReferencing(selIdStr, selValStr);
	}
	
	/**
	 * Constructs a selection expression out of the given id string.
	 * 
	 * @param idStr
	 *            the selection expression string
	 * @return SelectionExpression object representing the selector string
	 */
	static SelectionExpression create(String idStr) {
		return create(idStr, null, false);
	}

	/**
	 * Constructs a selection expression out of the given data (id string,
	 * value or class name, and whether it refers to a bundle).
	 * 
	 * @param idStr
	 *            the selection expression string
	 * @param valOrClass
	 * @param isBundle
	 * @return SelectionExpression object representing the selector string
	 */
	static SelectionExpression create(String idStr, String valOrClass,
			boolean isBundle) {
		// The bundle flag wins, and valOrClass is then taken as a class name even when null.
		// Otherwise a value goes to the id-and-value factory, and no value gives an id-only leaf.
		if (isBundle) {
			return new WithBundle(idStr, valOrClass);
		}
		if (valOrClass != null) {
			return create(idStr, valOrClass);
		}
		return new WithIdOnly(idStr);
	}

	/**
	 * Constructs a selection expression object out of the given data
	 * (expression and evaluation context).
	 * 
	 * @param expr
	 *            object representing selectedby expression
	 * @param context
	 *            EvaluationContext provided by ISelectionExpression Evaluator
	 * @return SelectionExpression object representing the selector string
	 */
	static SelectionExpression create(ISelectionExpression expr,
			ISelectionExpression.EvaluationContext context) {
		return new WithExprAndContext(expr, context);
	}

	static SelectionExpression createConstant(ISelectionExpression expr,
			final boolean value) {
		// The wrapped expression is kept only for write, isReferencing and isStandalone.
		// Evaluation asks this context first, so the result is always OK for true and CANCEL for
		// false, and bundles are ignored.
		return create(expr,new ISelectionExpression.EvaluationContext() {

			public boolean canEvaluatePredefineds() {
				return true;
			}

			public IStatus evaluate(String selIdStr, String selValStr) {
				return value ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}

			public boolean mustIgnoreBundles() {
				return true;
			}
		});
				
	}

	/**
	 * Constructs a selection expression out of the given id string and value.
	 * 
	 * @param idStr
	 *            the selection expression string
	 * @param valStr
	 * @return SelectionExpression object representing the selector string
	 */
	static SelectionExpression create(String idStr, String valStr) {
		// Boolean.valueOf ignores case, so a value of TRUE or true is treated like no value and
		// yields an id-only leaf. Any other value, such as false, needs a predefined id, or the
		// WithPredefinedId constructor throws.
		if (valStr == null || Boolean.TRUE.equals(Boolean.valueOf(valStr))) {
			return create(idStr);
		}
		return new WithPredefinedId(idStr, valStr);
	}

	static SelectionExpression create(SelectionOperator operator) {
		return new WithOperator(operator);
	}

	/**
	 * Selection Expression constructed out of an expression object and an
	 * evaluation context.
	 */
	private static class WithExprAndContext extends SelectionExpression {

		/**
		 * This must be a SelectionExpression or null, because the constructor cast fails for any
		 * other ISelectionExpression implementation.
		 */
		private SelectionExpression expr;

		private ISelectionExpression.EvaluationContext ctx;

		public WithExprAndContext(ISelectionExpression expr,
				ISelectionExpression.EvaluationContext context) {
			this.expr = (SelectionExpression) expr;
			ctx = context;
		}

		boolean isReferencing(String selIdStr, String selValStr) {
			// A null wrapped expression references nothing, counts as standalone and writes
			// nothing.
			return expr == null ? false : expr.isReferencing(selIdStr,
					selValStr);
		}

		boolean isStandalone() {
			return expr == null ? true : expr.isStandalone();
		}

		void write(XMLWriter writer) {
			if (expr != null) {
				expr.write(writer);
			}
		}

		public IStatus evaluate(ISelectionExpression.EvaluationContext context) {
			// A stored context takes precedence and is asked with a null id and value, ignoring
			// both the wrapped expression and the caller's context. Only without one is the
			// wrapped expression evaluated, giving CANCEL when it is null.
			if (ctx != null) {
				return ctx.evaluate(null, null);
			}
			return expr == null ? Status.CANCEL_STATUS : expr
					.evaluate(context);
		}
	}

	private static class WithOperator extends SelectionExpression {
		private SelectionOperator operator;

		// internal constructor
		WithOperator(SelectionOperator operator) {
			// Assert.isLegal throws IllegalArgumentException when the operator fails validation,
			// so an invalid operator never becomes a node.
			Assert.isLegal(operator.validate(), NLS
					.bind(NLS.SelectionExpression_InvalidOperator,
							operator.getOpImage()));
			this.operator = operator;
		}

		public IStatus evaluate(EvaluationContext context) {
			return operator.execute(context);
		}

		public String toString() {
			return operator.toString();
		}

		void write(XMLWriter writer) {
			operator.write(writer);
		}

		/**
		 * Operators are never standalone, unlike every leaf type in this class.
		 */
		boolean isStandalone() {
			return false;
		}

		public boolean isReferencing(String selIdStr, String selValStr) {
			return operator.isReferencing(selIdStr, selValStr);
		}
				
		/**
		 * Pruning is delegated to the operator, which may push a surviving operand into the
		 * orphanage for the public remove to return.
		 */
		boolean remove(String selIdStr, String selValStr, Orphanage orphanage) {
			return operator.remove(selIdStr, selValStr, orphanage);
		}
	}

	private static class WithIdOnly extends SelectionExpression {
		private String id;

		/**
		 * Standalone expression referencing a selector by id only; predefined
		 * selectors are rejected since they require a value.
		 */
		WithIdOnly(String idStr) {
			// Predefined ids need a value, so they are rejected here; create routes an id with a
			// value other than true to WithPredefinedId instead.
			if (PredefinedSelectors.contains(idStr))
				throw new IllegalArgumentException(
						NLS
								.bind(
										NLS.SelectionExpression_SelectedByStmtShouldHaveValue,
										"selectedBy", idStr));

			id = idStr;
		}

		public IStatus evaluate(EvaluationContext context) {
			// A missing context and a null status from the context both give CANCEL.
			IStatus status = (context != null) ? context.evaluate(id, null)
					: null;
			return (status == null) ? Status.CANCEL_STATUS : status;
		}

		public String toString() {
			return id;
		}

		void write(XMLWriter writer) {
			writer.start("selectedBy");
			writer.attribute("id", id);
			writer.end();
		}

		boolean isStandalone() {
			return true;
		}

		public boolean isReferencing(String selIdStr, String selValStr) {
			// Only the id is compared and the value argument is ignored, so any value matches.
			return id.equals(selIdStr);
		}


	}

	private static class WithPredefinedId extends SelectionExpression {
		private String id;

		private String value;

		/**
		 * Standalone expression referencing a predefined selector together
		 * with a value; non-predefined ids are rejected.
		 */
		WithPredefinedId(String idStr, String valStr) {
			if (!PredefinedSelectors.contains(idStr))
				throw new IllegalArgumentException(
						NLS
								.bind(
										NLS.SelectionExpression_SelectedByStmtShouldNotHaveValue,
										"selectedBy", idStr));

			id = idStr;
			value = valStr;
		}

		public IStatus evaluate(EvaluationContext context) {
			IStatus result = Status.OK_STATUS;
			// A context that can evaluate predefineds decides, and a null status from it counts as
			// CANCEL. Otherwise PredefinedSelectors.matches does the test.
			if (context != null && context.canEvaluatePredefineds()) {
				IStatus status = context.evaluate(id, value);
				result = (status == null) ? Status.CANCEL_STATUS : status;
			} else {
				result = PredefinedSelectors.matches(id, value) ? Status.OK_STATUS
						: Status.CANCEL_STATUS;
			}
			// This is an identity comparison: only the shared CANCEL instance becomes an error
			// status with the message "id = value". Any other non-OK status from the context is
			// returned as it is.
			if (result == Status.CANCEL_STATUS) {

				String msg = new StringBuffer(String.valueOf(id)).append(
						" = ").append(value).toString(); //$NON-NLS-1$ 
				result = StatusUtil.getError(0, msg, null);
			}

			return result;
		}

		public String toString() {
			return new StringBuffer(String.valueOf(id)).append("==").append(
					value).toString(); //$NON-NLS-1$
		}

		void write(XMLWriter writer) {
			writer.start("selectedBy");
			writer.attribute("id", id);
			writer.attribute("value", value);
			writer.end();
		}

		boolean isStandalone() {
			return true;
		}

		public boolean isReferencing(String selIdStr, String selValStr) {
			// A null value matches any value of this id. Example: for id p and value v, (p, null)
			// and (p, v) match, but (p, w) does not.
			if (id.equals(selIdStr) && (selValStr == null || selValStr.equals(value))) {
				return true;
			}
			return false;
		}
		
		
	}

	private static class WithBundle extends SelectionExpression implements ISelectionExpression.ISelectedByBundle {
		/**
		 * These codes tell the kinds of failure apart in the warnings built below.
		 */
		private static final int STATUS_CODE_LOAD_FAILURE = 1;

		private static final int STATUS_CODE_LOAD_EXCEPTION = 2;

		private static final int STATUS_CODE_CLASS_LOAD_FAILURE = 3;

		private static final int STATUS_CODE_CLASS_CAST_EXCEPTION = 4;

		private static final int STATUS_CODE_CLASS_LOAD_EXCEPTION = 5;

		private static final int STATUS_CODE_BUNDLE_NOT_AN_EXTN = 6;

		private static final int STATUS_CODE_EXTN_POINT_EXCEPTION = 7;

		private static final int STATUS_CODE_EXCEPTION = 8;

		private static final int STATUS_CODE_BUNDLE_STOPPING = 9;

		private String bundleID;

		private String className;

		/**
		 * The cached contributed expression is null until first loaded or after the bundle was
		 * seen stopping, and a BadExpr after a load exception.
		 */
		private ISelectionExpression userExpr;

		WithBundle(String bundleId, String className) {
			bundleID = bundleId;
			this.className = className;
			userExpr = null;
		}

		public String getBundleId() {
			return bundleID;
		}

		public String getClassName() {
			return className;
		}

		public IStatus evaluate(EvaluationContext context) {
			// A context that ignores bundles gets OK without any bundle being loaded.
			if (context != null && context.mustIgnoreBundles()) {
				return Status.OK_STATUS;
			}
			IStatus status = Status.OK_STATUS;
			// Unless a failure is cached, the bundle is looked up and started on every evaluation,
			// and the contributed expression is fetched only while none is cached. A cached
			// BadExpr returns its stored failure status when evaluated.
			if (!hasBadExpr()) {
				status = loadBundleAndFetchOrRefreshExpr();
			}
			if (userExpr != null) {
				// Exceptions from contributed code become a STATUS_CODE_EXCEPTION warning instead
				// of propagating. This includes a null status failing Assert.isNotNull.
				try {
					status = userExpr.evaluate(context);
					Assert.isNotNull(status);
				} catch (Exception e) {
					String errMsg = NLS
							.bind(
									NLS.SelectionExpression_ExceptionCaughtWhileEvaluatingExpressionInBundle,
									bundleID);
					status = StatusUtil.getWarning(STATUS_CODE_EXCEPTION,
							errMsg, e);
				}
			}

			if (!status.isOK()) {
				String msg = status.getMessage();
				// Only non-OK statuses with a non-blank message are logged, but the status is
				// returned either way.
				if (msg != null && msg.trim().length() != 0) {
					log.status(status);
				}
			}
			return status;
		}

		private boolean hasBadExpr() {
			return userExpr instanceof BadExpr;
		}

		private IStatus loadBundleAndFetchOrRefreshExpr() {
			String errMsg = NLS.bind(
					NLS.SelectionExpression_FailedToLoadBundle, bundleID);
			IStatus status = Status.OK_STATUS;
			try {
				Bundle bundle = Platform.getBundle(bundleID);
				// A missing bundle is reported but not cached, so the next evaluation looks it up
				// again.
				if (bundle == null) {
					status = StatusUtil.getWarning(STATUS_CODE_LOAD_FAILURE,
							errMsg, null);
				} else if ((bundle.getState() & Bundle.STOPPING) != 0) {
					userExpr = null;
					String state = " (state=STOPPING)"; //$NON-NLS-1$
					status = StatusUtil
							.getWarning(STATUS_CODE_BUNDLE_STOPPING,
									new StringBuffer(String.valueOf(errMsg))
											.append(state).toString(), null);
				} else {
					bundle.start();
					if (userExpr == null) {
						userExpr = getUserDefinedExpr(bundleID, className);
					}
				}
			} catch (Exception e) {
				status = StatusUtil.getWarning(STATUS_CODE_LOAD_EXCEPTION,
						errMsg, e);
				userExpr = new BadExpr(status);
			}
			return status;
		}

		public String toString() {
			return new StringBuffer("bundle:").append(bundleID).toString(); //$NON-NLS-1$
		}

		void write(XMLWriter writer) {
			writer.start("selectedByBundle");
			writer.attribute("id", bundleID);
			writer.attribute("class", className);
			writer.end();
		}

		boolean isStandalone() {
			return true;
		}

		private static ISelectionExpression getUserDefinedExpr(String bundleId,
				String className) throws CoreException {
			// Searches this plug-in's modelSelectorExpression extension point for an extension
			// contributed by the bundle, and instantiates its class attribute as an
			// ISelectionExpression.
			String NAMESPACE = ComIbmCicCommonCorePlugin.getPluginId();
			String CLASS_ATTR = "class"; //$NON-NLS-1$
			String EXPR_EXTN_PT = "modelSelectorExpression"; //$NON-NLS-1$
			String EXPR_EXTN_PT_FQN = new StringBuffer(String
					.valueOf(NAMESPACE)).append('.').append(EXPR_EXTN_PT)
					.toString(); //$NON-NLS-1$

			IStatus status = Status.OK_STATUS;
			try {
				IExtensionRegistry registry = Platform.getExtensionRegistry();
				// getExtensionPoint returns null for an unknown point. The exception from calling
				// getExtensions on it is caught by the outer handler as
				// STATUS_CODE_EXTN_POINT_EXCEPTION.
				IExtensionPoint extn_point = registry.getExtensionPoint(
						NAMESPACE, EXPR_EXTN_PT);
				IExtension[] extensions = extn_point.getExtensions();
				for (int i = 0; i < extensions.length; i++) {
					try {
						if (bundleId.equals(extensions[i].getContributor().getName())) {
							IConfigurationElement[] configs = extensions[i]
									.getConfigurationElements();
							if (null != configs && configs.length != 0) {
								int index = 0;
								String classAttr=null;
								// With a class name, the first element whose class attribute ends
								// with it is used, so Foo matches both a.b.Foo and a.b.BarFoo.
								// With no match, or no class name, the first element is used.
								if (null != className) {
									for (int j = 0; j < configs.length; j++) {
										classAttr = configs[j]
												.getAttribute(CLASS_ATTR);
										if (classAttr != null
												&& classAttr
														.endsWith(className)){
											index = j;
											break;
										}
									}
								} else{
									classAttr = configs[0].getAttribute(CLASS_ATTR);
								}
								try {
									// The first extension whose class instantiates is returned at
									// once. A failure only records a warning, and the loop moves
									// on to later extensions.
									ISelectionExpression expr = (ISelectionExpression) configs[index]
											.createExecutableExtension(CLASS_ATTR);
									return expr;
								} catch (CoreException e) {
									IStatus innerStatus = e.getStatus();
									if (innerStatus != null) {
										status = innerStatus;
									} else {
										String errMsg = NLS
												.bind(
														NLS.SelectionExpression_FailedToLoadClassDueTo,
														classAttr, e
																.getLocalizedMessage());
										status = StatusUtil
												.getWarning(
														STATUS_CODE_CLASS_LOAD_FAILURE,
														errMsg, e);
									}
								} catch (ClassCastException cce) {
									String errMsg = NLS
											.bind(
													NLS.SelectionExpression_ClassShouldImplement,
													classAttr, ISelectionExpression.class
															.getName());
									status = StatusUtil
											.getWarning(
													STATUS_CODE_CLASS_CAST_EXCEPTION,
													errMsg, cce);
								}
							}
						}
					} catch (Exception e) {
						String errMsg = NLS
								.bind(
										NLS.SelectionExpression_ExceptionCaughtWhileProcessingExtension,
										extensions[i], e.getLocalizedMessage());
						status = StatusUtil.getWarning(
								STATUS_CODE_CLASS_LOAD_EXCEPTION, errMsg, e);
					}
				}
				// This is reached only when no extension returned an expression. This warning
				// replaces any status recorded in the loop and is thrown as a CoreException below.
				String msg = NLS.bind(
						NLS.SelectionExpression_BundleDoesNotProvideForExtnPoint,
						bundleId, EXPR_EXTN_PT_FQN);
				status = StatusUtil.getWarning(STATUS_CODE_BUNDLE_NOT_AN_EXTN,
						msg, null);
			} catch (Exception e) {
				String errMsg = NLS
						.bind(
								NLS.SelectionExpression_ExceptionCaughtWhileProcessingExtensionsForExtnPoint,
								EXPR_EXTN_PT_FQN, e.getLocalizedMessage());
				status = StatusUtil.getWarning(
						STATUS_CODE_EXTN_POINT_EXCEPTION, errMsg, e);
			}
			if (!status.isOK()) {
				throw new CoreException(status);
			}
			return null;
		}

		public boolean isReferencing(String selIdStr, String selValStr) {
			// Matches on the bundle id alone, and the value argument is ignored.
			return bundleID.equals(selIdStr);
		}
	}

	/**
	 * Holds at most one operand left over while pruning; push overwrites it and pop empties it.
	 * The private constructor means only code in SelectionExpression creates one.
	 */
	static class Orphanage {
		private SelectionExpression orphan;
		
		private Orphanage() {
		}
		
		boolean isEmpty(){
			if (orphan == null){
				return true;
			}
			return false;
		}
		
		SelectionExpression pop(){
			SelectionExpression result = orphan;
			orphan = null;
			return result;
		}

		void push(SelectionExpression operand) {
			this.orphan = operand;
		}
		
	}

	/**
	 * Replaces a contributed expression that failed to load, and evaluation always returns the
	 * failure status it was built with.
	 */
	private static class BadExpr implements ISelectionExpression {
		private IStatus status;

		BadExpr(IStatus status) {
			this.status = status;
		}

		public IStatus evaluate(EvaluationContext context) {
			return status;
		}
	}
}
