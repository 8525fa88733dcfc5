package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.rules.ModelNavUtility;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.osgi.framework.Version;

/*
 * This visitor looks for build scripting in the offering file that is substituted by 
 * the build process. All attribute values and elementCData are scanned for the build
 * script pattern and all found build scripts are replaced with the appropriate values.
 */
public class ArtifactScriptVisitor extends ArtifactBuildVisitor{

	
	private static final String VAR_START = "${"; //$NON-NLS-1$
	private static final String ARTIFACT = "artifact"; //$NON-NLS-1$
	private static final String ARTIFACTC = "artifact:"; //$NON-NLS-1$
	/**
	 * Artifact scripts are only allowed when the target installer version is at least this one; an
	 * older target gets an error and the script is left unchanged.
	 */
	private static final Version IM_DELTA = new Version("1.3.1"); //$NON-NLS-1$
	private Version fImTarget;
	
	
	public ArtifactScriptVisitor(String currentFile,IStatusCollector collector, Version imTarget){
		super(currentFile, collector);
		fImTarget = imTarget;
	}
	
	/**
	 * Every attribute value and the element CDATA are rewritten in place. Returning true lets the
	 * traversal continue into child elements.
	 */
	public boolean visit(IXMLTextModelItem item) {
		
		String[] attrs = item.getAttributeNames();
		
		for(int i=0; i< attrs.length; i++){
			String attrVal = item.getAttributeValue(attrs[i]);
			attrVal = getReplacement(attrVal, 0, item);
			item.setAttributeValue(attrs[i], attrVal);
		}
		
		
		String cdata = item.getElementCDATA();
		if(cdata != null){
			cdata = getReplacement(cdata,0,item);
			item.setElementCDATA(cdata);
		}
		
		return true;
	}
	
	
	/**
	 * Rewrites each ${...} found at or after 'from' and keeps the ${ } wrapper around the new
	 * text. A value with no ${, or a ${ with no closing }, comes back unchanged.
	 */
	private String getReplacement(String value, int from,IXMLTextModelItem item){
		int idx = value.indexOf(VAR_START, from);
		
		// indexOf returns -1 when nothing is found, which is always less than 'from', so this is
		// the exit for no further variables.
		if(idx < from){
			return value;
		}
		
		int endIdx = value.indexOf('}', idx);

		if(endIdx < idx){
			//no terminator
			return value;
		}
		
		String varPart = value.substring(idx + VAR_START.length(), endIdx);
		String val = getValue(varPart,item);
		
		// Variables that are not artifact scripts, or that fail to resolve, are left as written,
		// and the scan resumes after their closing brace.
		if(val == null){
			//try the next one
			return getReplacement(value, endIdx+1,item);
		}
		
		//then we need to perform a replacement
		StringBuffer buf = new StringBuffer();
		buf.append(value.substring(0, idx));
		buf.append(VAR_START);
		buf.append(val);
		buf.append('}');
		// nextStart is the index just after the inserted '}'. The scan resumes from nextStart,
		// so the expanded text is never scanned again. For "${artifact}x" the scan resumes right
		// after the rebuilt "}", at the "x".
		int nextStart = buf.length();
		
		buf.append(value.substring(endIdx + 1));
		
		return getReplacement(buf.toString(), nextStart,item);
		
	}
	
	
	
	/**
	 * Returns the expanded script, or null when the part is not an artifact script or when an
	 * error has already been reported for it.
	 */
	private String getValue(String scriptPart, IXMLTextModelItem item){
		
		if(scriptPart == null) return null;
		
		// Matches "artifact" alone or "artifact:..." only. "artifacts" and similar names are not
		// treated as scripts.
		if(scriptPart.startsWith(ARTIFACTC) || scriptPart.equals(ARTIFACT)){
			
			// When no target version is given, the version check is skipped.
			if(fImTarget != null && fImTarget.compareTo(IM_DELTA) < 0){
				addError(Messages.ArtifactScriptVisitor_errBadVersion,item);
				return null;
			}
			
			ArtifactScript scr = new ArtifactScript();
			scr.readFromScriptlet(scriptPart);
			ArtifactContext ctx = findFromCurrent(item);
			if(ctx == null || ctx.count() == 0){
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errNoArtifactInIU, scriptPart),item);
				return null;
			}
			
