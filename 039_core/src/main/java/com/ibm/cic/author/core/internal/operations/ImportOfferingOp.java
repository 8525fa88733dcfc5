/*
 * Copies offerings from a repository group into a repository created at a target path. For each
 * requested OpId it finds the matching offering, falling back to an update offering, and writes
 * the offering's shareable entities into the target. It then merges any p2 installable units from
 * the source into the target's p2 repository, adds the offering's main element and rebuilds the
 * target's digest. Cancellation is checked before, between and after offerings. The outcome is
 * kept in one status field that each offering may overwrite, so getStatus reports the last status
 * set.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.repo.ManagedP2Repository;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class ImportOfferingOp extends BaseOperation {

	public static final Logger log = Logger.getLogger(ImportOfferingOp.class,
			CicAuthorCorePlugin.getDefault());

	private final RepositoryGroup fService;
	/**
	 * Requests in processing order; processOffering fills in a missing version or tolerance on
	 * these objects themselves.
	 */
	private final OpId[] fOfferings;
	private final File fTarget;
	private IRepository fRepo;
	/**
	 * Starts OK; set on cancel, on repository creation failure, lookup failure, p2 failure or
	 * digest failure, and otherwise from the target repository's status.
	 */
	private IStatus fStatus = Status.OK_STATUS;
	/**
	 * Created from the repository group at the start of each run and used for every lookup.
	 */
	private UnspecifiedUtils fNiceName;

	public ImportOfferingOp(RepositoryGroup serviceGroup, OpId[] offeringIds,
			File target) {
		super("Import Offering"); //$NON-NLS-1$

		fService = serviceGroup;
		this.fOfferings = offeringIds;
		fTarget = target;
	}

	/**
	 * An InvocationTargetException from doExecute skips the exit trace.
	 */
	public void execute(IProgressMonitor monitor) throws InvocationTargetException {

		trace.entering();
		doExecute(monitor);
		trace.exiting();
	}
	
	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException {
		// A null monitor is replaced here, so the rest of the run never checks for null.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		fRepo = createRepository(fTarget.toString());
		
		// Without a target repository nothing can be written, so the error is logged and reported
		// and the run ends before any offering.
		if (fRepo == null) {
			getLogger().error(Messages.ImportOfferingOperation_CreateRepositoryError);
			fStatus = new Status(IStatus.ERROR,
					"com.ibm.cic.author.core", //$NON-NLS-1$
					0,
					Messages.ImportOfferingOperation_CreateRepositoryError1,
					null);
			reportStatus(true, fStatus);
			return;
		}
		if (monitor.isCanceled()) {
			fStatus = new Status(IStatus.CANCEL,
					"com.ibm.cic.author.core", //$NON-NLS-1$
					Messages.ImportOfferingOp_operationCanceled);
			return;
		}
		
		fNiceName = new UnspecifiedUtils(fService);
		
		// An InvocationTargetException from one offering ends the loop, so later offerings are
		// skipped.
		for (OpId fOffering : fOfferings) {
			if (monitor.isCanceled()) {
				fStatus = new Status(IStatus.CANCEL,
						"com.ibm.cic.author.core", //$NON-NLS-1$
						Messages.ImportOfferingOp_operationCanceled);
				return;
			}

			processOffering(fOffering, monitor);
		}
		if (monitor.isCanceled()) {
			fStatus = new Status(IStatus.CANCEL,
					"com.ibm.cic.author.core", //$NON-NLS-1$
					Messages.ImportOfferingOp_operationCanceled);
			return;
		}
	}

	private void processOffering(OpId offering, IProgressMonitor monitor)
			throws InvocationTargetException {
		
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// 15 units: 3 for lookup and reading entities, 7 for writing them, 5 for the p2 merge.
		monitor.beginTask(Messages.ImportOfferingOp_task, 15);
		
		try {
			IProgressMonitor readMon = new SubProgressMonitor(monitor, 3);
			// Missing values become version 0.0.0 and range [0.0.0,0.0.0]; for example, an OpId
			// with only an id set is looked up with that version and range.
			if (offering.getTolerance() == null) {
				offering.setTolerance(new VersionRange("[0.0.0,0.0.0]")); //$NON-NLS-1$
			}
			if (offering.getVersion() == null) {
				offering.setVersion(new Version(0, 0, 0));
			}
			IOffering off = fNiceName.findOffering(new SimpleIdentity(offering.getId()), offering.getVersion(), offering.getTolerance(), readMon);
			if (off == null) {
				// Falls back to an update-offering lookup with an unspecified version, logging at
				// info when it finds one.
				off = fNiceName.findUpdateOffering(new SimpleIdentity(offering.getId()), offering.getVersion(), offering.getTolerance(), UnspecifiedUtils.versionUnspecified, readMon);
				if (off!=null) {
					getLogger().info(Messages.bind(Messages.ImportOfferingOp_processing_update_offering, off.getIdentity().getId(), off.getVersion().toString()));
				}
			}
			if (off != null) {
				
				IRepository rep = off.getRepository();
				IContentRepository contentRepo = rep.getContentRepository(off);
				// When no content repository opens, the error is only logged and fStatus keeps its
				// earlier value.
				if (contentRepo==null) {
					getLogger().error(Messages.bind(Messages.ImportOfferingOperation_ErrorOpeningContentRepository, new Object[] { offering.getId(), offering.getVersion().toString() }));
					return;
				}
				
				List ses = contentRepo.getAllShareableEntities(readMon);
				readMon.done();
				
				IProgressMonitor writeMon = new SubProgressMonitor(monitor, 7);
				writeMon.beginTask(Messages.bind(Messages.ImportOfferingOperation_Importing, offering.getId()), ses.size());
				// One progress unit per entity; an IOException on any entity aborts the whole run
				// as a CoreException wrapped in InvocationTargetException.
				for (Iterator iter = ses.iterator(); iter.hasNext();) {
					IShareableEntity se = (IShareableEntity) iter.next();
					try {
						getLogger().log(Level.INFO, Messages.bind(Messages.ImportOfferingOperation_WritingContent, se.getIdentity().toString()));
						fRepo.addContent(se);
						writeMon.worked(1);
					} catch (IOException e) {
						CoreException ce = new CoreException(Statuses.ERROR.get(e, Messages.ImportOfferingOperation_ErrorWritingToTarget, new Object[0]));
						throw new InvocationTargetException(ce);
					}
				}
				
				IProgressMonitor p2Sub = new SubProgressMonitor(monitor, 5);
				// Four units: check for a p2 repository, read the source, read or create the
				// target, save; with no p2 repository only the check runs and p2Sub.done closes
				// the rest.
				p2Sub.beginTask(Messages.ImportOfferingOp_p2TaskLabel, 4);
				IProgressMonitor check = new SubProgressMonitor(p2Sub, 1);
				if (contentRepo.containsP2Repository(check)) {
					check.done();
		
					IP2Session session = CicP2Model.getDefault().getP2Session();
					ManagedP2Repository p2In = new ManagedP2Repository(session);
					try {
						IProgressMonitor readSrc = new SubProgressMonitor(p2Sub, 1);
						p2In.read(contentRepo, readSrc);
						readSrc.done();
		
						ManagedP2Repository p2Out = new ManagedP2Repository(session);
						IProgressMonitor readOut = new SubProgressMonitor(p2Sub, 1);
						p2Out.read(fRepo, readOut);
						// The target gets a new p2 repository when it has none yet, before units
						// are added to it.
						if (!p2Out.exists()) {
							p2Out.create("Cic P2 Internal"); //$NON-NLS-1$
						}
						readOut.done();
						
						// Every unit from the source p2 repository is added to the target's before
						// it is saved into fRepo.
						p2Out.getSource().addInstallUnits(p2In.getSource().getAllUnits());
		
						IProgressMonitor saveSub = new SubProgressMonitor(p2Sub, 1);
						p2Out.saveTo(fRepo, saveSub);
						saveSub.done();
					} catch (CoreException e) {
						// A p2 failure becomes the status and returns before the main element and
						// digest are written; the source p2 repository is still disposed.
						fStatus = e.getStatus();
						return;
					} finally {
						p2In.dispose();
					}
				}
				p2Sub.done();
				
				try {
					// The offering's own element is written last, after its entities and p2 units,
					// and the digest is then rebuilt over everything written.
					IContent main = contentRepo.getElement();
					fRepo.addContent(main);
					
					IStatus status = RepositoryUtils.createNewRepositoryDigest(fRepo, new NullProgressMonitor());
					// An error or cancel status from the digest becomes the result; otherwise the
					// target repository's own status does.
					if (StatusUtil.isErrorOrCancel(status)) {
						fStatus = status;
						return;
					}
				} catch (IOException e) {
					CoreException ce = new CoreException(Statuses.ERROR.get(e, Messages.ImportOfferingOperation_ErrorWritingToTarget, new Object[0]));
					throw new InvocationTargetException(ce);
				}
				fStatus = fRepo.getStatus(false, new NullProgressMonitor());
				return;
			}
			
			// the offering was found neither as an offering nor as an update offering
			getLogger().error(Messages.bind(Messages.ImportOfferingOperation_ErrorFindingOffering, offering.getId(), offering.getVersion().toString()));
			// The log entry and the status carry the same message, naming the id and the version
			// as filled in above.
			fStatus = new Status(IStatus.ERROR,
					"com.ibm.cic.author.core", //$NON-NLS-1$
					Messages.bind(Messages.ImportOfferingOperation_ErrorFindingOffering, offering.getId(), offering.getVersion().toString()));
			return;
			
		} finally {
			monitor.done();
		}
	}

	@Override
	protected Logger getLogger() {
		return log;
	}

	public IStatus getStatus() {
		return fStatus;
	}
	
	
}
