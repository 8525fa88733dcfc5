/*
 * Builds the installer's IAssembly model for one content item from the units and assemblies
 * gathered in its sets. toAssembly creates the IAssembly once and caches it in the shared
 * created-content map. Along the way it picks the main unit, turns each included item into an
 * included entity with a version tolerance and selectors, and wires an installContext selector
 * when one is required. Last, it compares the result with a matching assembly from the generator's
 * history. If the children differ from history, a hyphen is appended to the history qualifier and
 * the matching offering is told the new version. The generator field must be set before
 * setHyphenatedVersion is called and serves history, offering and duplicate lookups.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.internal.AbstractEclipseGenerator;
import com.ibm.cic.author.eclipse.reader.internal.util.LogUtil;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntitySelector;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.utils.VersionUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Generator Cic model Assembly.  An assembly is used during the Cic installation
 * process to determine what SUs will actually get installed -- an assembly may
 * contain one or more SUs.  In the Eclipse world, feature.xml is analogous to assembly.
 */


public class Assembly extends BaseContent {
	/**
	 * Entries may be Assembly objects or ready-made IShareableEntity objects; addShareableEntities
	 * converts each kind.
	 */
	public Set includedAssemblies = new HashSet();
	public Set optionalAssemblies = new HashSet();
	/**
	 * Entries may be ShareableUnit, Assembly or any IShareableEntity; the same conversion as for
	 * includedAssemblies applies.
	 */
	public Set includedSUs = new HashSet();
	/**
	 * Set by toAssembly to the included unit whose id, after stripping .feature, equals this
	 * assembly's id; it decides tolerances in addShareableEntities.
	 */
	public ShareableUnit mainSU = null;
	/**
	 * When non-null, it replaces version in the created IAssembly and skips the history
	 * comparison.
	 */
	private String hyphenatedVersion = null;
	
	public ReqdShareableEntity installContextRSE = null;

	public AbstractEclipseGenerator generator = null;
	
	public Assembly(String id, String version) {
		super(id, version, ContentKind.ASSEMBLY);
	}
	public void setHyphenatedVersion(String hyphenatedVersion) {
		// Kept only when the generator does not treat this assembly as timestamped; generator must
		// be non-null here.
		if (!generator.isTimestamped(this))
		{
			this.hyphenatedVersion = hyphenatedVersion;
		}
	}
	
	public String toString() {
		return new StringBuilder("Assembly(").append(id).append(','). //$NON-NLS-1$
						append(version).append(')').toString();
	}
	
	/**
	 * Removes the first ".feature" from the given SU name, if it occurs after the
	 * first character, and returns the resulting string.  Otherwise the string is
	 * returned unchanged.
	 * @param suName  Name of the SU
	 * @return String the raw CIC SU name
	 */
	private String stripSUExtension(String suName) {
		final String suffix = ".feature"; //$NON-NLS-1$
		
		// Examples: "a.b.feature" becomes "a.b" and "a.feature.x" becomes "a.x"; an id starting
		// with ".feature" is returned unchanged because the index is 0.
		int suffixIndex = suName.indexOf(suffix);
		if (suffixIndex > 0) {
			//the "main" feature will appear in the .product as id.feature, but
			//we will have just generated a non-main Su with raw feature id (no '.feature')
			String temp = suName.substring(0, suffixIndex);
			if (suName.length() > temp.length() + suffix.length()) {
				suName = temp + suName.substring(temp.length() + suffix.length());
			} else {
				//the .product file had id.feature
				suName = temp;
			}
		}
		return suName;
	}
	
	private IAssembly getHistoryAssembly() {
		if (generator == null) {
			return null;
		}
		
		IAssembly previousAssembly = null;
		for (Iterator iter = generator.historyAssemblies.iterator(); iter.hasNext();) {
			IAssembly asm = (IAssembly) iter.next();
			// Matches history assemblies by id whose version string starts with this version.
			// Among several matches, a later one replaces the current pick only when its string
			// starts with the current pick's.
			if (asm.getIdentity().getId().equals(id) && asm.getVersion().toString().startsWith(version)) {
				// Example: with version 1.0.0, the candidate 1.0.0.q followed by 1.0.0.q- resolves
				// to 1.0.0.q-, while 1.0.0.q followed by 1.0.0.r keeps 1.0.0.q.
				if (previousAssembly == null
					|| asm.getVersion().toString().startsWith(previousAssembly.getVersion().toString())) {
					previousAssembly = asm;
				}
			}
		}
		return previousAssembly;
	}