			// A bare "artifact" with no id is only accepted when the enclosing adapter data
			// defines exactly one artifact.
			if(ctx.count() > 1 && scr.fId == null){
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errAmbiguos, scriptPart),item);
				return null;
			}
			
			if(ctx.fillInScript(scr, scriptPart,item)){
				return scr.toString();
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Artifacts are looked up only within the nearest adapterSpecificData ancestor. Without one
	 * there is no context and the script is reported as having no artifact.
	 */
	private ArtifactContext findFromCurrent(IXMLTextModelItem item){
		
		IXMLTextModelItem adapterDat = ModelNavUtility.getNamedParent("adapterSpecificData", item); //$NON-NLS-1$
		if(adapterDat != null){
			ArtifactContext ctx = new ArtifactContext();
			ctx.read(adapterDat);
			return ctx;
		}
		
		return  null;
	}
	
	/**
	 * Collects every "artifact" element under the visited tree that has an id or a key attribute.
	 */
	private class ArtifactVisitor implements IXMLElementVisitor{

		private ArrayList fArts = new ArrayList();
		
		public boolean visit(IXMLTextModelItem item) {
			if("artifact".equals(item.getName())){ //$NON-NLS-1$
				if((item.getAttributeValue("id") != null) || item.getAttributeValue("key") != null){ //$NON-NLS-1$ //$NON-NLS-2$
					fArts.add(item);
				}
			}
			
			return true;
		}
		
		public IXMLTextModelItem[] getArtifacts(){
			IXMLTextModelItem[] ret = new IXMLTextModelItem[fArts.size()];
			ret = (IXMLTextModelItem[]) fArts.toArray(ret);
			return ret;
		}
		
	}
	
	/**
	 * A context from which to get artifact info.
	 */
	private class ArtifactContext{
		
		private static final String ZIP = "zip"; //$NON-NLS-1$
		private static final String NATIVE = "native"; //$NON-NLS-1$
		
		/**
		 * Maps the artifact id to its element. A later element with the same id replaces an
		 * earlier one.
		 */
		private HashMap fArtTags = new HashMap(1);
		
		ArtifactContext(){}
		
		void read(IXMLTextModelItem adapterDataTag){

			ArtifactVisitor av = new ArtifactVisitor();
			adapterDataTag.visit(av);
			IXMLTextModelItem[] arts = av.getArtifacts();
			for (int i = 0; i < arts.length; i++) {
				String id = getIdFromItem(arts[i]);
				if (id != null){
					fArtTags.put(id, arts[i]);
				}
			}
			
		}
		
		/**
		 * A plain id takes precedence over a key. A key that cannot be parsed yields null, and
		 * that artifact is then ignored.
		 */
		private String getIdFromItem(IXMLTextModelItem item) {
			if (item.getAttributeValue("id") != null) { //$NON-NLS-1$
				return item.getAttributeValue("id"); //$NON-NLS-1$
			}
			else if (item.getAttributeValue("key") != null) { //$NON-NLS-1$
				String key = item.getAttributeValue("key"); //$NON-NLS-1$
				try {
					MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
					return info.getIdentity();
				}
				catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		/**
		 * Given the portion of the script entered by the user, find an artifact
		 * definition that can match the versions and the typing.
		 */
		boolean fillInScript(ArtifactScript script, String rawScript, IXMLTextModelItem item){
			
			IXMLTextModelItem artElement = null;
			
			// The types plugin and feature are rejected outright in artifact scripts.
			if(script.fType != null && ("plugin".equals(script.fType) || "feature".equals(script.fType))){ //$NON-NLS-1$ //$NON-NLS-2$
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errBadType, script.fType, rawScript),item);
				return false;
			}
			
			//check the id.
			if(script.fId == null){
				//if no id is given, we've already checked for ambiguos/none cases above
				//so grab the first one.
				artElement = (IXMLTextModelItem)fArtTags.values().iterator().next();
			}else{
				artElement = (IXMLTextModelItem)fArtTags.get(script.fId);
			}
			
			
			if(artElement == null){
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errNoArtifact,rawScript),item);
				return false;
			}
			
			String id = null;
			String ver = null;
			String type = null;
			String ext = null;;
			
			String key = artElement.getAttributeValue("key"); //$NON-NLS-1$
			if (key != null) {
				// The key form supplies no extension, so a key-defined artifact of type "file"
				// always fails the ext check below.
				MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
				id = info.getIdentity();
				ver = info.getVersion();
				type = info.getQualns();
			} else {
				id = artElement.getAttributeValue("id"); //$NON-NLS-1$
				ver = artElement.getAttributeValue("version"); //$NON-NLS-1$
				type = artElement.getAttributeValue("type"); //$NON-NLS-1$
				ext = artElement.getAttributeValue("ext"); //$NON-NLS-1$
			}

			
			//our current identity info
			script.fId = id;
			
			//version check
			if(ver != null){
				if(script.fVer != null && !script.fVer.equals(ver)){
					addError(Messages.bind(Messages.ArtifactScriptVisitor_errIncompatArtifact, new Object[]{rawScript, id, ver}), item);
					return false;
				}else{
					script.fVer = ver;
				}
			}else{
				//definition has no verison.
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errMissingVersion, rawScript), item);
				return false;
			}
			
			//type check
			if(type != null){
				if (script.fType != null && !script.fType.equals(type)){
					addError(Messages.bind(Messages.ArtifactScriptVisitor_errMismatchedType, new Object[]{rawScript, type, script.fType}), item);
					return false;
				}else{
					if(NATIVE.equals(type)){
						// The native type is written out as zip. The user's type was already
						// compared against "native" above, so asking for type=zip on a native
						// artifact is a mismatch.
						script.fType = ZIP;
					}else{
						script.fType = type;
					}
				}
				
				//extension check
				if("file".equals(type)){ //$NON-NLS-1$
					if(ext == null){
						addError(Messages.bind(Messages.ArtifactScriptVisitor_errNoExt,rawScript),item);
						return false;
					}else{
						if(script.fExt != null && !script.fExt.equals(ext)){
							addError(Messages.bind(Messages.ArtifactScriptVisitor_errMisMatchedExt,new Object[]{rawScript, script.fType, type}),item);
							return false;
						}else{
							script.fExt = ext;
						}
					}
					
				}else{
					if(script.fExt != null){
						//here we've been asked for an extension
						//but the type is something else.
						addError(Messages.bind(Messages.ArtifactScriptVisitor_errNoExtForType,rawScript),item);
						return false;
					}
				}
			}else{
				//definition has no type
				addError(Messages.bind(Messages.ArtifactScriptVisitor_errNoType, rawScript), item);
				return false;
			}

			return true;
		}
		
		
		int count(){
			return fArtTags.size();
		}
		
		IXMLTextModelItem getArtifact(String id){
			return (IXMLTextModelItem)fArtTags.get(id);
		}
		
	}
	
	/**
	 * The pieces of an artifact script.
	 */
	private class ArtifactScript{
		
		
		private static final String DELIM = ","; //$NON-NLS-1$
		private static final String COLON = ":"; //$NON-NLS-1$
		
		String fId;
		String fVer;
		String fType;
		String fExt;
		
		private static final String ID = "id"; //$NON-NLS-1$
		private static final String VERSION = "version"; //$NON-NLS-1$
		private static final String EXT = "ext"; //$NON-NLS-1$
		private static final String TYPE = "type"; //$NON-NLS-1$
		
		private boolean fMalFormed;
		
		/**
		 * Parses "artifact[:]k=v,k=v". Unknown keys, parts without '=', and parts starting with
		 * '=' are ignored. Values are not trimmed after the '='.
		 */
		void readFromScriptlet(String scriptPart){
			
			if(!scriptPart.startsWith("artifact")) return; //$NON-NLS-1$
			
			scriptPart = scriptPart.substring("artifact".length()); //$NON-NLS-1$
			
			if(scriptPart.startsWith(COLON)) scriptPart = scriptPart.substring(1);
			
			//break it up into the comma separated portions
			StringTokenizer tokens = new StringTokenizer(scriptPart, DELIM);
			
			try{
				while(tokens.hasMoreTokens()){
					String part = tokens.nextToken().trim();
					
					int eqIdx = part.indexOf('=');
					
					if(eqIdx > 0){
						String attrName = part.substring(0, eqIdx);
						
						if(ID.equals(attrName)){
							fId = part.substring(eqIdx+1);
						}else if(TYPE.equals(attrName)){
							fType = part.substring(eqIdx+1);
						}else if(VERSION.equals(attrName)){
							fVer = part.substring(eqIdx+1);
						}else if(EXT.equals(attrName)){
							fExt = part.substring(eqIdx+1);
						}
					}
				}
			}catch(Exception ne){
				fMalFormed = true;
			}
		
		}
		
		boolean isEmpty(){
			if(fId == null && fType == null && fExt == null && fVer == null) return true;
			
			return false;
		}
		
		boolean isMalformed(){
			return fMalFormed;
		}
		
		
		/**
		 * The ext field is included only when it is set, giving e.g.
		 * "artifact:id=a,version=1.0,type=file,ext=jar".
		 */
		public String toString(){
			if(fExt != null) return MessageFormat.format("artifact:id={0},version={1},type={2},ext={3}", fId, fVer, fType, fExt); //$NON-NLS-1$
			return MessageFormat.format("artifact:id={0},version={1},type={2}", fId, fVer, fType); //$NON-NLS-1$
		}
		
		
	}
	

}
