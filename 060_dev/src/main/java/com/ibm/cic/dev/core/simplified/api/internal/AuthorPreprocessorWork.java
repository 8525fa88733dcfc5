/*
 * Reads one authored XML file into a SourceFile on a worker and runs its XML model through a fixed
 * chain of visitors: variable substitution, compatibility and bundle checks for offerings and
 * fixes, then RSE tolerance, artifact building, qualifier replacement, artifact script and
 * built-in selector checks. The model is checked for problems twice, after the first checks and
 * after the build visitors, and work stops at either point when the model is not well formed or
 * has an error. Problems go to the shared status collector, and the listener hears parseStarted
 * first and then parseComplete or parseError.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.build.internal.ArtifactBuildVisitor;
import com.ibm.cic.dev.core.build.internal.ArtifactScriptVisitor;
import com.ibm.cic.dev.core.build.internal.BuiltInSelectorCheckVisitor;
import com.ibm.cic.dev.core.build.internal.OfferingBundleVisitor;
import com.ibm.cic.dev.core.build.internal.OfferingPropertyVisitor;
import com.ibm.cic.dev.core.build.internal.PreReq133Rule;
import com.ibm.cic.dev.core.build.internal.PreReqBundleRule;
import com.ibm.cic.dev.core.build.internal.QualifierReplacementVisitor;
import com.ibm.cic.dev.core.build.internal.RSEToleranceVisitor;
import com.ibm.cic.dev.core.build.internal.VariableReplacementVisitor;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.model.internal.SourceFile;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class AuthorPreprocessorWork extends WorkItem {

	// inputs
	private File fFile;
	/**
	 * Optional; when null no variables are substituted.
	 */
	private IVariableModel fVarModel;
	/**
	 * Build qualifier to apply; when null the qualifier pass is skipped.
	 */
	private String fQualifier;
	/**
	 * Handed to the bundle and artifact build visitors and read without a null check, so a null
	 * array that reaches those visitors ends in parseError through the catch-all in doWork.
	 */
	private IArtifactSource[] fSource;
	/**
	 * Shared sink: most visitors report into it, and checkModel adds each problem status to it.
	 */
	private IStatusCollector fCollector;

	//build environment - IM level to target
	private Version fImTarget;

	//operation flags
	private boolean fDoAgentTol;
	/**
	 * Passed to the qualifier visitor to choose how widely qualifiers are replaced.
	 */
	private boolean fUpdateAllQuals;
	/**
	 * Turns on PreReqBundleRule, for offerings only.
	 */
	private boolean fCheck130Compat;
	/**
	 * Turns on PreReq133Rule, for offerings and fixes.
	 */
	private boolean fCheck133Compat;

	/**
	 * Called from doWork with no null check, so it must be set.
	 */
	private IAuthorParseListener fListener;

	/**
	 * Callbacks for one file: parseStarted comes first, and a failed model check calls parseError
	 * from both checkModel and doWork.
	 */
	public interface IAuthorParseListener {
		public void parseStarted(File file);

		public void parseComplete(IAuthorContent content, File file, IStatus status);

		public void parseError(File file, IStatus status);
	}

	/**
	 * A null imTarget is replaced with the default IM compatibility version from CICDevCore.
	 */
	public AuthorPreprocessorWork(File f, IVariableModel varModel, String qualifier, Version imTarget, IArtifactSource[] source, IAuthorParseListener listener, IStatusCollector collector, boolean updateAllQs, boolean doAgentTol, boolean check130Compat, boolean check133Compat) {
		fFile = f;
		fUpdateAllQuals = updateAllQs;
		fCheck130Compat = check130Compat;
		fCheck133Compat = check133Compat;
		fImTarget = imTarget;
		if (fImTarget == null) {
			fImTarget = CICDevCore.getDefault().getDefaultIMCompatibilityVersion();
		}
		fListener = listener;
		fVarModel = varModel;
		fQualifier = qualifier;
		fSource = source;
		fCollector = collector;
		fDoAgentTol = doAgentTol;

	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.concurrent.WorkItem#doWork()
	 */
	@Override
	public void doWork() {
		// Any exception thrown below, checked or runtime, becomes an error status built from its
		// message and is sent to parseError.
		try {
			fListener.parseStarted(fFile);

			// A missing file is reported with its absolute path and nothing is read.
			if (!fFile.exists()) {
				IStatus es = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.AuthorPreprocessorWork_missingFile, fFile.getAbsolutePath())); //$NON-NLS-1$
				fListener.parseError(fFile, es);
				return;
			}

			SourceFile sf = new SourceFile(null, fFile);
			sf.setIMVersion(fImTarget);
			try {
				// A CoreException here means no content could be built; its own status goes to the
				// listener.
				sf.read(true, fVarModel);
			} catch (CoreException e) { // content can't be created
				fListener.parseError(fFile, e.getStatus());
				return;
			}

			IXMLModel root = sf.getXMLModel();

			// The reference file name keys the variable lookup and labels the statuses the
			// visitors report.
			String fileId = sf.getReferenceFileName();

			// Only variables defined for this file are replaced, and the visitor runs only when
			// there is at least one.
			if (fVarModel != null) {
				String[] vars = fVarModel.getVariables(fileId);
				if (vars.length > 0) {

					VariableReplacementVisitor varVisitor = new VariableReplacementVisitor();
					for (int i = 0; i < vars.length; i++) {
						String val = fVarModel.getVariableValue(fileId, vars[i]);
						varVisitor.addVariableDef(vars[i], val);
					}
					root.visit(varVisitor);
				}
			}
			// Compatibility and bundle checks apply to offerings and fixes only: agent tolerance
			// and the 1.3.0 prerequisite rule need an offering, while the 1.3.3 rule and the
			// bundle visitor take either.
			if (sf.getContent() instanceof IAuthorOffering || sf.getContent() instanceof IAuthorFix) {
				if (sf.getContent() instanceof IAuthorOffering) {
					if (fDoAgentTol) {
						OfferingPropertyVisitor offProps = new OfferingPropertyVisitor(sf.getReferenceFileName(), fCollector, fImTarget);
						root.visit(offProps);
					}
					if (fCheck130Compat) {
						PreReqBundleRule preReq = new PreReqBundleRule(sf.getReferenceFileName(), fCollector, fImTarget);
						root.visit(preReq);
					}
				}
				if (fCheck133Compat) {
					PreReq133Rule check133 = new PreReq133Rule(fImTarget, sf.getReferenceFileName(), fCollector);
					root.visit(check133);
				}

				OfferingBundleVisitor obVisitor = new OfferingBundleVisitor(sf.getReferenceFileName(), fCollector);
				for (int i = 0; i < fSource.length; i++) {
					obVisitor.addArtifactSource(fSource[i]);
				}
				root.visit(obVisitor);
			}

			// First problem check: a model that is malformed or has an error stops here, before
			// any artifact is built.
			IStatus s = checkModel(sf, root);

			if (!root.isWellFormed() || s.matches(IStatus.ERROR)) {
				fListener.parseError(fFile, s);
				return;
			}

			RSEToleranceVisitor rseTol = new RSEToleranceVisitor(sf.getReferenceFileName(), fCollector);
			root.visit(rseTol);

			// Artifact building runs before qualifier replacement, and both run before the script
			// and selector checks.
			ArtifactBuildVisitor artifactVisitor = ArtifactBuildVisitor.create(fImTarget, sf.getReferenceFileName(), fCollector);
			for (int i = 0; i < fSource.length; i++) {
				artifactVisitor.addArtifactSource(fSource[i]);
			}
			root.visit(artifactVisitor);

			if (fQualifier != null) {
				QualifierReplacementVisitor qualVisitor = new QualifierReplacementVisitor(fQualifier, fUpdateAllQuals);
				root.visit(qualVisitor);
			}

			ArtifactScriptVisitor asv = new ArtifactScriptVisitor(sf.getReferenceFileName(), fCollector, fImTarget);
			root.visit(asv);

			BuiltInSelectorCheckVisitor selCheck = new BuiltInSelectorCheckVisitor(sf.getReferenceFileName(), fImTarget, fCollector);
			root.visit(selCheck);
			// Second check covers changes made by the build visitors; its statuses are added to
			// the collector on top of those from the first check.
			s = checkModel(sf, root);

			if (!root.isWellFormed() || s.matches(IStatus.ERROR)) {
				fListener.parseError(fFile, s);
				return;
			}
			// The model is refreshed before the content is handed to parseComplete with the last
			// status, which may still hold warnings.
			sf.refreshModel();

			fListener.parseComplete(sf.getContent(), fFile, s);
		} catch (Exception e) {
			fListener.parseError(fFile, CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
		}
	}

	/**
	 * Visits the model with a StatusCollectingProblemVisitor for the file's content, copies the
	 * result into the collector (children one by one for a multi-status) and returns it; on
	 * failure it also calls parseError.
	 */
	private IStatus checkModel(ISourceFile sf, IXMLModel model) {
		StatusCollectingProblemVisitor visitor = new StatusCollectingProblemVisitor(sf.getContent());
		model.visit(visitor);
		IStatus s = visitor.getStatus();

		// add the status children individually so each problem found while building the authored object is reported
		if (s.isMultiStatus()) {
			IStatus[] subStats = s.getChildren();
			for (int i = 0; i < subStats.length; i++) {
				fCollector.addStatus(subStats[i]);
			}
		} else {
			fCollector.addStatus(s);
		}

		// A model that is not well formed is reported as an error even when the status is not
		// ERROR. The caller then stops as well.
		if (!model.isWellFormed() || s.matches(IStatus.ERROR))
			fListener.parseError(fFile, s);

		return s;
	}

}
