/*
 * Classifies an artifact file into a byte code: 1 plugin, 2 feature, 3 native, 4 file, 6 unknown.
 * The parent folder name decides first. Only when that gives 6 does getFileType open a .jar or
 * .zip and look for feature.xml, plugin.xml, or a manifest that isPluginManifest accepts. Anything
 * still unmatched falls back to 4.
 */
package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Various helper methods for reading in metadata and classifying file metadata.
 *
 */
public class ArtifactFileReader {
	/**
	 * Manifest header prefixes; a manifest line starting with either one marks the archive as a
	 * plugin.
	 */
	private static final String BUNDLE_MANIFEST_VERSION = "Bundle-ManifestVersion:";
	private static final String BUNDLE_NAME = "Bundle-Name:";
	private static final String FILES = "files";
	private static final String NATIVE = "native";
	private static final String FEATURES = "features";
	private static final String PLUGINS = "plugins";
	private static final String PLUGIN_XML = "plugin.xml";
	private static final String META_INF_MANIFEST_MF = "META-INF/MANIFEST.MF";
	private static final String FEATURE_XML = "feature.xml";

	
	/**
	 * Determine the file type
	 * @param artifact
	 * @return Either plugin (type == 1), feature (type == 2), native (type == 3), file (type == 4) or unknown (type == 6)
	 */
	public byte getFileType(File artifact) {
		String name = artifact.getName();				
		// A parent folder named plugins, features, native or files settles the type without
		// opening the file, so any file under a features folder is 2 even if it is not an archive.
		byte ret = determineByParent(artifact);
		
		if (ret != 6) {
			return ret;
		}
		
		//inspect the contents of jars and zips
		if (name.endsWith(".jar") || name.endsWith(".zip")) {			
			ZipFile zf = null;
			try {
				zf = new ZipFile(artifact);
				// Entries are checked in the order feature.xml, plugin.xml, manifest, so an
				// archive holding both feature.xml and plugin.xml is classed as a feature.
				ZipEntry e = zf.getEntry(FEATURE_XML);
				if (e != null) {
					return 2;
				}
				
				e = zf.getEntry(PLUGIN_XML);
				if (e != null) {
					return 1;
				}
				
				e = zf.getEntry(META_INF_MANIFEST_MF);
				if (e != null) {
					if (isPluginManifest(e, zf)) {
						return 1;
					}
				}
				
				//zips without feature or plugin data are native artifacts
				if (name.endsWith(".zip")) {
					return 3;
				}																	
			} catch (Exception e) {
				return 6;
			} finally {
				if (zf != null) {
					try {
						zf.close();
					} catch (IOException e) {
						ExceptionUtil.debugLogToReview(e);
					}
					zf = null;
				}
			}
		}				
		return 4;
	}
	
	private boolean isPluginManifest(ZipEntry e, ZipFile zf) {
		boolean isPluginManifest = false;
		
		InputStream in = null;
		LineNumberReader reader = null;
		try {
			in = zf.getInputStream(e);
			reader = new LineNumberReader(Encodings.UTF8.reader(in));
			String line = null;
			
			// Reads every line even after a match; a read error leaves the result as found so far,
			// which is false if nothing matched before it.
			while((line = reader.readLine()) != null) {
				if(line.startsWith(BUNDLE_NAME) || line.startsWith(BUNDLE_MANIFEST_VERSION)) {
					isPluginManifest = true;
				} 
			}
		} catch (IOException e1) {} finally {
			FileUtil.close(in);
			FileUtil.close(reader);
		}
		
		return isPluginManifest;
	}

	
	
	private byte determineByParent(File f) {
		File parent = f.getParentFile();
		if(parent != null) {
			if(PLUGINS.equals(parent.getName())) {
				return 1;
			}
			
			if(FEATURES.equals(parent.getName())) {
				return 2;			
			}
			
			if(NATIVE.equals(parent.getName())) {
				return 3;
			}
			
			if(FILES.equals(parent.getName())) {
				return 4;
			}
		}
		
		return 6;
	}
}
