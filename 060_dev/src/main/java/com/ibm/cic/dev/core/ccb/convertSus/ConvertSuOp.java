/*
 * Converts every shareable unit in a repository group into CCB metadata. execute indexes the
 * group, loads each SU, and turns its selectors into CCB features. SUs with any native feature are
 * set aside, and the rest go to CreateCCBMetadataOp as components. If metadata creation ends
 * without an error, the native SUs are expanded into closures and published to the same output
 * locations. Any status that is not OK is logged, and error severity ends the run.
 */
package com.ibm.cic.dev.core.ccb.convertSus;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.ExpansionOperation;
import com.ibm.cic.dev.core.build.internal.PublishClosureOperation;
import com.ibm.cic.dev.core.ccb.metadata.CCBComponent;
import com.ibm.cic.dev.core.ccb.metadata.CCBFeature;
import com.ibm.cic.dev.core.ccb.metadata.CreateCCBMetadataOp;
import com.ibm.cic.dev.core.ccb.metadata.CreateCCBMetadataParams;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.internal.AuthorRepositorySearch;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.internal.RepositoryArtifactSource;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ConvertSuOp {

	
	private static final String ARTIFACT_NATIVE = "artifact:/native/";
	private static final String FEATURE = "feature";
	private static final String MAIN = "main";
	private static final String TEST = "test";
	private static final String SOURCE = "source";

	public ConvertSuOp() {
	}
	
	public IStatus execute(ConvertSusParameters parameters) {
		try {
			AuthorRepositorySearch search = new AuthorRepositorySearch(parameters.CICGroup, parameters.P2Session);
			search.openAndIndex(new NullProgressMonitor());
			
			AuthorRepositorySearch.Entry[] SUs = search.getAllShareableUnits();
			
			ArrayList natives = new ArrayList();
			ArrayList sus = new ArrayList(SUs.length);
			for (int i = 0; i < SUs.length; ++i) {
				// Each index entry is loaded in full so that its selectors and IUs can be read
				// below.
				IAuthorContent content = search.getEntry(SUs[i], new NullProgressMonitor());
				sus.add(content);
			}
			
			ArrayList comps = new ArrayList(sus.size());
			Iterator iter = sus.iterator();
			while (iter.hasNext()) {
				IAuthorSU su = (IAuthorSU)iter.next();
				CCBComponent comp = toComponent(su);
				// One native feature is enough to route the whole SU to the native path, and then
				// it contributes no component to the metadata run.
				if (comp.hasNatives()) {
					natives.add(su);
				} else {
					comps.add(comp);
				}
			}
			
			CreateCCBMetadataParams metaParams = new CreateCCBMetadataParams();
			metaParams.ArtifactOut = parameters.CICArtifactOutput;
			metaParams.MetadataOut = parameters.CICMetadataOutput;
			metaParams.BuilderData = true;
			metaParams.CicService = parameters.CICGroup;
			metaParams.Components = (CCBComponent[]) comps.toArray(new CCBComponent[comps.size()]);
			metaParams.DiscardNLFeatures = false;
			metaParams.P2Artifacts = parameters.P2Artifacts;
			metaParams.P2Metadata = parameters.P2Metadata;
			metaParams.P2Session = parameters.P2Session;
			
			CreateCCBMetadataOp op = new CreateCCBMetadataOp();
			IStatus s = op.execute(metaParams, new NullProgressMonitor());
			
			// Warnings and infos are logged but do not stop the run.
			if (!s.isOK())
				parameters.Log.logStatus(s);
			
			// Only error severity returns early; a warning status still goes on to the native
			// copy.
			if (s.matches(IStatus.ERROR)) {
				return s;
			}
			
			// Natives are published only after metadata creation has finished without an error.
			if (!natives.isEmpty()) {
				IAuthorSU[] toCopy = (IAuthorSU[]) natives.toArray(new IAuthorSU[natives.size()]);
				s = copyNatives(toCopy, metaParams, search, parameters.Log);
				if (!s.isOK()) {
					parameters.Log.logStatus(s);
					return s;
				}
			}
			
			// With no natives this is the metadata status; otherwise it is the OK status from
			// copyNatives.
			return s;
		} catch (CoreException e) {
			// A CoreException from indexing or loading becomes the returned status.
			return e.getStatus();
		}
	}
	
	
	/**
	 * Expands the SUs against the default IM target into closures, wraps each repository of the
	 * CIC service as an artifact source, and publishes the closures to the metadata and artifact
	 * outputs. An error from either step is returned; a warning from either is dropped and OK is
	 * returned.
	 */
	private IStatus copyNatives(IAuthorSU[] sus, CreateCCBMetadataParams params, IAuthorRepositorySearch search, IOpLogger log) {
		ExpansionOperation exp = new ExpansionOperation(sus, search, CICDevCore.getDefault().getDefaultIMTarget(), "", false, false, log);
		
		IStatus s = exp.execute(new NullProgressMonitor());
		if (s.matches(IStatus.ERROR))
			return s;
		
		IClosure[] closures = exp.getResultingClosures();
		
		Collection repos = params.CicService.getRepositories();
		// Sized to the repository count and filled in the collection's iteration order.
		IArtifactSource[] source = new IArtifactSource[repos.size()];
		
		Iterator iter = repos.iterator();
		int i = 0;
		while (iter.hasNext()) {
			IRepository r = (IRepository)iter.next();
			RepositoryArtifactSource rSource = new RepositoryArtifactSource(r);
			source[i] = rSource;
			i++;
		}
		
		PublishClosureOperation pubOp = new PublishClosureOperation(closures, source, params.MetadataOut, params.ArtifactOut, params.CicService, true, false, "", log);
		
		s = pubOp.execute(params.P2Session, new NullProgressMonitor());
		if (s.matches(IStatus.ERROR))
			return s;
		
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Builds one feature per selector, each looked up on the component by the selector's id. The
	 * SU id is passed as the first two constructor arguments.
	 */
	private CCBComponent toComponent(IAuthorSU su) {
		CCBComponent ret = new CCBComponent(su.getId(), su.getId(), su.getVersion().toString());
		IAuthorSelector[] sels = su.getSelectors();
		for (int i = 0; i < sels.length; ++i) {
			toFeature(sels[i], su, ret);
		}
		return ret;
	}
	
	/**
	 * Fills the feature in this order: a dependency per RSE with its required selector ids,
	 * internal selections, locales and the NL flag, the product role, and then the Eclipse feature
	 * id or the native flag taken from the IUs.
	 */
	private CCBFeature toFeature(IAuthorSelector sel, IAuthorSU su, CCBComponent comp) {
		CCBFeature ret = comp.getFeature(sel.getId());
		IAuthorReqShareEntity[] rses = sel.getRSEs();
		for (int i = 0; i < rses.length; ++i) {
			ret.addDependency(rses[i].getId(), getRequiredSelectors(rses[i]));
		}
		
		String[] intSels = getInternalSelectors(sel);
		for (int i = 0; i < intSels.length; ++i) {
			ret.addInternalSelection(intSels[i]);
		}
		
		
		String[] loc = getLocales(sel);
		ret.setLocales(loc);
		if (loc.length > 0)
			ret.setNL(true);
		
		// A selector named "source" or "test" becomes non-product, "main" becomes primary, and any
		// other name gets neither flag.
		if (SOURCE.equals(sel.getId()) || TEST.equals(sel.getId()))
			ret.setNonProduct(true);
		else if (MAIN.equals(sel.getId()))
			ret.setPrimary(true);
		
		findFeatureForSelector(ret, su);
		

		return ret;
	}
	
	/**
	 * Looks for the first IU whose selectedBy children name this feature and which has exactly one
	 * artifact reference. A "feature" type sets the Eclipse feature id; a key starting with
	 * artifact:/native/ marks the feature native. Either result ends the search, and an IU that
	 * fits neither case is skipped.
	 */
	private void findFeatureForSelector(CCBFeature ccb, IAuthorSU su) {
		IAuthorInstallableUnit[] ius = su.getIUs();
		for (int i = 0; i < ius.length; ++i) {
			IXMLTextModelItem xml = ius[i].getAdapter(IXMLTextModelItem.class);
			IXMLTextModelItem[] selby = xml.getChildrenByName("selectedBy");
			boolean selected = false;
			for (int j = 0; j < selby.length; ++j) {
				String id = selby[j].getAttributeValue("id");
				if (ccb.getName().equals(id)) {
					selected = true;
					break;
				}
			}
			if (selected) {
				IAuthorArtifactReference[] artRef = ius[i].getArtifactReferences();
				// IUs with zero or several artifact references cannot decide the feature and are
				// passed over.
				if (artRef.length == 1) {
					String type = artRef[0].getTypeString();
					if (FEATURE.equals(type)) {
						String id = artRef[0].getId();
						ccb.setEclFeatureId(id);
						return;
					} else if (artRef[0].getKey() != null && artRef[0].getKey().startsWith(ARTIFACT_NATIVE)) {
						ccb.setNative(true);
						return;
					}
				}
			}
		}


	}
	
	/**
	 * Reads the id attribute of each internalSelection child, keeping the child order.
	 */
	private String[] getInternalSelectors(IAuthorSelector sel) {
		IXMLTextModelItem xml = sel.getAdapter(IXMLTextModelItem.class);
		IXMLTextModelItem[] intSels = xml.getChildrenByName("internalSelection");
		String[] ret = new String[intSels.length];
		for (int i = 0; i < intSels.length; ++i) {
			ret[i] = intSels[i].getAttributeValue("id");
		}
		return ret;
	}
	
	/**
	 * Walks the selector's XML with NLCollector and returns the locale values it gathered; an
	 * empty array means the feature is not NL.
	 */
	private String[] getLocales(IAuthorSelector sel) {
		IXMLTextModelItem xml = sel.getAdapter(IXMLTextModelItem.class);
		NLCollector nl = new NLCollector();
		xml.visit(nl);
		return (String[])nl.results.toArray(new String[nl.results.size()]);
	}
	
	
	/**
	 * Reads the selectorId attribute of each requiredSelector child, keeping the child order.
	 */
	private String[] getRequiredSelectors(IAuthorReqShareEntity rse) {
		IXMLTextModelItem xml = rse.getAdapter(IXMLTextModelItem.class);
		IXMLTextModelItem[] reqSels = xml.getChildrenByName("requiredSelector");
		String[] ret = new String[reqSels.length];
		for (int i = 0; i < reqSels.length; ++i) {
			ret[i] = reqSels[i].getAttributeValue("selectorId");
		}
		return ret;
	}
	
	/**
	 * Gathers locale values from anywhere in the visited tree; visit returns true for every item.
	 */
	private class NLCollector implements IXMLElementVisitor {

		private static final String NL = "nl";
		ArrayList results = new ArrayList();
		
		@Override
		public boolean visit(IXMLTextModelItem item) {
			// For example, a selectedBy element with id "nl" and value "de" adds "de"; a
			// selectedBy with any other id is ignored.
			if ("selectedBy".equals(item.getName())) {
				String id = item.getAttributeValue("id");
				if (NL.equals(id))
					results.add(item.getAttributeValue("value"));
			}
			return true;
		}

	}
	
}