	private IAssembly hyphenateAssemblyVersion(IAssembly currentAssembly, IAssembly previousAssembly) {
		Version v = previousAssembly.getVersion();
		// Example: history version 1.2.3.q becomes 1.2.3.q-, so major, minor and micro come from
		// the history version, not from this content.
		Version newVersion = new Version(v.getMajor(), v.getMinor(), v.getMicro(),
				v.getQualifier() + "-"); //$NON-NLS-1$
		currentAssembly.setVersion(newVersion);
		Offering offering = generator.getOffering(this.id);
		if (offering != null) {
			offering.setHyphenatedVersion(currentAssembly.getVersion().toString());
		}
		return currentAssembly;
	}
		
	private IAssembly compareWithHistory(IAssembly currentAssembly) {
		// An explicitly hyphenated version is never re-derived from history.
		if (this.hyphenatedVersion != null) {
			return currentAssembly;
		}

		IAssembly history = getHistoryAssembly();
		if (history == null) {
			return currentAssembly;
		}
		// Any of these triggers a hyphenated version: a different child count, an old child id
		// with no match, or a changed version or tolerance on a child with the same id. Only an
		// identical child set keeps the assembly's own version.
		if (!(history.getChildren().size() == currentAssembly.getChildren().size())) {
			return hyphenateAssemblyVersion(currentAssembly, history);
		}
		for (Iterator iter = history.getChildren().iterator(); iter.hasNext();) {
			IIncludedShareableEntity oldIse = (IIncludedShareableEntity) iter.next();
			boolean found = false;
			for (Iterator iter2 = currentAssembly.getChildren().iterator(); iter2
					.hasNext();) {
				IIncludedShareableEntity ise = (IIncludedShareableEntity) iter2.next();
				if (ise.getIdentity().getId().equals(
						oldIse.getIdentity().getId())) {
					found = true;
					if (!ise.getVersion().equals(oldIse.getVersion())) {
						return hyphenateAssemblyVersion(currentAssembly, history);
					}
					if (!ise.getTolerance().equals(oldIse.getTolerance())) {
						return hyphenateAssemblyVersion(currentAssembly, history);
					}
				}
			}
			if (!found) {
				return hyphenateAssemblyVersion(currentAssembly, history);
			}
		}
		
		return currentAssembly;
	}
	
	public IAssembly toAssembly() {
		IAssembly asm = (IAssembly) getCreated();
		
		if (asm == null) {
			asm = CicFactory.getInstance().createAssembly(id, hyphenatedVersion != null ? hyphenatedVersion : version);
			// The main unit is chosen before children are added because addShareableEntities reads
			// its required entities; if several units match, the last one iterated wins.
			for (Iterator iter = includedSUs.iterator(); iter.hasNext();) {
				Object suObj = iter.next();
				if (suObj instanceof ShareableUnit && id.equals(stripSUExtension(((ShareableUnit) suObj).getId()))) {
					mainSU = (ShareableUnit) suObj;
				}
			}

			// Units are added before included assemblies, and both go through the same conversion.
			addShareableEntities(asm, includedSUs);
			addShareableEntities(asm, includedAssemblies);
			
			Set selectors = asm.getSelectors();
			// Every selector except installContext itself gets the installContext selector as an
			// internal selection and a requirement on installContextRSE.
			if (this.installContextRSE != null && selectors != null)
			{
				for (Iterator iter = selectors.iterator(); iter.hasNext();) {
					IShareableEntitySelector sel = (IShareableEntitySelector)iter.next();		
					if (sel != null && ! sel.getIdentity().getId().equals("installContext")) //$NON-NLS-1$
					{
						sel.addInternalSelection((IShareableEntitySelector)asm.getSelector(new SimpleIdentity("installContext"), true)); //$NON-NLS-1$
						this.installContextRSE.toRequiredShareableEntity(sel, true);
					}
				}
			}
			// The history comparison runs on the fully built assembly and may change its version
			// in place before it is cached.
			asm = compareWithHistory(asm);
			// Cached in the map shared by all BaseContent objects, so later calls, and objects
			// equal by id, version and kind, get this instance until clearCreated.
			setCreated(asm);
		}
		
		return asm;
	}

