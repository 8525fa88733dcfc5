/*
 * Publishes a set of closures into metadata and artifact repositories in fixed stages. execute
 * first walks every closure with a ClosureCollector. Each offering or fix closure gets its own
 * OfferingBOM or FixBOM, while loose content, every artifact reference and every p2 artifact key
 * go into the shared main BOM. The references are then resolved against the available artifact
 * sources, with a fallback search of the repository group, and checked for inconsistent
 * duplicates. Qualifiers and hashes are rewritten in the content XML, the artifacts are copied,
 * and the Publisher writes offerings, fixes, loose content and p2 units. Problems collect in one
 * MultiStatus, and checkPoint between stages stops the run on an error or a cancel.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.util.ModelUtils;
import com.ibm.cic.dev.core.selector.internal.exp.FixClosure;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.selector.internal.exp.IUOwningClosure;
import com.ibm.cic.dev.core.selector.internal.exp.OfferingClosure;
import com.ibm.cic.dev.core.selector.internal.exp.StandardErrors;
import com.ibm.cic.dev.core.simplified.api.FileArtifact;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.URLArtifact;
import com.ibm.cic.dev.core.simplified.api.internal.RepositoryArtifact;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class PublishClosureOperation {

	private IOpLogger fLog;
	private IClosure[] fClosures;
	/**
	 * Output artifact repository; it is passed to the Publisher and is also the target that
	 * PublishArtifacts copies resolved artifacts into.
	 */
	private IRepository fArtifacts;
	/**
	 * Searched in array order by getMatch, so when two sources hold the same artifact the earlier
	 * source wins.
	 */
	private IArtifactSource[] fAvailableArts;
	/**
	 * Receives every artifact reference and p2 artifact key from all closures, plus the content
	 * and p2 units of closures that are neither offering nor fix closures.
	 */
	private BOM fMainBOM;
	/**
	 * checkPoint swaps this for a fresh MultiStatus, so always read the field again rather than
	 * keeping an older reference.
	 */
	private MultiStatus fStatus;
	private IRepositoryGroup fGroup;
	private Publisher fPublisher;
	private boolean fOldIUHash;
	/**
	 * When false, bruteSearch returns null at once; only its initializer assigns it, so the
	 * fallback search is always active.
	 */
	private boolean fAllowCrapRepos = true;
	private boolean fPublishPrebuiltContent;
	/**
	 * Computed once in the constructor, because execute disposes and drops the closures after
	 * gathering.
	 */
	private boolean isHybridExtensionOffering;
	private boolean fUpdateQuals = false;
	private String fQualifier;

	public PublishClosureOperation(IClosure[] closures,
			IArtifactSource[] availableArts, IRepository metadata, IRepository artifacts,
			IRepositoryGroup resolve, boolean supressAPIErrors, boolean updateQuals,
			String qualifier, IOpLogger logger) {
		// Delegates with publishPrebuiltContent set to true and Version.emptyVersion as the
		// compatibility version.
		this(closures, availableArts, metadata, artifacts, resolve, supressAPIErrors, updateQuals, qualifier,
				logger, true, Version.emptyVersion);
	}
	
	public PublishClosureOperation(IClosure[] closures,
			IArtifactSource[] availableArts, IRepository metadata, IRepository artifacts,
			IRepositoryGroup resolve, boolean supressAPIErrors, boolean updateQuals,
			String qualifier, IOpLogger logger, boolean publishPrebuiltContent, Version fIMCompatibility) {
		fClosures = closures;
		fArtifacts = artifacts;
		fLog = logger;
		fGroup = resolve;
		fAvailableArts = availableArts;
		fPublishPrebuiltContent = publishPrebuiltContent;
		// The metadata repository is kept only inside the Publisher; this class holds no field for
		// it.
		fPublisher = new Publisher(metadata, artifacts, supressAPIErrors, qualifier,
				publishPrebuiltContent, resolve, fIMCompatibility);
		fMainBOM = new BOM();
		fStatus = new MultiStatus("com.ibm.cic.dev.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Must run here while the closures are still live: execute releases them right after
		// gathering content.
		isHybridExtensionOffering = isHybridExtensionOffering(closures);
		fUpdateQuals = updateQuals;
		fQualifier = qualifier;
	}

	/**
	 * Passed to every IUHashVisitor that updateHashes creates, so set it before execute to have
	 * any effect.
	 */
	public void setOldIUHash(boolean value) {
		fOldIUHash = value;
	}

	/**
	 * Returns the accumulated status. Each checkPoint that fails returns early, so later stages
	 * such as artifact copying or publishing never run after an error or cancel.
	 */
	public IStatus execute(IP2Session session, IProgressMonitor monitor) {
		
		monitor = ProgressUtils.checkMonitor(monitor);
		
		fLog.logInfo(Messages.PublishClosureOperation_pub);
		try {
			
			monitor.beginTask(Messages.PublishClosureOperation_pub, 10);
			//walk closure by closure and collect content, artifacts
			//and p2 units per closure.
			
			IProgressMonitor gatherMon = new SubProgressMonitor(monitor, 1);
			// Holds OfferingBOM and FixBOM objects in closure order; content from other closures
			// goes into fMainBOM instead.
			List fixOrOffBOMS = gatherContent(gatherMon);
			if (!checkPoint(monitor))
				return fStatus;
			
			//once we have the main bom, we dont need the
			//original closures anymore
			releaseClosures();
			
			//resolve the contents artifacts
			fLog.logInfo(Messages.PublishClosureOperation_resolving);
			// After gathering, fClosures has been released and set to null, so every later stage
			// works only from the BOMs.
			IProgressMonitor resolveMon = new SubProgressMonitor(monitor, 4);
			// Maps each resolved artifact to the list of references that use it. A missing
			// artifact adds an ERROR, which makes the next checkPoint return false.
			HashMap resolved = resolveBOMArtifacts(fMainBOM, resolveMon);
			if (!checkPoint(monitor))
				return fStatus;
			
			fLog.logInfo(Messages.PublishClosureOperation_validating);
			// Only adds warnings, so the run goes on unless an earlier stage already failed.
			validateArtifactBOM(fMainBOM);
			if (!checkPoint(monitor))
				return fStatus;
			
			//too late to change content xml beyond this point.
			//write out hash values
			fLog.logInfo(Messages.PublishClosureOperation_hashing);
			
			// On each offering or fix BOM, qualifier replacement runs before hashing, first on the
			// offering or fix itself and then on each of its content items.
			Iterator iter = fixOrOffBOMS.iterator();
			while (iter.hasNext()) {
				Object next = iter.next();
				if (next instanceof PublishClosureOperation.OfferingBOM) {
					OfferingBOM ob = (OfferingBOM) next;
					IAuthorOffering off = ob.Offering;
					if (fUpdateQuals) {
						updateQualifiers(off);
					}
					updateHashes(off);
					IAuthorContent[] ses = new IAuthorContent[ob.Content
							.size()];
					ses = (IAuthorContent[]) ob.Content.toArray(ses);
					for (int i = 0; i < ses.length; i++) {
						if (fUpdateQuals) {
							updateQualifiers(ses[i]);
						}
						updateHashes(ses[i]);
						// Checked after every item, so a hashing error stops the run before any
						// artifact is copied or metadata published.
						if (!checkPoint(monitor))
							return fStatus;
					}
				}
				else if (next instanceof PublishClosureOperation.FixBOM) {
					FixBOM fb = (FixBOM) next;
					if (fUpdateQuals) {
						updateQualifiers(fb.Fix);
					}
					updateHashes(fb.Fix);
					IAuthorContent[] ses = new IAuthorContent[fb.Content.size()];
					ses = (IAuthorContent[])fb.Content.toArray(ses);
					for (int i = 0; i < ses.length; i++) {
						if (fUpdateQuals) {
							updateQualifiers(ses[i]);
						}
						updateHashes(ses[i]);
						if (!checkPoint(monitor))
							return fStatus;
					}
				}
			}
			
			//xml should no longer change past here
			if (!checkPoint(monitor))
				return fStatus;
			
			//main BOM is where all the loose content that is
			//not associated with a offering or fix goes.
			IAuthorContent[] main = new IAuthorContent[fMainBOM.Content.size()];
			// The same array is reused later by publishContent, so loose content is hashed and
			// published as the same set.
			main = (IAuthorContent[])fMainBOM.Content.toArray(main);
			for (int i = 0; i < main.length; i++) {
                if (fUpdateQuals) {
                    updateQualifiers(main[i]);
                }
				updateHashes(main[i]);
				if (!checkPoint(monitor))
					return fStatus;
			}
			
			// p2 artifact keys from all closures were collected only into the main BOM, so one
			// resolver pass covers all of them.
			P2ToCicArtifactResolver p2ArtifactResolver = new P2ToCicArtifactResolver(fGroup, fMainBOM.getP2Artifacts());
			IProgressMonitor resolveP2Arts = new SubProgressMonitor(monitor, 1);
			IStatus raStat = p2ArtifactResolver.execute(resolveP2Arts);
			resolveP2Arts.done();
			if (!raStat.isOK()) {
				OpUtils.addToStatus(fStatus, raStat);
			}
			if (!checkPoint(monitor)) {
				return fStatus;
			}
			
			HashMap p2Resolved = p2ArtifactResolver.getArtifactRepoMap();
			// The p2 results are merged so that one PublishArtifacts pass copies both kinds;
			// putAll replaces any entry whose artifact key is already present.
			resolved.putAll(p2Resolved);

			//make sure all artifacts gets copied to the output repo
			PublishArtifacts pubArts = new PublishArtifacts(fGroup, resolved, fArtifacts, fPublishPrebuiltContent);
			IProgressMonitor artifactSub = new SubProgressMonitor(monitor, 8);
			fLog.logInfo(Messages.PublishClosureOperation_addingArts);
			// Any non-OK result is added to the status, and checkPoint then decides whether
			// publishing continues.
			IStatus s = pubArts.execute(artifactSub);
			if (!s.isOK()) {
				fStatus.addAll(s);
			}
			if (!checkPoint(monitor))
				return fStatus;
			
			iter = fixOrOffBOMS.iterator();
			while (iter.hasNext()) {
				IStatus retS;
				Object next = iter.next();
				if (next instanceof PublishClosureOperation.OfferingBOM) {
					OfferingBOM ob = (OfferingBOM) next;
					IAuthorOffering off = ob.Offering;
					IAuthorContent[] ses = new IAuthorContent[ob.Content
							.size()];
					ses = (IAuthorContent[]) ob.Content.toArray(ses);
					// The offering is published with the p2 units collected into its own BOM; the
					// hybrid flag computed in the constructor applies to every offering in the
					// run.
					retS = fPublisher.publishOffering(off, ses, ob.getP2Units(), session, fLog, monitor, isHybridExtensionOffering);
					fStatus.addAll(retS);
					if (!checkPoint(monitor))
						return fStatus;
				}
				else if (next instanceof PublishClosureOperation.FixBOM) {
					FixBOM fb = (FixBOM)next;
					IAuthorFix fix = fb.Fix;
					IAuthorContent[] ses = new IAuthorContent[fb.Content.size()];
					ses = (IAuthorContent[])fb.Content.toArray(ses);
					// A fix is published with the main assembly taken from its FixClosure along
					// with its own content items.
					retS = fPublisher.publishFix(fix, fb.MainAssem, ses, fLog, monitor);
					fStatus.addAll(retS);
					if (!checkPoint(monitor))
						return fStatus;
				}
			}



			IProgressMonitor metaSub = new SubProgressMonitor(monitor, 2);
			fLog.logInfo(Messages.PublishClosureOperation_addingContent);
			// Loose content is published after all offerings and fixes.
			IStatus pStat = fPublisher.publishContent(main, metaSub);
 			if (!pStat.isOK()) {
				fStatus.add(pStat);
			}
			if (!checkPoint(monitor))
				return fStatus;

			// p2 units gathered into the main BOM from closures that are neither offering nor fix
			// closures are published last.
			IStatus p2Stat = fPublisher.publishP2Units(fMainBOM.getP2Units(), session, fLog, monitor);
			if (!p2Stat.isOK()) {
				OpUtils.addToStatus(fStatus, p2Stat);
			}
		}
		catch (Exception c) {
			// Any exception is turned into an error status carrying its message, so callers get a
			// status rather than a thrown exception.
			c.printStackTrace();
			fStatus.add(CICDevCore.getDefault().createErrorStatus(
					Messages.bind(Messages.PublishClosureOperation_errUnknown, c.getMessage()), c));
			checkPoint(monitor);
			return fStatus;
		}
		finally {
			monitor.done();
		}
		return fStatus;
	}

	/**
	 * Disposes each closure and drops the array. After this fClosures is null, so an instance can
	 * run execute only once.
	 */
	private void releaseClosures() {
		for (int i = 0; i < fClosures.length; i++) {
			fClosures[i].dispose();
			fClosures[i] = null;
		}
		fClosures = null;
		// Asks the JVM to collect garbage, run finalizers and collect again, so memory held by the
		// disposed closures may be reclaimed before artifact resolution; the JVM is free to ignore
		// these requests.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Walks each closure into a BOM and advances the monitor by one unit per closure.
	 */
	private List gatherContent(IProgressMonitor monitor) {
		ArrayList fixOrOffBoms = new ArrayList(1);
		try {
			monitor.beginTask(Messages.PublishClosureOperation_gathering, fClosures.length);
			for (int i = 0; i < fClosures.length; i++) {
		
				if (fClosures[i] instanceof OfferingClosure) {
					OfferingClosure offC = (OfferingClosure) fClosures[i];
					OfferingBOM oBOMa = new OfferingBOM(
							(IAuthorOffering) offC.getContent());
					walkClosure(offC, oBOMa);
					fixOrOffBoms.add(oBOMa);
				}
				else if (fClosures[i] instanceof FixClosure) {
					FixClosure fixC = (FixClosure) fClosures[i];
					FixBOM fixBOM = new FixBOM((IAuthorFix) fixC.getContent(), fixC.getMainAssembly());
					walkClosure(fixC, fixBOM);
					fixOrOffBoms.add(fixBOM);
				}
				else {
					// A null BOM makes walkClosure use fMainBOM.
					walkClosure(fClosures[i], null);
				}
				monitor.worked(1);
				checkPoint(monitor);
				// On cancel, checkPoint has added CANCEL_STATUS, so the partial list is returned
				// and the next checkPoint in execute returns false.
				if (fStatus.matches(IStatus.CANCEL)) {
					return fixOrOffBoms;
				}
			}
			return fixOrOffBoms;
		}
		finally {
			monitor.done();
		}
	}
	
	/**
	 * Returns false when the status already holds an error or the monitor is cancelled; cancelling
	 * also records CANCEL_STATUS.
	 */
	public boolean checkPoint(IProgressMonitor monitor) {
		if (fStatus.matches(IStatus.ERROR)) {
			return false;
		}
		if (monitor.isCanceled()) {
			fStatus.add(Status.CANCEL_STATUS);
			return false;
		}
		if (!fStatus.isOK()) {
			fLog.logStatus(fStatus);
			// Warning and info children are logged once and then dropped, while the new status
			// keeps the old severity.
			fStatus = new MultiStatus("com.ibm.cic.dev.core", fStatus.getSeverity(), "", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return true;

	}

	private void walkClosure(IClosure c, BOM bom) {
		if (bom == null) {
			bom = fMainBOM;
		}
		ClosureCollector cc = new ClosureCollector(bom);
		c.acceptVisitor(cc);
	}

	/**
	 * Resolves one reference. A key takes priority: when the key is set, getMatch(key) decides the
	 * result and id and version are never tried, even if getMatch(key) returns null.
	 */
	private ISimpleArtifact resolveArtifact(IAuthorArtifactReference ref, IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.bind(
					Messages.PublishClosureOperation_artResolve, ref
							.getDisplayString()), 1);
			String key = ref.getKey();
			if (key != null) {
				return getMatch(key);
			}
			String id = ref.getId();
			Version ver = ref.getVersion();
			// Default type used when the reference has no type string.
			byte type = 6;
			if (ref.getTypeString() != null) {
				type = ModelUtils.getSimpleArtifactTypeFromTypeStr(ref
						.getTypeString());
			}
			if ((id != null) && (ver != null)) {
				return getMatch(type, id, ver);
			}
			// Null when there is neither a key nor both an id and a version; the caller then tries
			// bruteSearch.
			return null;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Uses one sub-monitor unit per reference and stops early on cancel, returning the partial
	 * map.
	 */
	private HashMap resolveBOMArtifacts(BOM bom, IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.PublishClosureOperation_resolvingarts, bom.Artifacts.size());
			
			Iterator iter = bom.Artifacts.iterator();
			HashMap resolved = new HashMap();
			while (iter.hasNext() && !monitor.isCanceled()) {
				IAuthorArtifactReference ref = (IAuthorArtifactReference) iter
						.next();
				IProgressMonitor rSub = new SubProgressMonitor(monitor, 1);
				// References that are already associated skip the lookup but are still added to
				// the map, so their artifacts are copied too.
				if (ref.getAssociatedArtifact() == null) {
					ISimpleArtifact af = resolveArtifact(ref, rSub);
					if (af == null) {
						af = bruteSearch(ref, rSub);
						if (af != null) {
							ArrayList refs = (ArrayList) resolved.get(af);
							if (refs == null) {
								refs = new ArrayList(1);
								resolved.put(af, refs);
							}
							refs.add(ref);
							ref.associateArtifact(af);
							//the file was only found by brute force, so the
							//repository is missing its aTOC entry. Warn about
							//it to leave clues as to what is wrong with the repo
							addStatus(IStatus.WARNING, ref, Messages.bind(Messages.PublishClosureOperation_badRepoNoATOC, af.getKey(), af.getLocationStr()));
							// Skips the error below, because the artifact was found; only the
							// warning is reported.
							continue;
						}
						// Neither lookup found the artifact, so this error ends execute at its
						// next checkPoint.
						addStatus(IStatus.ERROR, ref, Messages.bind(Messages.PublishClosureOperation_missingArt, ref.getDisplayString()));
					}
					else {
						//now we really do have one, better stick it in our 
						//resolved mapping
						ArrayList refs = (ArrayList) resolved.get(af);
						if (refs == null) {
							refs = new ArrayList(1);
							resolved.put(af, refs);
						}
						refs.add(ref);
						ref.associateArtifact(af);
					}
				}
				else {
					ISimpleArtifact af = ref.getAssociatedArtifact();
					ArrayList refs = (ArrayList) resolved.get(af);
					if (refs == null) {
						refs = new ArrayList(1);
						resolved.put(af, refs);
					}
					refs.add(ref);
				}
			}
			return resolved;
		}
		finally {
			monitor.done();
		}
	}

	/**
	 * Needs a non-empty key and walks the repository group in its iteration order; the first
	 * repository where the artifact exists wins.
	 */
	private ISimpleArtifact bruteSearch(IAuthorArtifactReference ref, IProgressMonitor monitor) {
		if (!fAllowCrapRepos) {
			return null;
		}
		try {
			monitor.beginTask(
					Messages.bind(Messages.PublishClosureOperation_bfSearch,
							ref.getDisplayString()), 2);
			//use the key throughout
			String key = ref.getKey();
			if (key == null || key.length() == 0) {
				return null;
			}

			Collection repos = fGroup.getRepositories();
			//kludge! Evil! So dirty! Should be an api!
			IProgressMonitor searchSub = new SubProgressMonitor(monitor, 2);
			monitor.beginTask(Messages.PublishClosureOperation_searchingAll, repos.size());
			Iterator iter = repos.iterator();
			while (iter.hasNext() && !monitor.isCanceled()) {
				IRepository r = (IRepository) iter.next();
				String loc = r.getLocationStr();
				// URL locations must point at a folder, so a trailing file name is cut off first.
				if (CoreNomenclature.isSupportedProtocol(loc)) {
					//case a. we have to strip this to be a folder location
					//this is the basic repo URL. 
					int idxDot = loc.lastIndexOf('.');
					int idxSep = loc.lastIndexOf('/');
					if (idxDot > idxSep) {
						loc = stripURLPart(loc);
					}
					//a null location means no valid folder URL could be derived
					if (loc != null) {
						// Keeps the reference's exploded flag on the returned RepositoryArtifact.
						URLArtifact ua = new URLArtifact(loc, key);
						if (ua.exists()) {
							RepositoryArtifact ra = new RepositoryArtifact(r, key,
									ref.isExploded());
							return ra;
						}
					}
				}
				else {
					// For a local path the artifact file is looked for in a subfolder that
					// CoreNomenclature derives from the key, under the repository folder.
					File f = new File(loc);
					if (f.exists()) {
						//might be a folder or file
						if (f.isFile()) {
							//data.xml?
							f = f.getParentFile();
						}
						if (f != null) {
							String name = CoreNomenclature
									.makeArtifactFileName(key);
							String folder = CoreNomenclature.getArtifactFolderName(key);
							f = new File(f, folder);
							f = new File(f, name);
							if (f.exists() && f.isFile()) {
								return new FileArtifact(f);
							}
						}
					}
				}
				searchSub.worked(1);
			}

		}
		finally {
			monitor.done();

		}
		return null;
	}

	/**
	 * Cuts the URL at its last '/', or returns null when it has none, which makes bruteSearch skip
	 * that repository.
	 */
	private String stripURLPart(String url) {
		int idx = url.lastIndexOf('/');
		if (idx > -1) {
			return url.substring(0, idx);
		}
		return null;

	}

	/**
	 * Parses a colon-form artifact key into id, version and namespace, then searches the sources
	 * by type.
	 */
	private ISimpleArtifact getMatch(String key) {
		MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
		// a repository's own key (no artifact: key) is left to the search of the repositories
		if (info == null)
			return null;
		String id = info.getIdentity();
		String version = info.getVersion();
		Version v = IndexUtils.safeToVersion(version);
		byte type = 6;
		String ns = info.getQualns();
		// The type derived from the key's namespace replaces the default of 6.
		type = ModelUtils.getSimpleArtifactTypeFromNS(ns);
		return getMatch(type, id, v);
	}

	/**
	 * Asks each source in array order and returns the first non-null match, or null when no source
	 * has it.
	 */
	private ISimpleArtifact getMatch(byte type, String id, Version ver) {
		for (int i = 0; i < fAvailableArts.length; i++) {
			IArtifactSource s = fAvailableArts[i];
			ISimpleArtifact af = s.find(type, id, ver);
			if (af != null) {
				return af;
			}
		}
		return null;
	}

	/**
	 * Each list keeps insertion order and ignores duplicates by equals, using a linear contains
	 * check on every add.
	 */
	private class BOM {
		ArrayList Content = new ArrayList();
		ArrayList Artifacts = new ArrayList();
		ArrayList P2Arts = new ArrayList();
		ArrayList P2Units = new ArrayList();
		
		BOM(){
			
		}
		
		public void addArtifact(IAuthorArtifactReference ref) {
			if (!Artifacts.contains(ref)) {
				Artifacts.add(ref);
			}
		}

		public void addContent(IAuthorContent c) {
			if (!Content.contains(c)) {
				Content.add(c);
			}
		}
		
		public void addP2Unit(IP2InstallUnit unit) {
			if (!P2Units.contains(unit)) {
				P2Units.add(unit);
			}
		}
		
		public void addP2Artifact(IP2ArtifactKey key) {
			if (!P2Arts.contains(key)) {
				P2Arts.add(key);
			}
		}

		public IP2InstallUnit[] getP2Units() {
			return (IP2InstallUnit[]) P2Units.toArray(new IP2InstallUnit[P2Units.size()]);
		}
		
		public IP2ArtifactKey[] getP2Artifacts() {
			return (IP2ArtifactKey[])P2Arts.toArray(new IP2ArtifactKey[P2Arts.size()]);
		}
		
		void dump() {
			Iterator iter = Content.iterator();
			while (iter.hasNext()) {
				IAuthorContent c = (IAuthorContent) iter.next();
				System.out.println("Content: " + c.getId() + " "
						+ c.getVersion().toString());

			}
		}
	}

	/**
	 * BOM for one offering closure; its Content and P2Units are published together with the
	 * offering.
	 */
	private class OfferingBOM extends BOM {
		IAuthorOffering Offering;

		OfferingBOM(IAuthorOffering theOffering) {
			Offering = theOffering;
		}
	}
	
	/**
	 * BOM for one fix closure, also holding the main assembly the fix is published with.
	 */
	private class FixBOM extends BOM {
		IAuthorFix Fix;
		IAuthorAssembly MainAssem;
		
		FixBOM(IAuthorFix fix, IAuthorAssembly main) {
			Fix = fix;
			MainAssem = main;
		}
	}

	/**
	 * Skips content without an XML adapter. Visitor problems are merged into fStatus and picked up
	 * by the next checkPoint.
	 */
	protected void updateHashes(IAuthorContent content) {
		IXMLTextModelItem xml = content
				.getAdapter(IXMLTextModelItem.class);
		if (xml != null) {
			IUHashVisitor hv = new IUHashVisitor(fOldIUHash);
			xml.visit(hv);
			IStatus s = hv.getStatus();
			if (!s.isOK()) {
				fStatus.addAll(s);
			}
		}

	}
	
    /**
     * Rewrites qualifiers in the content XML with fQualifier; unlike updateHashes it collects no
     * status.
     */
    protected void updateQualifiers(IAuthorContent content) {
        IXMLTextModelItem xml = content
                .getAdapter(IXMLTextModelItem.class);
        if (xml != null) {
            QualifierReplacementVisitor v = new QualifierReplacementVisitor(fQualifier, fUpdateQuals);
            xml.visit(v);
        }
    }

	/**
	 * Content and p2 units go into the BOM it was built for. p2 artifact keys and artifact
	 * references always go into fMainBOM, so that they are resolved and copied once for the whole
	 * run.
	 */
	private class ClosureCollector implements IClosure.IClosureVisitor {

		private BOM fContentBOM;

		public ClosureCollector(BOM contentBOM) {
			fContentBOM = contentBOM;
		}

		@Override
		public boolean visit(IClosure closure) {
			if (!fContentBOM.Content.contains(closure.getContent())) {
				fContentBOM.addContent(closure.getContent());
			}
			
			IP2InstallUnit[] units = closure.getIncludedP2Units();
			for (int i = 0; i < units.length; i++) {
				fContentBOM.addP2Unit(units[i]);
			}
			
			IP2ArtifactKey[] arts = closure.getIncludedP2Artifacts();
			for (int i = 0; i < arts.length; i++) {
				fMainBOM.addP2Artifact(arts[i]);
			}
			
			// Only IUOwningClosure instances carry artifact references; both branches return true.
			if (closure instanceof IUOwningClosure) {
				IUOwningClosure iuC = (IUOwningClosure) closure;
				IAuthorArtifactReference[] refs = iuC.getArtifactRefs();
				for (int i = 0; i < refs.length; i++) {
					fMainBOM.addArtifact(refs[i]);
					
				}
				return true;
			}
			return true;
		}

	}

	/**
	 * Adds a status for the item to the current fStatus via StandardErrors.
	 */
	public void addStatus(int severity, IAuthorItem item, String msg) {
		StandardErrors.addStatus(severity, item, msg, fStatus);
	}

	/**
	 * Warns when the same artifact is referenced both exploded and not exploded. For example, if
	 * references A (exploded) and B (not exploded) share a key, both A and B get a warning naming
	 * the other.
	 */
	private void validateArtifactBOM(BOM bom) {
		ArrayList nonDupSet = new ArrayList();
		ArrayList allArts = bom.Artifacts;
		for (Iterator iter = allArts.iterator(); iter.hasNext();) {
			IAuthorArtifactReference ref = (IAuthorArtifactReference) iter
					.next();
			IAuthorArtifactReference dup = findDup(nonDupSet, ref);
			if (dup == null) {
				nonDupSet.add(ref);
			} else {
				if (dup.isExploded() != ref.isExploded()) {
					String msg = Messages.bind(
							Messages.PublishClosureOperation_inconsistentart1,
							ref.getDisplayString());
					String msg2 = Messages.bind(Messages.PublishClosureOperation_inconsistentArt2,
							dup.getDisplayString());
					//probly should check the error flag
					// (maybe null? Dont think there is a rule not to mix)
					addStatus(IStatus.WARNING, ref, msg);
					addStatus(IStatus.WARNING, dup, msg2);
				}
			}
		}
		nonDupSet.clear();
	}

	/**
	 * Returns the first earlier reference with an equal key, or with an equal id, version and type
	 * string; returns null when there is none.
	 */
	private IAuthorArtifactReference findDup(List from,
			IAuthorArtifactReference ref) {
		Iterator iter = from.iterator();
		while (iter.hasNext()) {
			IAuthorArtifactReference other = (IAuthorArtifactReference) iter
					.next();
			if ((ref.getKey() != null) && (ref.getKey() != null)) {
				if (ref.getKey().equals(other.getKey())) {
					return other;
				}
				if ((ref.getId() != null) && (other.getId() != null)
						&& ref.getId().equals(other.getId())
						&& (ref.getVersion() != null)
						&& (other.getVersion() != null)
						&& ref.getVersion().equals(other.getVersion())
						&& (ref.getTypeString() != null)
						&& (other.getTypeString() != null)
						&& ref.getTypeString().equals(other.getTypeString())) {
					return other;
				}
			}
		}
		return null;
	}

	/**
	 * True when any requirement-share entity of any closure does not need to resolve; false for an
	 * empty array.
	 */
	private boolean isHybridExtensionOffering(IClosure[] closures) {
		for (int i = 0; i < closures.length; i++) {
			IClosure closure = closures[i];
			IAuthorReqShareEntity[] rses = closure.getRSEs(true);
			for (int j = 0; j < rses.length; j++) {
				if (!rses[j].mustResolve()) {
					return true;
				}
			}
		}
		return false;
	}

}
