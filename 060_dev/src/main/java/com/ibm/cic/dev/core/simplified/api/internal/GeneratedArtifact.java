/*
 * Collects files, directories and archive contents in a NativeArtifactBuilder and builds the zip
 * only when getLocationStr is first called. The add methods return the entry name the builder
 * assigned, or null when it gives no entry. Id and version are stored here and forwarded to the
 * builder, and getKey joins them under the native artifact prefix. All content and settings must
 * be in place before the first getLocationStr, since the build is attempted only once.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.common.commonNativeAdapterData.ZipArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.internal.Exclusion;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.simplified.api.IGeneratedArtifact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * An artifact that is built from other artifacts.
 * 
 */
public class GeneratedArtifact implements IGeneratedArtifact {
	
	/**
	 * Key prefix: id a.b and version 1.0.0 give artifact:/native/a.b/1.0.0.
	 */
	private static final String ARTIFACT_NATIVE = "artifact:/native/"; //$NON-NLS-1$
	
	private NativeArtifactBuilder fBuilder;
	private boolean fOverwrite;
	private File fFile;
	/**
	 * Set after the first build attempt even when it fails, so a failed build is not retried and
	 * the location stays empty.
	 */
	private boolean fGenerated;
	private String fId;
	/**
	 * Kept as the given string for getKey; getVersion parses it with safeToVersion.
	 */
	private String fVersion;
	
	public GeneratedArtifact(File outputDir){
		fBuilder = new NativeArtifactBuilder();
		fBuilder.setOutputDir(outputDir);
		fOverwrite = false;
		fGenerated = false;
	}
	
	public String addFile(File f, File relative, String subFolder){
		FileEntry entry = fBuilder.addFile(f, relative, subFolder);
		return entry == null ? null : entry.getEntryName();
	}
	
	public String addFile(File f, String subFolder){
		FileEntry entry = fBuilder.addFile(f, subFolder);
		return entry == null ? null : entry.getEntryName();
	}
	
	public String addFile(File f, File relative, String subFolder,
			String newFileName) {
		FileEntry entry = fBuilder.addFile(f, relative, subFolder, newFileName);
		return entry == null ? null : entry.getEntryName();
	}
	
	public String addFile(File f, String subFolder, String newFileName) {
		FileEntry entry = fBuilder.addFile(f, subFolder, newFileName);
		return entry == null ? null : entry.getEntryName();
	}
	
	@Override
	public String addFile(File f, File relative) {
		// The casts pick the five-argument builder overload with no sub folder, no new name and no
		// exclusion.
		FileEntry entry = fBuilder.addFile(f, relative, (String)null, (String)null, (Exclusion)null);
		return entry == null ? null : entry.getEntryName();
	}	
	
	public String addFile(File f, File relative, Exclusion excludes) {
		FileEntry entry = fBuilder.addFile(f, relative, (String)null, (String)null, excludes);
		return entry == null ? null : entry.getEntryName();
	}	
	
	public List<String> addArchive(File archive){
		return addArchive(archive, null);
	}
	
	/**
	 * Returns a new list holding the archive's entry names as the builder places them.
	 */
	public List<String> addArchive(File archive, String subFolder){
		List<String> addedEntries = new ArrayList<String>();
		
		addedEntries.addAll(fBuilder.addArchive(archive, subFolder).getEntryNames());
		
		return addedEntries;
	}

	public void addDirectory(File dir, File relative,
							boolean recurse, boolean includeEmpty) {
		fBuilder.addDirectory(dir, recurse, relative, true,
				includeEmpty);
	}	
	
	public void addDirectory(File dir, File relative,
			boolean recurse, Exclusion excludes, boolean includeEmpty) {
		fBuilder.addDirectory(dir, recurse, relative, excludes, true,
				includeEmpty);
	}	
	
	public int getFileCount() {
		return fBuilder.getFileCount();
	}
	
	public List<String> getEntries(List<String> duplicates) {
		return fBuilder.getEntries(duplicates);
	}
	
	@Override
	public void setOutputDir(File dir) {
		fBuilder.setOutputDir(dir);
	}	
	
	@Override
	public void setOverwrite(boolean value){
		fOverwrite = value;
	}
	
	@Override
	public String getLocationStr() {
		if (!fGenerated) {
			try {
				fFile = fBuilder.create(fOverwrite);
			} catch (CoreException e) {
				// Failure is logged and not thrown; fFile keeps its previous value, which is null
				// on a first attempt.
				CICDevCore.getDefault().logException(e);
				e.printStackTrace();
			}
			fGenerated = true;
		}
		
		// Callers get an empty string, not null, when no file was built.
		if (fFile != null)
			return fFile.getAbsolutePath();
		else
			return ""; //$NON-NLS-1$
	}
	
	@Override
	public byte getType() {
		return 3;
	}
	
	@Override
	public void setId(String id){
		fId = id; 
		fBuilder.setId(fId);
	}
	
	@Override
	public void setVersion(String version){
		fVersion = version;
		// fVersion is assigned before parsing, so a malformed string stays here even though the
		// Version constructor throws and the builder is left unchanged.
		fBuilder.setVersion(new Version(version));
	}
	
	/**
	 * Lets the builder work out a version and, when it finds one, stores it through setVersion,
	 * which also sends it back to the builder.
	 */
	public void computeVersion() throws CoreException{
		fBuilder.computeVersion();
		if (fBuilder.getVersion() != null)
			setVersion(fBuilder.getVersion().toString());
	}
	
	@Override
	public String getId(){
		return fId;
	}
	
	@Override
	public Version getVersion(){
		return IndexUtils.safeToVersion(fVersion);
	}
	
	@Override
	public IArtifact toArtifact(){
		return new ZipArtifact(null, getKey());
	}
	
	@Override
	public String getKey(){
		// An unset id or version appears as the text null, for example artifact:/native/null/null.
		StringBuffer buf = new StringBuffer(ARTIFACT_NATIVE);
		buf.append(fId);
		buf.append('/');
		buf.append(fVersion);
		return buf.toString();
	}
	
	@Override
	public String getExt() {
		return "zip"; //$NON-NLS-1$
	}

	public void setEncoding(String encoding) {
		fBuilder.setEncoding(encoding);
		
	}

}
