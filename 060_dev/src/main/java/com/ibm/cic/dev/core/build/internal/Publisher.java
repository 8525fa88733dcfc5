/*
 * Turns authored content into parsed repository content and adds it to a metadata repository,
 * reporting problems as status objects instead of throwing them. Every conversion goes through
 * toContent, which serializes the author XML model, re-parses it and appends non-error parser
 * statuses to fStatus; publishContent, publishOffering and publishFix reset fStatus first. When
 * prebuilt content is not republished, toContent tags content the repository group already holds
 * with that repository, and the publish methods then skip it. An offering also gets its
 * dependencies, p2 units and NL files added to its own content repository before it is checked,
 * while a fix is resolved against referenced content before it is added.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.internal.check.OfferingBundleCheck;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.model.internal.CicResolver;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.PublishP2Units;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class Publisher {

	/**
	 * Name of the subfolder inside the message folder whose files copyNLFiles also adds.
	 */
	private static final String NL = "nl"; //$NON-NLS-1$

	private IRepository fMetadata;

	private boolean fSupressAPIErrors;
	private IRepository fArtRepo;
	/**
	 * Problem collector for the current publish call, replaced at the start of publishContent,
	 * publishOffering and publishFix and appended to by toContent.
	 */
	private MultiStatus fStatus;
	/**
	 * When false, content that the repository group already holds is tagged with its repository by
	 * toContent and then skipped by the publish methods.
	 */
	private boolean fPublishPrebuiltContent = true;
	private IRepositoryGroup fGroup;
	private Version fIMCompatibility;

	public Publisher(IRepository metadata, IRepository artRepo, boolean supressAPIErros, String qualifier, boolean publishPrebuiltContent, IRepositoryGroup group, Version fIMCompatibility) {
		this.fMetadata = metadata;
		this.fArtRepo = artRepo;
		this.fSupressAPIErrors = supressAPIErros;
		this.fPublishPrebuiltContent = publishPrebuiltContent;
		this.fGroup = group;
		this.fIMCompatibility = fIMCompatibility;
	}

	/**
	 * Adds each item whose parsed form has no repository, or every item when prebuilt content is
	 * published, then records any non-OK metadata status. Work is one unit per added item plus one
	 * for the status check. The first conversion or add failure ends the loop, leaving later items
	 * unpublished, and its status goes into the returned fStatus. With no metadata repository an
	 * empty OK status comes back.
	 */
	public IStatus publishContent(IAuthorContent content[], IProgressMonitor monitor) {
		fStatus = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(fMetadata==null) return fStatus;
		
		fMetadata.refresh();

		monitor = ProgressUtils.checkMonitor(monitor);
		monitor.beginTask(Messages.Publisher_pubLabel, content.length+1);

		IStatus mStat;

		try {
			for (int i = 0; i < content.length; i++) {
				IContent c = toContent(content[i]);
				if(fPublishPrebuiltContent || c.getRepository()==null){
					fMetadata.addContent(c);
					monitor.worked(1);
				}
			}
			SubProgressMonitor repoMon = new SubProgressMonitor(monitor,1);
			mStat = fMetadata.getStatus(true, repoMon);
			if(!mStat.isOK()){
				fStatus.add(mStat);
			}
		} catch (Exception e) {
			IStatus status = null;
			if (e instanceof CoreException) {
				status = ((CoreException) e).getStatus();
			} else {
				status = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
			}
			fStatus.add(status);			
		}finally{
			monitor.done();
		}

		return fStatus;
	}
	
	/**
	 * Adds localized message files to the content repository from a folder beside the source file
	 * that is named by the content id, e.g. source /work/off.xml with id x reads /work/x. Files
	 * directly in that folder and files in its nl subfolder are added, and other subfolders are
	 * ignored. A null source file gives an empty OK status and a missing folder gives a warning.
	 * An unreadable file, or an nl file whose add returns ERROR, ends the copy with that error.
	 */
	private IStatus copyNLFiles(IContentRepository cRepo, File offorFixFile, IContent content){
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(offorFixFile==null){
			return ret;
		}else{
			File dirParent = offorFixFile.getParentFile();
			File messageFolder = new File(dirParent, content.getIdentity().getId());
			if(messageFolder.exists() && messageFolder.isDirectory()){
				File[] files = messageFolder.listFiles();
				for (int z = 0; z < files.length; z++) {
					if(files[z].isDirectory() && files[z].getName().equals(NL)){
						File[] nls = files[z].listFiles();
						for (int q = 0; q < nls.length; q++) {
							if(nls[q].isFile()){
								FileInputStream fin = null;
								try {
									fin = new FileInputStream(nls[q]);
									IStatus s = cRepo.addNLSFile(nls[q].getName(), fin);
									// Only an ERROR result is kept, and it stops the copy at this
									// file.
									if(s.getSeverity()==IStatus.ERROR){
										ret.add(s);
										return ret;
									}
								}catch (IOException e) {
									ret.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.MakeRepository_errCopyMsgFile, nls[q].getAbsoluteFile()), e));
									return ret;
								}finally{
									FileUtil.close(fin);
								}
							}
						}
					}else if(files[z].isFile()){
						FileInputStream fin = null;
						try {
							fin = new FileInputStream(files[z]);
							cRepo.addNLSFile(files[z].getName(), fin);
						}catch (IOException e) {
							ret.add(CICDevCore.getDefault()
												.createErrorStatus(Messages.bind(Messages.MakeRepository_errFileCopy, files[z].getAbsoluteFile()), e));
							return ret;
						}finally{
							FileUtil.close(fin);
						}
					}
				}
			}else{
				ret.add(new Status(Status.WARNING, "com.ibm.cic.dev.core", Messages.bind(Messages.MakeRepository_warnNoNLFiles, content.getIdentity().getId()), null )); //$NON-NLS-1$
			}
		}
		
		return ret;
	}

	/**
	 * Adds the offering to the metadata repository, then fills its content repository with
	 * shareable-entity and SU-fragment dependencies and the given p2 units, copies NL files, and
	 * runs the install-context and bundle API checks. Non-OK results are merged into the returned
	 * status. An ERROR from the unit publish, the content-repository status or the install-context
	 * check ends the call, with the offering already added. The task total is dependencies.length
	 * + units.length + 2.
	 */
	public IStatus publishOffering(IAuthorOffering off, IAuthorContent[] dependencies, IP2InstallUnit[] units, IP2Session offMirror, IOpLogger log, IProgressMonitor monitor, boolean isHybridExtensionOffering) {
		fStatus = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(fMetadata==null) return fStatus;
		fMetadata.refresh();
		
		monitor = ProgressUtils.checkMonitor(monitor);
		monitor.beginTask(Messages.bind(Messages.Publisher_pubOffering, off.getDisplayString()), dependencies.length+2+units.length);
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			IContent offering = toContent(off);
			// The offering is held in another repository and prebuilt content is not republished,
			// so the empty OK status is returned and nothing is added.
			if(!fPublishPrebuiltContent && offering.getRepository()!=null){
				return ret;
			}

			// The same id and version already in the metadata repository is an error, and nothing
			// is added.
			IContent existing = fMetadata.findOffering(offering.getIdentity(), offering.getVersion(), new NullProgressMonitor());
			if (existing != null) {
				ret.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.Publisher_errOfferingExists, off.getDisplayString()), null));
				return ret;
			}

			// The instance returned by addContent is the one used from here on, for the content
			// repository lookup, the NL update and the checks.
			offering = fMetadata.addContent(offering);
			monitor.worked(1);

			fMetadata.refresh();
			IContentRepository cr = fMetadata.getContentRepository(offering);
			for (int i = 0; i < dependencies.length; i++) {
				// Dependencies of other kinds are neither added nor counted as work.
				if (dependencies[i] instanceof IAuthorShareableEntity || dependencies[i] instanceof IAuthorSUFragment) {
					IContent se = toContent(dependencies[i]);
					cr.addContent(se);
					monitor.worked(1);
				}
			}
			
			
			PublishP2Units pubUnits = new PublishP2Units(cr, units, offMirror, fPublishPrebuiltContent, log);

			IStatus pubStat = pubUnits.execute(monitor);
			if(!pubStat.isOK()){
				OpUtils.addToStatus(ret, pubStat);
			}
			if(pubStat.matches(IStatus.ERROR)){
				return ret;
			}

			IStatus crStat = cr.getStatus(false, new NullProgressMonitor());
			if(!crStat.isOK()){
				OpUtils.addToStatus(ret, crStat);
			}
			if(crStat.matches(IStatus.ERROR)){
				return ret;
			}

			// NL files are copied only when the offering's source has a file on disk, and their
			// problems are merged but never stop the publish.
			if(off.getSourceFile().getFile()!=null){
				IStatus s = copyNLFiles(cr, off.getSourceFile().getFile(), offering);
				if(!s.isOK()){
					OpUtils.addToStatus(ret, s);
				}
			}

			// Runs after the NL copy, whatever that copy reported.
			cr.performNLSupdate(offering);
			IStatus icStat = checkInstallContexts((IOffering)offering, isHybridExtensionOffering, new SubProgressMonitor(monitor, 1));
			if(!icStat.isOK()){
				OpUtils.addToStatus(ret, icStat);
			}
			if(icStat.matches(IStatus.ERROR)){
				return ret;
			}
			
			// checkOfferingBundleAPI returns either OK_STATUS or a MultiStatus, so only a non-OK
			// multi-status is merged.
			IStatus oStat = checkOfferingBundleAPI((IOffering)offering, fArtRepo);
			if(!oStat.isOK() && oStat.isMultiStatus()){
				OpUtils.addToStatus(ret, oStat);
			}
		} catch (CoreException e) {
			ret.add(e.getStatus());
		}catch (IOException ex) {
			ret.add(CICDevCore.getDefault().createErrorStatus(ex.getMessage(), ex));
		} finally {
			monitor.done();
		}
		

		return ret;
	}

	private IStatus checkInstallContexts(IOffering offering, boolean isHybridExtensionOffering, IProgressMonitor monitor) {
		IUInstallContextCheck check = new IUInstallContextCheck(offering, isHybridExtensionOffering);
		return check.run(monitor);
	}

	/**
	 * Serializes the author item's XML model, turns it into a UTF-8 stream and parses it with
	 * build data included, under the source's reference file name. An ERROR parse status or a null
	 * result becomes a CoreException, other non-OK statuses go into fStatus, and any other
	 * exception is wrapped in a CoreException. fStatus must already be set, which each publish
	 * method does before calling this.
	 */
	private IContent toContent(IAuthorContent content) throws CoreException {
		ISourceFile sf = content.getSourceFile();
		IXMLModel xmlModel = sf.getXMLModel();
		
		IXMLSerializer ser = CicXMLCore.getDefault().getSerializer(true, true);
		InputStream in = null;
		try {
			String str = ser.serialize(xmlModel);
			in = Encodings.UTF8.toInputStream(str);

			CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
			parser.setIncludeBuildData(true);

			IContent cic = parser.parse(in, sf.getReferenceFileName());
			IStatus stat = parser.getStatus();
			if (stat.matches(IStatus.ERROR)) {
				throw new CoreException(stat);
			}
			if(!stat.isOK()){
				fStatus.add(stat);
			}

			if (cic == null) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.Publisher_errParseFailed, content.getDisplayString()), null));
			}
			// Only when prebuilt content is skipped is the parsed content tagged with the
			// repository the group holds it in; a repository the parser already set is kept.
			if(!fPublishPrebuiltContent){
				IRepository containingRepository = getRepository(content);
				if(cic.getRepository()==null && containingRepository!=null){
					cic.setRepository(containingRepository);				
				}
			}
			return cic;
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			IStatus status = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
			throw new CoreException(status);
		} finally {
			FileUtil.close(in);
		}
	}

	/**
	 * Finds the author item in the repository group by identity and version and returns the
	 * repository holding the match. Offerings, fixes and SU fragments each use their own finder,
	 * and every other type is searched as a shareable entity. No group, null content, no match or
	 * a CoreException all give null.
	 */
	private IRepository getRepository(IAuthorContent content) {
		IRepository repository = null;
		if(fGroup!=null){
			if(content!=null){
				try{
					IIdentity id= content.toContent().getIdentity();
					Version version = content.getVersion();
					IContent foundContent=null;
					switch(content.getType()){
						case IAuthorItem.TYPE_OFFERING:
							foundContent = fGroup.findOffering(id, version, new NullProgressMonitor());
							break;
						case IAuthorItem.TYPE_FIX:
							foundContent = fGroup.findFix(id, version, new NullProgressMonitor());
							break;
						case IAuthorItem.TYPE_SUFRAGMENT:
							foundContent = fGroup.findSuFragment(id, version, new NullProgressMonitor());
							break;
						default:
							foundContent = fGroup.findShareableEntity(id, version, new NullProgressMonitor());
					}
					if (foundContent != null) {
						repository = foundContent.getRepository();
					}
				}catch (CoreException e) {
					//not found; no containing repository
				}
			}

		}
		return repository;
	}



	/**
	 * Returns OK_STATUS when there is no artifact repository. Otherwise it gathers the artifacts
	 * of all installable units and, if there are any, runs OfferingBundleCheck with the API-error
	 * suppression flag and the IM compatibility version, flattening a multi-status result into
	 * ret. An offering with no units that sets offering.AllowsExistingLocation to true gets an
	 * error added.
	 */
	private IStatus checkOfferingBundleAPI(IOffering offering, IRepository artRepo) {
		if(artRepo==null){
			return Status.OK_STATUS;
		}
		List ius = offering.getInstallableUnits();
		MultiStatus ret = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		if(ius.size()==0){
			String prop = offering.getProperty("offering.AllowsExistingLocation"); //$NON-NLS-1$
			// parseBoolean treats a missing property, or any value other than true ignoring case,
			// as false.
			if(Boolean.parseBoolean(prop)){
				ret.add(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(com.ibm.cic.author.core.Messages.OfferingBundleCheck_errLocationCheckBundleNotFound, "offering.AllowsExistingLocation"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		Iterator iter = ius.iterator();
		Collection iuarts = new ArrayList();
		while(iter.hasNext()){
			IInstallableUnit iu = (IInstallableUnit) iter.next();
			iuarts.addAll(iu.getAdapterData().getArtifacts());
		}
		// The bundle check runs only when at least one artifact was collected.
		if(iuarts!=null && iuarts.size()>0){
			OfferingBundleCheck check = new OfferingBundleCheck(artRepo, iuarts, offering, fSupressAPIErrors, fIMCompatibility);
			IStatus s = check.check();
			if(!s.isOK()){					
				if(s.isMultiStatus()){
					ret.addAll(s);
				}else{
					ret.add(s);
				}
			}
		}

		return ret;
	}
	


	/**
	 * Publishes a fix into the metadata repository. Content held elsewhere is skipped when
	 * prebuilt content is not republished, and an existing id and version is an error. Otherwise
	 * the fix is resolved against the shareable entities and SU fragments among refContent, then
	 * added and given its NL files. The whole call is one unit of work, reported only through
	 * done.
	 */
	public IStatus publishFix(IAuthorFix fix, IAuthorAssembly mainAssem, IAuthorContent[] refContent, IOpLogger log, IProgressMonitor mon) {
		mon = ProgressUtils.checkMonitor(mon);
		mon.beginTask(Messages.bind(Messages.Publisher_statusPubFix, fix.getDisplayString()), 1);
		MultiStatus ms = OpUtils.newMultiStatus();
		fStatus = ms;
		try {
			IContent coreFix = toContent(fix);
			if(!fPublishPrebuiltContent && coreFix.getRepository()!=null){
				return ms;
			}

			IContent existing = fMetadata.findFix(coreFix.getIdentity(), coreFix.getVersion(), new NullProgressMonitor());
			if (existing != null) {
				ms.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.Publisher_errFixExists, fix.getDisplayString()), null));
				return ms;
			}
			try {

				IFix cf = (IFix) coreFix;

				ArrayList entities = new ArrayList(refContent.length);
				// Every referenced item is converted, so one conversion failure ends the publish,
				// but only shareable entities and SU fragments are kept for resolution.
				for (int i = 0; i < refContent.length; i++) {
					IContent se = toContent(refContent[i]);
					if (se instanceof IShareableEntity) {
						entities.add(se);
					} else if (se instanceof ISuFragment) {
						entities.add(se);
					}
				}

				// A resolution failure is recorded, yet the fix is still added.
				IStatus rs =  resolveFix(cf, entities);
				if(!rs.isOK()){
					ms.add(rs);
				}
				cf = (IFix) fMetadata.addContent(cf);

				IContentRepository cr = fMetadata.getContentRepository(cf);
				// NL files are copied only when the metadata repository gives a content repository
				// for the fix.
				if (cr!=null) {
					IStatus nls = copyNLFiles(cr,fix.getSourceFile().getFile(), cf);
					if(!nls.isOK()){
						OpUtils.addToStatus(ms, nls);
					}
				}
			} catch (IOException e) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
				ms.add(err);
			}
		} catch (CoreException e) {
			ms.add(e.getStatus());
		} finally {
			mon.done();
		}
		return ms;
	}

	/**
	 * Resolves the fix against the candidate list first; on failure that status is returned
	 * without resolving the assembly.
	 */
	private IStatus resolveFix(IFix fix, List ses) {
		MultiStatus ms = OpUtils.newMultiStatus();

		IStatus rs = CicResolver.resolve(fix, ses);
		if(!rs.isOK()){
			ms.add(rs);
			return ms;
		}
		
		IAssembly asm = fix.getAssembly();

		ms.add(resolveAssembly(asm, ses));

		return ms;
	}

	/**
	 * Registers the assembly itself, marks each included shareable entity among its children as
	 * unresolved, then adds the shareable units and assemblies from ses as candidates; entries of
	 * other types are not registered.
	 */
	private IStatus resolveAssembly(IAssembly asm, List ses) {
		List children = asm.getChildren();
		Iterator iter = children.iterator();
		CicResolver resolver = new CicResolver();
		resolver.addAssembly(asm);
		while (iter.hasNext()) {
			Object next = iter.next();
			
			if(next instanceof IIncludedShareableEntity){				
				IIncludedShareableEntity ise = (IIncludedShareableEntity) next;
				resolver.addUnresolved(ise);
			}
			
		}
		
		iter = ses.iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			if(next instanceof IShareableUnit){
				resolver.addSU((IShareableUnit) next);				
			}else if(next instanceof IAssembly){
				resolver.addAssembly((IAssembly) next);				
			}

		}

		return resolver.resolve(true);
	}

	/**
	 * Publishes p2 units straight into the metadata repository, not into an offering's content
	 * repository. A null or empty array returns OK_STATUS without doing any work, and fStatus is
	 * left as it is.
	 */
	public IStatus publishP2Units(IP2InstallUnit[] units, IP2Session mirrorSession, IOpLogger log, IProgressMonitor monitor) {
		if(units==null||units.length==0){
			return Status.OK_STATUS;
		}
		PublishP2Units unitPub = new PublishP2Units(fMetadata, units, mirrorSession, fPublishPrebuiltContent, log);
		return unitPub.execute(monitor);
	}
}
