/*
 * Writes the extension's source definitions into the destination directory: one offering file, one
 * top-level assembly, and one further assembly per shareable unit found in the update repository.
 * run first analyses the update site into feature sets and turns them into feature groups of the
 * offering. It then reuses the resulting Feature list to map each shareable unit onto a selector
 * while reading the update repository. Each generated text is written as UTF-8, and a generation
 * or write failure stops the step with an InvocationTargetException.
 */
package com.ibm.cic.author.ros.extension.internal.core;

import com.ibm.cic.author.ros.extension.internal.wizard.ExtensionWizardModel;
import com.ibm.cic.author.ros.extension.internal.wizard.Messages;
import com.ibm.cic.author.ros.ui.Nomenclature;
import com.ibm.cic.author.ros.ui.internal.utils.FileUtility;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.GeneratorFactory;
import com.ibm.cic.dev.core.gen.IAssemblyGenerator;
import com.ibm.cic.dev.core.gen.IOfferingGenerator;
import com.ibm.cic.dev.core.gen.model.Feature;
import com.ibm.cic.dev.core.gen.model.FeatureGroup;
import com.ibm.cic.dev.core.gen.model.IncludedSelector;
import com.ibm.cic.dev.core.gen.model.IncludedShareableEntity;
import com.ibm.cic.dev.core.gen.model.InternalSelection;
import com.ibm.cic.dev.core.gen.model.RequiredSelector;
import com.ibm.cic.dev.core.gen.model.RequiredShareableEntity;
import com.ibm.cic.dev.core.gen.model.Selector;
import com.ibm.cic.dev.core.selector.ISelectorNode;
import com.ibm.cic.dev.core.selector.SelectorFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class CreateSourceFileStep implements IRunnableWithProgress {

	private ExtensionWizardModel fModel;
	private File fDest;
	private File fUpdate;
	/**
	 * Charset name passed to String.getBytes in write.
	 */
	private static final String UTF8 = "UTF8"; //$NON-NLS-1$
	/**
	 * Suffix that forms both the main assembly id and each feature's selection id from a plain id,
	 * so "ext" becomes "ext.main".
	 */
	private static final String MAIN = ".main";  //$NON-NLS-1$
	private static final String INSTALL_CONTEXT_SEL = "installContext"; //$NON-NLS-1$
	/**
	 * Identity of the shareable entity that every per-unit assembly requires as its install
	 * context.
	 */
	private static final String IBM_IC_ID = "com.ibm.sdp.eclipse.ide"; //$NON-NLS-1$
	private static final String MAIN_IC_SEL = "main.ic"; //$NON-NLS-1$
	private static final String MAIN_SEL = "main"; //$NON-NLS-1$
	
	public CreateSourceFileStep(File dest, File updateRepo, ExtensionWizardModel model)
	{
		fDest = dest;
		fModel = model;
		fUpdate = updateRepo;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		// Two units of work are declared; the feature analysis consumes one of them through sub1.
		monitor.beginTask(Messages.CreateSourceFileStep_task, 2);
			
		SubProgressMonitor sub1 = new SubProgressMonitor(monitor, 1);
		FeatureAnalysis features = new FeatureAnalysis(fModel.getUpdateSite());
		features.run(sub1);
	
		IOfferingGenerator offGen = GeneratorFactory.newOfferingGenerator(null);		
		offGen.setIdentity(fModel.getOfferingId(), fModel.getOfferingVersion().toString());
		offGen.setName(fModel.getOfferingName());
		Version v = fModel.getOfferingVersion();
		// Drop the qualifier from the displayed version
		Version disV = new Version(v.getMajor(), v.getMinor(), v.getMicro());
		offGen.setDisplayableVersion(disV.toString());
		offGen.setDescription(fModel.getOfferingDesc());
		// Pass in some desired properties
		offGen.addProperty("profileShare", fModel.getSelectedBase().getProperties().getProperty("profileShare")); //$NON-NLS-1$ //$NON-NLS-2$
		offGen.addProperty("vendor.name", fModel.getVendor()); //$NON-NLS-1$
		offGen.addProperty("localeLanguages", "en, fr, it, zh, ru, zh_TW, zh_HK, de, ja, pl, es, cs, hu, ko, pt_BR, ro"); //$NON-NLS-1$ //$NON-NLS-2$
		Information inf = fModel.getSelectedBase().getInformation();
		// The dependency hint is the base offering's display name, followed by a comma and its
		// display version when one exists, for example "Base,7.5"; with no name, no hint is added.
		if (inf != null && inf.getName() != null)
		{
			String name = inf.getName();
			String dispVer = inf.getVersion();
			if (dispVer != null)
			{
				name +=  "," + dispVer.toString(); //$NON-NLS-1$
			}
			offGen.addProperty("offering.dependencies.hint", name); //$NON-NLS-1$
		}
		
		String assemId = fModel.getOfferingId() + MAIN;
		// The offering refers to its main assembly, whose id is the offering id plus ".main", with
		// version 0.0.0; that assembly is generated further down with the offering version.
		offGen.setAssemblyIdentity(assemId, "0.0.0"); //$NON-NLS-1$
		
		// This must run before readUpdateSite, which uses the returned Feature list to place
		// shareable units under feature selectors.
		List offFeatures = addFeatures(features.getFeatureSets(), offGen);		
		
		try {
			// The offering file is written before any assembly file, so a later failure leaves it
			// on disk.
			String offContent = offGen.generate();
			File offFile = new File(fDest, Nomenclature.toOfferingFileName(fModel.getOfferingId()));
			write(offContent, offFile);
		} catch (Exception e)
		{
			throw new InvocationTargetException(e, Messages.CreateSourceFileStep_errOffering);
		}
						
		IAssemblyGenerator assemGen = GeneratorFactory.newAssemblyGenerator(null);
		assemGen.setId(assemId);
		assemGen.setVersion(fModel.getOfferingVersion());
		Selector assemSel = new Selector(MAIN_SEL);
		assemGen.addSelector(assemSel);
		// This also deletes every assembly already stored in the update repository, and returns
		// all of its shareable units for the per-unit assemblies below.
		ArrayList sus = readUpdateSite(assemGen, offFeatures, monitor);
		
		try {
			String assemContent = assemGen.generate();
			File assemFile = new File(fDest, Nomenclature.toAssemblyFileName(assemId));
			write(assemContent, assemFile);
		} catch (Exception e)
		{
			throw new InvocationTargetException(e, Messages.CreateSourceFileStep_errAssembly);
		}
				
		Iterator iter = sus.iterator();
		while (iter.hasNext())
		{
			IShareableUnit su = (IShareableUnit)iter.next();
			generateAssembly(su);
		}
	}

	/**
	 * Wraps one shareable unit in its own assembly. The main selector reaches the install context
	 * requirement through the main.ic selector and includes the unit by its full id. The assembly
	 * id drops the last dot segment of the unit's id, so "a.b.c" gives "a.b"; an id with no dot
	 * makes substring throw.
	 */
	private void generateAssembly(IShareableUnit su) throws InvocationTargetException {
		IAssemblyGenerator gen = GeneratorFactory.newAssemblyGenerator(null);
		gen.setVersion(su.getVersion());
		String id = su.getIdentity().getId();
		id= id.substring(0, id.lastIndexOf('.'));
		gen.setId(id);
		
		Selector main = new Selector(MAIN_SEL);
		gen.addSelector(main);
		Selector ic = new Selector(MAIN_IC_SEL);
		gen.addSelector(ic);
		
		Version v = fModel.getInstallContextVersion(); 
		// Accepts the model's install context version up to, but not including, the next major
		// version; 3.4.1 gives 3.4.1 inclusive to 4.0.0 exclusive.
		VersionRange icTol = new VersionRange(v, true, new Version(v.getMajor() + 1, 0,0), false);
		RequiredShareableEntity rse = new RequiredShareableEntity(IBM_IC_ID, icTol.toString());
		rse.setInstallContext(true);
		ic.addRequiredShareableEntity(rse);
		rse.addRequiredSelecter(new RequiredSelector(INSTALL_CONTEXT_SEL));
		
		main.addInternalSelection(new InternalSelection(MAIN_IC_SEL));
		
		IncludedShareableEntity ise = new IncludedShareableEntity(su.getIdentity().getId());
		IncludedSelector is = new IncludedSelector(MAIN_SEL);
		ise.setIncludedSelector(is);
		is.setSelector(new SelectorFactory().newSelectBy(MAIN_IC_SEL));
		gen.addIncludedShareableEntity(ise);

		try {
			String assemContent = gen.generate();
			File assemFile = new File(fDest, Nomenclature.toAssemblyFileName(id));
			write(assemContent, assemFile);
		} catch (Exception e)
		{
			throw new InvocationTargetException(e, Messages.CreateSourceFileStep_errAssembly);
		}	
	}

	/**
	 * Encodes content as UTF-8 and copies it into f, replacing any existing file; the finally
	 * block closes both streams whether or not the copy succeeds.
	 */
	private void write(String content, File f) throws IOException
	{
		ByteArrayInputStream bin = null;
		FileOutputStream fout = null;
		try {
			bin = new ByteArrayInputStream(content.getBytes(UTF8));
			fout = new FileOutputStream(f);
			FileUtility.copyStream(bin, fout);
		} finally 
		{
			FileUtility.safeStreamClose(fout);
			FileUtility.safeStreamClose(bin);
		}
	}
	
	/**
	 * Deletes each assembly in the repository; an IOException on one is printed and the loop moves
	 * on to the next.
	 */
	private void removeAssemblies(IRepository updateRepo)
	{
		List assems = updateRepo.getAllAssemblies(new NullProgressMonitor());
		Iterator iter = assems.iterator();
		while (iter.hasNext())
		{
			IAssembly ass = (IAssembly)iter.next();
			try {
				updateRepo.deleteContent(ass);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts the feature entries into suitably correct selectors and included shareable
	 * entities in the assembly definition
	 */
	private ArrayList readUpdateSite(IAssemblyGenerator generator, List featureList, IProgressMonitor monitor)
	{
		SelectorFactory factory = new SelectorFactory();
		// A null repository skips both the deletion and the scan, giving an empty list.
		IRepository r = CICDevCore.getDefault().openExistingLocalRepository(fUpdate);
		// All assemblies in this repository are not of interest
		if (r != null)
		{
			removeAssemblies(r);
		}
		ArrayList sus = new ArrayList();
		
		if (r != null)
		{
			List repoSus = r.getAllSus(monitor);			
			Iterator iter = repoSus.iterator();
			while (iter.hasNext())
			{
				IShareableUnit su = (IShareableUnit)iter.next();
				
				// Every unit is collected whether or not it matches a feature, so each one later
				// gets its own assembly.
				Feature suFeature = findFeatureinList(featureList, su.getIdentity().getId());										
				sus.add(su);
				String selId = null;
				Selector suSel = null; //Equivalent of the "feature selector"
				String id = null;
				// A unit that matches a feature gets a selector named by the feature's selection
				// id, which also selects main; any other unit is selected directly by main.
				if (suFeature != null)
				{
					selId = suFeature.getSelectionId();
					suSel = new Selector(suFeature.getSelectionId());
					suSel.addInternalSelection(new InternalSelection(MAIN_SEL));
					generator.addSelector(suSel);
				} else
				{
					// Not in a feature: use the top-level main selection
					selId = MAIN_SEL;
				}
				 
				
				id = su.getIdentity().getId();
				// Cut off the last extension
				id= id.substring(0, id.lastIndexOf('.'));
				IncludedShareableEntity ise = new IncludedShareableEntity(id);				
				IncludedSelector incSel = new IncludedSelector(MAIN_SEL);
				ise.setIncludedSelector(incSel);								
				Set selectors = su.getSelectors();

				ISelectorNode selby = factory.newSelectBy(selId);
				incSel.setSelector(selby);
				
				generator.addIncludedShareableEntity(ise);
				
				// Now we check for shareable entity dependencies. Any found which match features need to be added to the selector's
				// internal features
				if (suFeature != null)
				{
					// The unit's selectors are expanded to find its required entities. Each
					// requirement that matches a feature adds that feature's selection id to this
					// unit's selector, so choosing the feature also brings in the features it
					// depends on. If expansion does not return OK, no dependencies are added.
					SelectorExpander expander = new SelectorExpander(su, selectors);
					IStatus stat = expander.expand(monitor);
					if (stat.isOK())
					{
						Collection reqs = expander.getShareableEntityMap().getRequiredShareableEntities();
						Iterator rIter = reqs.iterator();						
						while (rIter.hasNext())
						{
							IRequiredShareableEntity rse = (IRequiredShareableEntity)rIter.next();
							String sid = rse.getShareableId().getId();
							Feature dep = findFeatureinList(featureList, sid);									
							if (dep != null)
							{
								InternalSelection intSel = new InternalSelection(dep.getSelectionId());
								suSel.addInternalSelection(intSel);
							}								
						}
					}
				}
			}
		}
		
		CICDevCore.getDefault().releaseRepository(r);
		return sus;
	}
	
	/**
	 * Finds the feature whose id matches the given id with its last dot-separated segment removed.
	 * 
	 * @param id a shareable unit's id
	 */
	private Feature findFeatureinList(List features, String id)
	{
		// The unit id loses its last dot segment before comparison, so unit "a.b.c" matches
		// feature "a.b". The first match wins, and null means no feature matched.
		id = id.substring(0, id.lastIndexOf('.'));
		Iterator iter = features.iterator();
		while (iter.hasNext())
		{
			Feature f = (Feature)iter.next();
			if (id.equals(f.getId()))
			{
				return f;
			}
		}
		return null;
	}
	
	/**
	 * Adds the given features as features to the offering. Returns a corresponding list of CIC model features in the order the features are added.
	 * 
	 * @param sets feature sets parsed from the update site
	 * @param generator offering generator
	 * @return the created features, in the order they were added
	 */
	private List addFeatures(FeatureSet[] sets, IOfferingGenerator generator)
	{
		// Each feature set becomes one feature group of kind OPTIONAL_SELECTED under the
		// offering's root group. Each entry becomes a Feature whose selection id is the entry id
		// plus ".main".
		ArrayList ret = new ArrayList();
		for (int i=0; i<sets.length; i++)
		{
			FeatureGroup group = new FeatureGroup(sets[i].getLabel(), sets[i].getDescription(), FeatureKind.OPTIONAL_SELECTED);
			
			List features = sets[i].getFeatures();
			Iterator iter = features.iterator();
			while (iter.hasNext())
			{
				FeatureEntry e = (FeatureEntry)iter.next();
				Feature f = new Feature(e.getId(), e.getId() + MAIN, e.getDisplayName(), e.getDescription(), FeatureKind.OPTIONAL_SELECTED);
				group.addFeature(f);
				ret.add(f);
			}
			
			generator.getRootFeatureGroup().addFeatureGroup(group);
		}
		
		return ret;
	}
	
}
