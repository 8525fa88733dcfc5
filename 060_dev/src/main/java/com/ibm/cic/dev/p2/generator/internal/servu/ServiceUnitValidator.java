/*
 * Checks that no feature selector appears in more than one repository unit, among the units that a
 * serviceable unit configuration names. validate first resolves each configured serviceable unit
 * to a shareable unit in the metadata repository by id and version, and keeps the matches in
 * fUnitToSU. It then checks the feature selectors of every matched unit against all the other
 * matched units. Errors collect in fStatus, which each call to validate recreates and returns.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Version;

/**
 * utility to validate that the features defined in a serviceable unit are consistent with those which are
 * found in the p2 units. need to ensure that a feature is only defined in one unit.
 * 
 *
 */
public class ServiceUnitValidator {

	private static final String		QUALIFIER		= "qualifier";
	private static final String		FEATURE_PREFIX = "feature_";		
	/**
	 * Holds only configured units that were found in the repository, each mapped to its repository
	 * unit; a unit with no match is never checked.
	 */
	private HashMap<ServiceableUnit, IShareableUnit> fUnitToSU;
	private MultiStatus fStatus;
	
	public ServiceUnitValidator(){
		fUnitToSU = new HashMap();
		
	}
	
	/**
	 * @param metarepo
	 * @param config
	 * @param qualifier only used when the specified SU version has the qualifier 'qualifier'
	 */
	public IStatus validate(IRepository metarepo, ServiceableUnitConfig config, String qualifier){
		fStatus = OpUtils.newMultiStatus();
		ServiceableUnit [] servs = config.getUnits();
		for (int i =0; i < servs.length; i++){
			IShareableUnit su = findSU(metarepo, servs[i], qualifier);
			if (su != null){
				fUnitToSU.put(servs[i], su);
			}
		}
		
		Iterator iter = fUnitToSU.values().iterator();
		while (iter.hasNext()){
			IShareableUnit su = (IShareableUnit) iter.next();
			checkFeaturesAreInOneUnitOnly(su);
		}
		return fStatus;
	}
	
	/**
	 * A shared feature is reported from both sides: if units A and B both hold feature_x, checking
	 * A adds an error and checking B adds another.
	 */
	private void checkFeaturesAreInOneUnitOnly(IShareableUnit toCheck){
		Set selectors = toCheck.getSelectors();
		Iterator iter = selectors.iterator();
		while (iter.hasNext()){
			IContentSelector sel = (IContentSelector) iter.next();
			String id = sel.getIdentity().getId();
			if (id.startsWith(FEATURE_PREFIX)){
				Iterator otherSus = fUnitToSU.values().iterator();
				while (otherSus.hasNext()){
					IShareableUnit otherSu = (IShareableUnit) otherSus.next();
					// Stops at the first other unit that holds the selector, so a feature held by
					// three units gives one error per unit, each naming only the first other unit
					// met.
					if (!otherSu.equals(toCheck) && containsSelector(otherSu, id)){
						// The message shows the id without the prefix, so feature_abc is reported
						// as abc.
						id = id.substring(FEATURE_PREFIX.length());
						OpUtils.addToStatus(fStatus, CICDevCore.getDefault().createErrorStatus(Messages.bind(Messages.ServiceUnitValidator_errFeatureInMultipleSUs, new Object[]{id,
								toCheck.getIdentity().getId(), toCheck.getVersion().toString(), otherSu.getIdentity().getId(), otherSu.getVersion().toString()}), null));
						break;
					}
				}
			}
		}
	}
	
	private boolean containsSelector(IShareableUnit unit, String selectorId){
		if (unit.getSelector(new SimpleIdentity(selectorId), false) != null){
			return true;
		}
		return false;
	}

	
	/**
	 * Fetches and scans every repository unit on each call, and returns the first unit whose id
	 * and version equal the configured ones, or null.
	 */
	private IShareableUnit findSU(IRepository repo, ServiceableUnit serv, String qualifier){
		List sus = repo.getAllSus(new NullProgressMonitor());
		Iterator iter = sus.iterator();
		Version v = new Version(serv.getVersionStr());
		// A configured version such as 1.2.3.qualifier takes the given qualifier, so with
		// qualifier abc it is matched as 1.2.3.abc; any other version is matched as written.
		if (v.getQualifier().equals(QUALIFIER)){
			v = new Version(v.getMajor(), v.getMinor(), v.getMicro(), qualifier);
		}
		while (iter.hasNext()){
			IShareableUnit su = (IShareableUnit) iter.next();
			if (su.getIdentity().getId().equals(serv.getId()) && su.getVersion().equals(v)){
				return su;
			}
		}
		return null;
	}
	

}
