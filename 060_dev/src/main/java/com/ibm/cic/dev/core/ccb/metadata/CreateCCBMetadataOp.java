/*
 * Turns each configured component into CIC authoring content, then publishes the result. Each
 * component is resolved against the p2 metadata and artifact locators, and templates are applied
 * to the resolved component and its non-product features. All resulting content is written to the
 * metadata output. The p2 install units gathered along the way are added to a p2 repository read
 * from and saved back to that same output, and artifacts are published when an artifact output is
 * set. The results list and the install unit and artifact key sets are rebuilt on every execute
 * call, and getResults reads what the last call produced.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.author.core.repo.ManagedP2Repository;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.common.xml.core.template.ITemplate;
import com.ibm.cic.common.xml.core.template.TemplateTools;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.ccb.internal.t.CCBComponentSuT;
import com.ibm.cic.dev.core.ccb.internal.t.CCBFragmentFeatureT;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.internal.XMLToAuthorFactory;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.PublishP2Artifacts;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class CreateCCBMetadataOp {
	private CreateCCBMetadataParams fParams;
	private HashSet fP2Ius;
	private HashSet fP2ArtKeys;
	
	private ArrayList fResults;

	/**
	 * A template load failure returns that status directly; every later problem is collected in
	 * the returned MultiStatus.
	 */
	public IStatus execute(CreateCCBMetadataParams p, IProgressMonitor monitor) {
		MultiStatus ms = OpUtils.newMultiStatus();
		fResults = new ArrayList();
		fP2Ius = new HashSet();
		fP2ArtKeys = new HashSet();
		fParams = p;
		
		ITemplate fragTemplate = null;
		ITemplate suTemplate = null;
		
		try {
			suTemplate = 
				CICDevCore.getDefault().loadTemplate("ccbComponentSU.xml");
			fragTemplate = 
				CICDevCore.getDefault().loadTemplate("ccbNonProductFragment.xml");
		} catch (CoreException e) {
			return e.getStatus();
		}
		
		// Each component gets its own builder, and results are ordered per component: its SU
		// first, then its fragments (SU1, frags1, SU2, frags2). The first CoreException records an
		// error naming the component and stops the loop, but content already built is still
		// written below.
		for (int i = 0; i < fParams.Components.length; i++) {
			try {
				CCBModelBuilder mod = new CCBModelBuilder(fParams.P2Metadata, fParams.P2Artifacts);
				
				//resolve components together
				mod.resolve(fParams.Components[i],  fParams.DiscardNLFeatures);
				
				//Get Component SU's as T Classes
				CCBComponentSuT suT 
					= mod.getResolvedComponent();
				
				//Apply templates to componentSu
				IAuthorContent su = applyTemplate(suTemplate, suT);
				
				fResults.add(su);
				
				//Get non-product features
				CCBFragmentFeatureT[] np = mod.getNonProductFeatures();
				
				for (int j = 0; j < np.length; j++) {
					IAuthorContent content = applyTemplate(fragTemplate, np[j]);
					fResults.add(content);
				}
				// The sets merge install units and artifact keys across components, so one shared
				// by two components is kept once.
				fP2Ius.addAll(mod.getP2Ius());
				fP2ArtKeys.addAll(mod.getP2Artifacts());
			} catch (CoreException e) {
				ms.add(CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.CreateCCBMetadataOp_errComp,fParams.Components[i].getName()), 
						null));
				ms.add(e.getStatus());
				break;
			}
		}
		
		//Now write all content out to the metadata repository
		Iterator iter = fResults.iterator();
		// Content is written in results order. The first write failure returns at once, leaving
		// later content unwritten and skipping the p2 step.
		while (iter.hasNext()) {
			IAuthorContent content = (IAuthorContent) iter.next();
			try {
				IContent cic = content.toContent();
				fParams.MetadataOut.addContent(cic);
			} catch (CoreException e) {
				OpUtils.addToStatus(ms, e.getStatus());
				return ms;
			} catch (IOException e) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(Messages.CreateCCBMetadataOp_errWritingCIC, e);
				OpUtils.addToStatus(ms, err);
				return ms;
			}
		}
		
		//Set up p2
		ManagedP2Repository mrp = null;
		try {
			// The existing repository is read from the metadata output first, so saveTo writes the
			// added install units back into the same repository.
			mrp = new ManagedP2Repository(fParams.P2Session);
			mrp.read(fParams.MetadataOut, monitor);
			mrp.create("Capilano P2");  //$NON-NLS-1$
		
			IP2InstallUnit[] units = (IP2InstallUnit[]) fP2Ius.toArray(new IP2InstallUnit[fP2Ius.size()]);
			mrp.getSource().addInstallUnits(units);
			mrp.saveTo(fParams.MetadataOut, monitor);
			// Artifact publishing is optional, and a non-OK publish status is recorded without
			// stopping the operation.
			if (fParams.ArtifactOut != null) {
				//Publish artifacts
				IP2ArtifactKey[] keys = (IP2ArtifactKey[]) fP2ArtKeys.toArray(new IP2ArtifactKey[fP2ArtKeys.size()]);
				PublishP2Artifacts artPub = new PublishP2Artifacts(fParams.P2Artifacts);
				IStatus s = artPub.publish(keys, fParams.ArtifactOut);
				if (!s.isOK()) {
					OpUtils.addToStatus(ms, s);
				}
			}
		} catch (CoreException e) {
			OpUtils.addToStatus(ms, e.getStatus());
			return ms;
		} finally {
			// The repository is disposed in every case, including when read, create or save
			// throws.
			if (mrp != null) {
				mrp.dispose();
			}
		}
		return ms;
	}
	
	/**
	 * Only meaningful after execute has run, since execute creates the results list.
	 */
	public IAuthorContent[] getResults() {
		return (IAuthorContent[])fResults.toArray(new IAuthorContent[fResults.size()]);
	}
	
	/**
	 * The raw XML model is serialized and printed to standard output before being converted into
	 * authoring content.
	 */
	private IAuthorContent applyTemplate(ITemplate template, Object obj) throws CoreException {
		IXMLModel model = TemplateTools.applyTemplateRaw(template, obj);
	
		//DEBUG
		IXMLSerializer ser = CicXMLCore.getDefault().getSerializer(true, false);
		String xml = ser.serialize(model);
		System.out.println(xml);

		
		return XMLToAuthorFactory.toContent(model);
	}
	
	
}
