package com.ibm.cic.common.model.validation.fast.basic;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.model.utils.SelectorExpanderRememberDuplicates;
import com.ibm.cic.common.core.model.validation.IValidator;
import com.ibm.cic.common.core.model.validation.InconsistentIUValidation;
import com.ibm.cic.common.core.model.validation.ValidationUtil;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.model.validation.fast.internal.util.StatusModelValidationUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReferenceValidator implements IValidator {

	protected IRepositoryGroup repoSvc = null;

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.validation.IValidator#getDisplayName()
	 */
	public String getDisplayName() {
		return Messages.ReferenceValidator_DisplayName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.validation.IValidator#validate(com.ibm.cic.common.core.model.IContent, com.ibm.cic.common.core.repository.IRepositoryGroup, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus validate(IContent content, IRepositoryGroup repositoryGroup, IProgressMonitor progressMonitor) {
		// resolveArtifacts reads this field, so it is replaced at the start of every validation.
		this.repoSvc = repositoryGroup;
		CicMultiStatus mainStatus = Statuses.ST.createMultiStatus(getDisplayName());
		// Null when the content is neither an offering, fix nor shareable entity, or when no
		// assembly was found; only offerings get a report for that.
		IShareableEntity mainSE = getShareableEntity(content, progressMonitor);
		if (mainSE != null) {
			ValidatingSelectorExpander expander = expand(content, mainSE, mainStatus, progressMonitor);
			if (expander != null) {
				mainStatus.add(expander.getExpansionStatus());
				reportInconsistentIus(expander, mainStatus, progressMonitor);
				reportInvalidArtifacts(expander, mainStatus, progressMonitor);
				// Artifact existence is checked only for non-fix content.
				if (content instanceof IFix) {
					//fixes do not have their artifacts validated
				} else {
					resolveArtifacts(expander, mainStatus, progressMonitor);
				}
				reportUnreachableUnits(content, expander, mainStatus, progressMonitor);
			}
		} else {
			//Assembly not found
			if (content instanceof IOffering) {
				assemblyNotFound((IOffering) content, mainStatus);
			}
		}

		return mainStatus;
	}

	/*
	 * get the root shareable entity to expand when validating
	 */
	protected IShareableEntity getShareableEntity(IContent content, IProgressMonitor progress) {
		// Offering-or-fix is tested first, so content matching both types is expanded from its
		// assembly.
		if (content instanceof IOfferingOrFix) {
			return findAssembly((IOfferingOrFix) content, progress);
		} else if (content instanceof IShareableEntity) {
			return (IShareableEntity) content;
		} else {
			return null;
		}
	}

	/**
	 * expand the content being validated
	 * @param root content being validated
	 * @param mainSE root shareable entity used to expand content
	 * @param mainStatus cic multi status used to record errors
	 * @param progress progress monitor used during the validation process
	 * @return an object used to perform the expansion, null if the expansion failed
	 */
	private ValidatingSelectorExpander expand(IContent root, IShareableEntity mainSE, CicMultiStatus mainStatus, IProgressMonitor progress) {
		// Any failure during expansion is recorded and yields null, which skips every later check.
		try {
			IOfferingOrFix oof = null;
			if (root instanceof IOfferingOrFix) {
				oof = (IOfferingOrFix) root;
			}
			ValidatingSelectorExpander expander = createValidatingSelectorExpander(oof, mainSE, mainStatus);
			SelectorContext context = new SelectorContext(mainSE, mainSE.getSelectors(), null, true);
			expander.expand(context, progress);
			return expander;
		} catch (Exception e) {
			caughtException(e, mainStatus);
		}
		return null;
	}

	/**
	 * validate inconsistent IUs - that is duplicate IUs in an assembly
	 * @param expander expander used to collect all IUs resulting from the expansion
	 * @param mainStatus cic multi status used to record errors
	 * @param progress progress monitor used during the validation process
	 */
	private void reportInconsistentIus(ValidatingSelectorExpander expander, CicMultiStatus mainStatus, IProgressMonitor progress) {
		// Each stage catches its own exceptions, so one failing check does not stop the stages
		// after it.
		try {
			InconsistentIUValidation check = new InconsistentIUValidation(mainStatus, progress);
			check.checkInconsistentIUs(expander.getOfferingIUs());
			// Duplicate IUs are checked as a separate group.
			check.checkInconsistentIUs(expander.getDuplicateIUs());
			check.checkInconsistentIUs(expander.getSelectedIUs());
		} catch (Exception e) {
			caughtException(e, mainStatus);
		}
	}

	/**
	 * hook for sub classes to validate the artifacts referenced by the IUs;
	 * the default implementation only reports progress
	 * @param expander expander used to collect all IUs resulting from the expansion
	 * @param mainStatus cic multi status used to record errors
	 * @param progress progress monitor used during the validation process
	 */
	protected void reportInvalidArtifacts(ValidatingSelectorExpander expander, CicMultiStatus mainStatus, IProgressMonitor progress) {
		// The default reports a single unit of work so progress still advances.
		progress.beginTask("", 1); //$NON-NLS-1$
		progress.done();
	}

	/**
	 * resolve all artifacts that are under an IU
	 * @param expander expander used to collect all IUs resulting from the expansion
	 * @param mainStatus cic multi status used to record errors
	 * @param progress progress monitor used during the validation process
	 */
	private void resolveArtifacts(ValidatingSelectorExpander expander, CicMultiStatus mainStatus, IProgressMonitor progress) {
		try {
			ArtifactResolver artifactLocator = new ArtifactResolver(repoSvc, mainStatus, progress);
			artifactLocator.resolveArtifacts(expander.getOfferingIUs());
			artifactLocator.resolveArtifacts(expander.getSelectedIUs());
		} catch (Exception e) {
			caughtException(e, mainStatus);
		}
	}

	/**
	 * report all unreachable units (units that were ignored during expansion)
	 * @param owningContent needed to log the owning content location
	 * @param expander expander used to collect all IUs resulting from the expansion
	 * @param mainStatus cic multi status used to record errors
	 * @param progress progress monitor used during the validation process
	 */
	private void reportUnreachableUnits(IContent owningContent, ValidatingSelectorExpander expander, CicMultiStatus mainStatus, IProgressMonitor progress) {
		try {
			// Rule 3 is the unreachable-unit warning; each rule number can be suppressed on its
			// own.
			int rule = 3;
			if (ValidationUtil.isRuleSuppressed(rule)) { return; }
			for (Iterator it = expander.getIgnoredUnits().iterator(); it.hasNext();) {
				IContent unreachable = (IContent) it.next();
				String msg = ValidationUtil.formatMessage(Messages.ReferenceValidator_UnitIsNotSelectedByAnySelector, unreachable.getName(), unreachable.getVersion());
				// Without a location, the message goes out without the URL suffix.
				ICicLocation loc = owningContent.getLocation();
				if (loc != null) {
					//TODO: Change the message and code to keep a provenance of each element
					URL url = loc.toURL();
					StringBuffer buf = new StringBuffer();
					buf.append(msg);
					buf.append(' ');
					buf.append(url.toExternalForm());
					buf.append(' ');
					msg = buf.toString();
				}
				mainStatus.add(Statuses.WARNING.get(rule, ValidationUtil.appendLineAndLocationToMessage(msg, unreachable)));
			}
		} catch (Exception e) {
			caughtException(e, mainStatus);
		}
	}

	/**
	 * Assembly with the matching name, id, and version was not found in the repositories
	 * @param offering offering from which to extract the assembly information
	 * @param multiStatus cic multi status used to record errors
	 */
	private void assemblyNotFound(IOffering offering, CicMultiStatus multiStatus) {
		// Rule 1 also covers unresolved includes in isValid, so suppressing it silences both kinds
		// of report.
		int rule = 1;
		if (ValidationUtil.isRuleSuppressed(rule)) { return; }
		multiStatus.add(StatusModelValidationUtils.newFailedStatus(ValidationUtil.formatMessage(Messages.ReferenceValidator_FailedToLocateAsm, offering.getName(), offering.getAssemblyId(), offering.getAssemblyVersion()), rule));
	}

	/**
	 * exception occured during validation, dump stack and return status
	 * @param e exception to handle
	 * @param mainStatus status to place the error into
	 */
	private static void caughtException(Exception e, CicMultiStatus mainStatus) {
		// The stack trace also goes to standard error; the status gets the exception class name
		// and message.
		e.printStackTrace();
		mainStatus.add(Statuses.ERROR.get(-1, e, ValidationUtil.error(e.getClass().getName() + ": " + e.getLocalizedMessage(), 0))); //$NON-NLS-1$
	}

	/**
	 * provided to allow sub classes to use an extension of createValidatingSelectorExpander
	 * @param oofRoot root offering or fix to expand
	 * @param mainSE root shareable entity to expand
	 * @param mainStatus cic multi status to use to collect validation results
	 * @return a new expander
	 */
	protected ValidatingSelectorExpander createValidatingSelectorExpander(IOfferingOrFix oofRoot, IShareableEntity mainSE, CicMultiStatus mainStatus) {
		return new ValidatingSelectorExpander(oofRoot, mainSE, mainStatus);
	}

	/**
	 * Locate an assembly for the root of the validation
	 * @param offeringOrFix offering or fix for which we want to find the correct assembly
	 * @param progress progress monitor
	 * @return assembly, null if not found
	 */
	protected IAssembly findAssembly(IOfferingOrFix offeringOrFix, IProgressMonitor progress) {
		// The repositories are resolved only when no assembly is attached yet; the resolve status
		// is logged, not returned, and the result can still be null.
		IAssembly asm = offeringOrFix.getAssembly();
		if (asm == null) {
			Logger.getGlobalLogger().statusNotOK(RepositoryUtils.resolve(offeringOrFix, progress));
			asm = offeringOrFix.getAssembly();
		}
		return asm;
	}

	/**
	 * class uses during expansion to validate included shareable entities, and to
	 * protect an IOfferingOrFix that is declared, but no include it found in a repository
	 */
	protected static class ValidatingSelectorExpander extends SelectorExpanderRememberDuplicates {
		private final Collection offeringIUs;
		private final CicMultiStatus multiStatus;
		private final IOfferingOrFix oofRoot;

		/**
		 * create a expander
		 * @param oofRoot offeringOrFix to expand
		 * @param se shareble entity to expand
		 * @param rootStatus status to populate with error results
		 */
		protected ValidatingSelectorExpander(IOfferingOrFix oofRoot, IShareableEntity se, CicMultiStatus rootStatus) {
			// Expansion starts from the selectors of the given shareable entity.
			super(se, se.getSelectors());
			this.oofRoot = oofRoot;
			this.multiStatus = rootStatus;
			// Only offerings contribute child IUs; fixes and a null root get the immutable empty
			// list.
			if (oofRoot instanceof IOffering) {
				IOffering offering = (IOffering) oofRoot;
				offeringIUs = new ArrayList(offering.getChildren().size());
				for (Iterator i = offering.getChildren().iterator(); i.hasNext();) {
					Object o = i.next();
					if (o instanceof IInstallableUnit) {
						IInstallableUnit iu = (IInstallableUnit) o;
						offeringIUs.add(iu);
					}
				}
			} else {
				offeringIUs = Collections.EMPTY_LIST;
			}
		}
		/**
		 * @return Returns the offeringIUs.
		 */
		public Collection getOfferingIUs() {
			return offeringIUs;
		}

		/*
		 * verify rules
		 * - a given ISE is within range of the referenced SE
		 */
		private void ensureVersionWithinTolerance(IncludedShareableEntity ise) {
			int rule = 4;
			if (ValidationUtil.isRuleSuppressed(rule)) { return; }
			if (!ise.getTolerance().isIncluded(ise.getVersion())) {
				String msg = ValidationUtil.formatMessage(Messages.ReferenceValidator_VerOutsideToleranceInISE, ise.getVersion(), ise.getTolerance(), ise);
				msg = ValidationUtil.appendLineAndLocationToMessage(msg, ise);
				multiStatus.add(StatusModelValidationUtils.newFailedStatus(msg, rule));
			}
		}

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.model.utils.SelectorExpanderRememberDuplicates#isValid(com.ibm.cic.common.core.model.IShareableEntity, com.ibm.cic.common.core.model.IShareableEntity, com.ibm.cic.common.core.model.IncludedShareableEntity)
		 */
		protected boolean isValid(IShareableEntity child, IShareableEntity parent, IncludedShareableEntity ise) {
			// The tolerance check runs before the rule-1 suppression and the fix exemption, so it
			// applies to fixes too and whether or not the child resolved.
			ensureVersionWithinTolerance(ise);
			int rule = 1;
			// With rule 1 suppressed, an unresolved include is rejected without any message, even
			// when the root is a fix.
			if (ValidationUtil.isRuleSuppressed(rule)) { return (child != null); }
			// For a fix, every include is accepted, including one whose child is null.
			if (this.oofRoot instanceof IFix) {
				//fixes are allowed to have unresolved refs
				return true;
			}
			if (child == null) {
				String msg = ValidationUtil.formatMessage(Messages.ReferenceValidator_UnresolvedInclude, parent.getName(), ise.getIdentity(), ise.getVersion());
				msg = ValidationUtil.appendLineAndLocationToMessage(msg, ise);
				multiStatus.add(StatusModelValidationUtils.newFailedStatus(msg, rule));
				return false;
			}
			return true;
		}
	}

	/**
	 * class used to verify that artifacts referenced by an IU exist
	 */
	protected static class ArtifactResolver {
		private final IRepositoryGroup repositoryGroup;
		protected IProgressMonitor progressMonitor;
		private final CicMultiStatus multiStatus;
		private IArtifactSession session;
		private static final int RULE = 2;

		/**
		 * create an artifact resolver
		 * @param repositoryGroup repository to search for artifacts if they are not found in each iu
		 * @param mainStatus status to place results into
		 * @param progress progress monitor used during the validation process
		 */
		protected ArtifactResolver(IRepositoryGroup repositoryGroup, CicMultiStatus mainStatus, IProgressMonitor progress) {
			this.repositoryGroup = repositoryGroup;
			this.progressMonitor = progress;
			this.multiStatus = mainStatus;
		}

		/**
		 * resolve artifacts for a the given collection of IUs
		 * @param ius collection of IUs
		 */
		protected void resolveArtifacts(Collection ius) {
			// A new session is opened for each collection and closed in the finally block, so
			// offering IUs and selected IUs never share a session.
			this.session = null;
			if (ValidationUtil.isRuleSuppressed(RULE)) { return; }
			try {
				session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
				for (Iterator it = ius.iterator(); it.hasNext();) {
					resolveArtifact((IInstallableUnit) it.next());
				}
			} catch (Exception e) {
				caughtException(e, multiStatus);
			} catch (AssertionError ae) {
				multiStatus.add(StatusModelValidationUtils.newFailedStatus("Assertion Error: " + ae.getLocalizedMessage(), 0)); //$NON-NLS-1$
			} finally {
				if (session != null) {
					session.close();
					session = null;
				}
			}
		}

		/**
		 * resolve artifacts for the given IU
		 * @param iu IU for which we wish to resolve all artifacts
		 */
		protected void resolveArtifact(IInstallableUnit iu) {
			// Cancellation is checked once per IU, so an IU whose artifact lookups have started
			// runs to the end.
			if (progressMonitor.isCanceled()) { return; }
			try {
				IRepository readRep = iu.getRepository();
				IAdapterData data = iu.getAdapterData();
				if (data == null) { return; }
				Collection artifacts = data.getArtifacts();
				if (artifacts == null || artifacts.isEmpty()) { return; }
				progressMonitor.subTask(ValidationUtil.formatMessage(Messages.ReferenceValidator_ResolvingArtifacts, iu.getName()));
				for (Iterator it = artifacts.iterator(); it.hasNext();) {
					IArtifact artifact = (IArtifact) it.next();
					// The IU's own repository is searched first; the whole group is searched only
					// when the IU has no repository or the artifact was not found there.
					IStatus status = Status.OK_STATUS;
					if (readRep != null) {
						status = RepoAs.IArtifactGet(readRep).existsArtifact(session, artifact, progressMonitor);
					}
					if (readRep == null || artifactNotFound(status)) {
						status = RepoAs.IArtifactGet(repositoryGroup).existsArtifact(session, artifact, progressMonitor);
					}
					if (artifactNotFound(status)) {
						String msg = ValidationUtil.formatMessage(Messages.ReferenceValidator_MissingArtifact, artifact.toUserString(), iu.getName());
						msg = ValidationUtil.appendLineAndLocationToMessage(msg, kludgeUpArtifactLineNumber(iu, artifacts.size()));
						// Missing artifacts are warnings, not failures.
						multiStatus.add(Statuses.WARNING.get(RULE, msg));
					}
				}
			} catch (Exception e) {
				caughtException(e, multiStatus);
			}
		}
		/**
		 * determine if an artifact was not found
		 * @param status status of a given artifact
		 * @return true if the artifact was not found
		 */
		private boolean artifactNotFound(IStatus status) {
			// Any non-OK status counts as missing, so a repository error is reported the same way
			// as absent content.
			if (StatusCodes.isContentNotFound(status) || status.isOK() == false) { return true; }
			return false;
		}
		/**
		 * Artifacts carry no line number of their own, so approximate one from the
		 * IU line number, adding 2 when the IU has a single artifact.
		 */
		private Integer kludgeUpArtifactLineNumber(IInstallableUnit iu, int artifactCount) {
			int line = iu.getLineNumber();
			if (artifactCount == 1) {
				line += 2;
			}
			return line;
		}
	}
}
