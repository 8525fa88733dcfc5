/*
 * Builds a generated target offering from a set of dependency ids. It reads supplier files into
 * extra repositories, opens every repository into one RepositoryGroup, indexes that group, and
 * computes the dependency closure. It then runs a CicBuild over offering and assembly metadata
 * written from two templates. State is carried in fields between steps, so handleSuppliers must
 * run before openRepositories, and openRepositories must run before the search and the build that
 * read fService. Each step's status is merged into one MultiStatus, and an ERROR stops the run.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.TemplateTools;
import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.build.CicBuild;
import com.ibm.cic.dev.core.internal.InputRepository;
import com.ibm.cic.dev.core.internal.SuppliersHandler;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CreateTargetOp {

	/**
	 * Collects every non-OK status of one execute call; it is reset at the start of each call and
	 * returned as the result.
	 */
	private MultiStatus fStatus;

	private RepositoryGroup fService;
	private AuthorRepositorySearch fSearch;

	private CreateTargetParameters fParams;

	/**
	 * Each of the first three steps takes one unit of the caller's monitor through a
	 * SubProgressMonitor, while the build at the end is given the whole monitor.
	 */
	public IStatus execute(CreateTargetParameters parameters, IProgressMonitor monitor) {
		fStatus = OpUtils.newMultiStatus();

		this.fParams = parameters;

		IP2ArtifactSession session = null;
		try {
			IProgressMonitor supplierSub = new SubProgressMonitor(monitor, 1);
			// Supplier files add repositories to fParams.Repositories, which is why this step must
			// come before openRepositories.
			IStatus supStat = handleSuppliers(supplierSub);
			if (!checkPoint(supStat))
				return fStatus;

			SubProgressMonitor repoSub = new SubProgressMonitor(monitor, 1);
			IStatus repoStat = openRepositories(repoSub);
			if (!checkPoint(repoStat))
				return fStatus;

			session = CicP2Artifacts.getDefault().getP2ArtifactSession();
			fSearch = new AuthorRepositorySearch(fService, session);
			SubProgressMonitor indexSub = new SubProgressMonitor(monitor, 1);
			fSearch.openAndIndex(indexSub);

			TargetClosureGraph graph = new TargetClosureGraph(fSearch);

			IStatus s = graph.computeClosure(fParams.getDependencies());
			if (!checkPoint(s))
				return fStatus;

			SEAndSelectors[] result = graph.getResults();
			for (int i = 0; i < result.length; i++) {
				fParams.Log.logInfo(result[i].getSEId());
			}

			GenTargetT templateRoot = createTemplateObject("com.ibm.generated", "1.0.0.0", result);

			File temp = CICDevCore.getDefault().getTempLocation().toFile();
			// Both generated files sit in the temp location and are named after the template root
			// id, for example "com.ibm.generated.main.asy" and "com.ibm.generated.off".
			File asm = new File(temp, templateRoot.getId() + ".main.asy");
			File off = new File(temp, templateRoot.getId() + "." + "off"); 

			/**
			 * Hard code these for now
			 */
			ITemplate asmTemplate = CICDevCore.getDefault().loadTemplate("GenTargetAssembly.xml");
			ITemplate offTemplate = CICDevCore.getDefault().loadTemplate("GeneratedTargetOffering.xml");

			TemplateTools.applyTemplate(offTemplate, templateRoot, off);
			TemplateTools.applyTemplate(asmTemplate, templateRoot, asm);
			// The build reads the same RepositoryGroup that the closure search used, plus the two
			// generated metadata files added below.
			CicBuild build = new CicBuild(fParams.Log, fParams.MetadataOut, fParams.ArtifactOut, fService, null);
			build.getMetadata().addMetadataFile(off);
			build.getMetadata().addMetadataFile(asm);
			build.setDisable130CompCheck(true);
			build.setDisable133CompCheck(true);
			build.setDoAgentTolerance(true);

			// Exports the generated offering under the template root id and accepts any version
			// through the wildcard tolerance.
			CicBuild.Exportable exp = new CicBuild.Exportable();
			exp.fType = CicBuild.Exportable.OFFERING;
			exp.fId = templateRoot.getId();
			exp.fTolerance = CoreNomenclature.WILDCARD_VERSION_RANGE;
			build.addExportable(exp);

			build.execute(monitor);

		} catch (CoreException e) {
			// A CoreException's status is merged like any step status, and any other exception is
			// wrapped into an error status, so the caller always gets the MultiStatus back.
			checkPoint(e.getStatus());
		} catch (Exception e) {
			IStatus err = CICDevCore.getDefault().createErrorStatus(e.getMessage(), e);
			fStatus.add(err);
		} finally {
			// The session exists only once both repository steps have passed, so it is disposed
			// only when it was actually obtained.
			if (session != null)
				session.dispose();
		}
		return fStatus;
	}

	private GenTargetT createTemplateObject(String id, String version, SEAndSelectors[] includes) {
		GenTargetT _t = new GenTargetT(id, version);
		for (int i = 0; i < includes.length; i++) {
			_t.addSelection(includes[i]);
		}
		return _t;
	}

	/**
	 * Logs status, and returns false if an error was encountered, else true
	 */
	private boolean checkPoint(IStatus s) {
		// OK statuses are dropped, and warnings or infos are kept but let the run continue; only a
		// status matching ERROR makes the caller stop.
		if (!s.isOK()) {
			OpUtils.addToStatus(fStatus, s);
			if (s.matches(IStatus.ERROR)) {
				return false;
			}
		}
		return true;
	}

	private IStatus handleSuppliers(IProgressMonitor monitor) {
		SuppliersHandler handler = new SuppliersHandler();
		// One unit of work per supplier file.
		monitor.beginTask("Reading Suppliers.", fParams.Suppliers.size());
		Iterator iter = fParams.Suppliers.iterator();

		try {
			while (iter.hasNext()) {
				IProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				File f = (File) iter.next();
				InputRepository[] inputs = handler.readSupplier(f, fParams.Log, null, sub);
				for (int i = 0; i < inputs.length; i++) {
					fParams.addRepository(inputs[i]);
				}
				sub.done();
			}
		} catch (CoreException e) {
			// A failing supplier stops the reading, but suppliers read before it keep the
			// repositories they already added.
			return e.getStatus();
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	private IStatus openRepositories(IProgressMonitor monitor) {
		monitor.beginTask("Opening Repositories.", fParams.Repositories.size());
		// A new group is created on every call and is named after this class.
		this.fService = new RepositoryGroup(this.getClass().getName());
		try {
			Iterator iter = fParams.Repositories.iterator();
			while (iter.hasNext()) {
				InputRepository repo = (InputRepository) iter.next();
				IProgressMonitor sub = new SubProgressMonitor(monitor, 1);
				IStatus s = RepositoryManager.getInstance().openAsService(fService, repo.fLocation, sub);
				// Stops at the first repository whose open result matches ERROR; lesser statuses
				// from opening are not kept.
				if (s.matches(IStatus.ERROR))
					return s;
				sub.done();
			}
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

}