	private IShareableEntity getSE(IShareableEntity se, VersionRange range) {
		String seId = se.getIdentity().getId();
		// An id holding .CicDuplicateCic after its first character is mapped to its raw id; the
		// generator's unit or assembly with that id replaces se only when its version lies inside
		// range.
		if (seId.indexOf(".CicDuplicateCic") > 0) { //$NON-NLS-1$
			seId = AbstractEclipseGenerator.getRawId(seId);
			if (se instanceof IShareableUnit && generator != null) {
				ShareableUnit su = generator.getSU(seId);
				if (range.isIncluded(new Version(su.getVersion()))) {
					se = su.toShareableUnit();
				}
			} else if (se instanceof IAssembly && generator != null) {
				Assembly assembly = generator.getAssembly(seId);
				if (range.isIncluded(new Version(assembly.getVersion()))) {
					se = assembly.toAssembly();
				}
			}
		}
		return se;
	}

	public void addShareableEntities(IAssembly asm, Set includes) {
		for (Iterator i = includes.iterator(); i.hasNext();) {
			IShareableEntity se;
			Object include = i.next();
			VersionRange tolerance = null;
			ISelectionExpression predefinedSelectionExpr = null;
			if (include instanceof ShareableUnit) {
				ShareableUnit su = (ShareableUnit) include; 
				se = su.toShareableUnit();
				// Units get the default tolerance for their version. Once a main unit is known,
				// other units take the tolerance of the main unit's matching required entity if
				// there is one, and the main unit itself gets no tolerance.
				tolerance = VersionUtil.getDefaultTolerance(se.getVersion());
				if (mainSU != null) {
					if (!mainSU.getId().equals(se.getIdentity().getId())) {
						tolerance = VersionUtil.getDefaultTolerance(se.getVersion());
						for (Iterator iter = mainSU.rses.iterator(); iter.hasNext();) {
							ReqdShareableEntity rse = (ReqdShareableEntity) iter.next();
							if (rse.id.getId().equals(se.getIdentity().getId())) {
								tolerance = rse.tolerance;
								break;
							}
						}
					} else {
						tolerance = null;
					}
				}
				predefinedSelectionExpr = ((ShareableUnit)include).createPredefinedExpression();
			} else if (include instanceof Assembly) {
				se = ((Assembly) include).toAssembly();
				tolerance = VersionUtil.getDefaultTolerance(se.getVersion());
				predefinedSelectionExpr = ((Assembly)include).createPredefinedExpression();
			} 
			else if( include instanceof IShareableEntity ){
				// Ready-made entities get no tolerance and no predefined expression.
				se = (IShareableEntity)include;				
			}
			else {
				// An unsupported object ends the whole call, so entries after it in the set are
				// not added.
				LogUtil.log("Assembly.addShareableEntities : NOT YET SUPPORTED!"); //$NON-NLS-1$
				return;
			}
			IIncludedShareableEntity ise;
			IncludedShareableEntitySelector mainSelector = null;
			// Only entities with a tolerance go through the getSE substitution.
			if (tolerance == null) {
				ise = CicFactory.getInstance().createIncludedShareableEntity(se);
			} 
			else{
				se = getSE(se, tolerance);
				ise = CicFactory.getInstance().createIncludedShareableEntity(se);
				ise.setTolerance(tolerance);
			}
			//************* add selector to IncludedShareableEntity
			for (Iterator j = se.getSelectors().iterator(); j.hasNext();) {
				IContentSelector selector = (IContentSelector)j.next();
				IncludedShareableEntitySelector ises = new IncludedShareableEntitySelector(selector.getIdentity());
				if (selector.getIdentity().getId().equals("main")) { //$NON-NLS-1$
					mainSelector = ises;
				}

				IShareableEntitySelector ses = (IShareableEntitySelector) asm.getSelector(selector.getIdentity(), true);
				ises.setExpression(combineExpressions(ises.getExpression(),
								ISelectionExpressionFactory.INSTANCE.createSelectedBy(ses.getIdentity().getId())));
				ise.addIncludedSelector(ises);	
			}
			createPredefinedSelectors(mainSelector, predefinedSelectionExpr);
			asm.addChild(ise);

		}
	}
	
	protected void createPredefinedSelectors(IncludedShareableEntitySelector includedSelector, ISelectionExpression predefinedSelectionExpr){
		// Nothing happens unless both a predefined expression and a main selector exist.
		if( predefinedSelectionExpr != null ) {
			if (includedSelector != null) {
				includedSelector.setExpression(combineExpressions(includedSelector.getExpression(), predefinedSelectionExpr));
			}
		}
	}
}
