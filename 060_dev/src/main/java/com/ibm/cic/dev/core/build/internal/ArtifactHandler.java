package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.CicDirectoryScanner;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.util.ModelUtils;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.simplified.api.internal.GeneratedArtifact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

class ArtifactHandler extends ArtifactBuildVisitor {

	private static final String UNSPECIFIED = "Unspecified";
	private static final String NATIVE = "native";

	ArtifactHandler(String fileName, IStatusCollector collector) {
		super(fileName, collector);
	}

	@Override
	public boolean visit(IXMLTextModelItem item) {
		// Replacement IUs are the only items for which visit returns false. Every other item
		// returns true.
		if ("iu".equals(item.getName())) {
			//bail if this is a replacement IU.
			if (ModelUtils.isReplacementIU(item)) {
				return false;
			}
			return true;
		}

		if ("artifact".equals(item.getName())) {
			handleArtifact(item);
		} else if ("zip".equals(item.getName())) {
			handleZip(item);
		}

		return true;
	}

	/**
	 * Handles zip style install handlers
	 *
	 * @param item
	 */
	private void handleZip(IXMLTextModelItem item) {
		String key = item.getAttributeValue("key");

		//Already resolved, move on.
		if (key != null) {
			// Success below writes the key attribute, so a second visit of the same item stops
			// here.
			return;
		}

		String id = item.getAttributeValue("id");
		String tol = item.getAttributeValue("tolerance");

		VersionRange range = IndexUtils.safeToRange(tol);

		// A wildcard tolerance is treated the same as no tolerance.
		if (range != null && range.equals(CoreNomenclature.WILDCARD_VERSION_RANGE)) {
			range = null;
		}

		String version = item.getAttributeValue("version");
		Version v = IndexUtils.safeToVersion(version);

		// A version attribute that is present but unparsable is an error. An absent one leaves v
		// null, and the highest version in range is chosen.
		if (v == null && version != null) {
			String msg = NLS.bind(Messages.errBadVersion, version);
			addError(msg, item);
			return;
		}

		// An explicit version must fall inside an explicit tolerance, or the item is rejected.
		if (range != null && v != null) {
			if (!range.isIncluded(v)) {
				String msg = NLS.bind(Messages.CICIdentityVersionRule_err_ver_tol_mismatch, version, tol);
				addError(msg, item);
				return;
			}

		}
		ISimpleArtifact match = null;
		if( ModelUtils.isGeneratedArtifact(item)) {
			IXMLTextModelItem[] filesets = item.getChildrenByName("zipfileset");
			if (filesets.length != 0) {			
				match = generateArtifact(id, item, filesets);
				// A null result ends handling here, without the missing-artifact error below.
				if (match == null) {
					return;
				}
				// The search is narrowed to exactly the generated version, so the loop can only
				// swap in a source artifact of that same version.
				range = new VersionRange( match.getVersion(), true, match.getVersion(), true);
			} 
		}

		for (Iterator iter = sourceIterator(); iter.hasNext();) {
			IArtifactSource s = (IArtifactSource) iter.next();

			ISimpleArtifact[] arts = null;

			arts = s.findAll((byte) 3, id, range);
			for (int i = 0; i < arts.length; i++) {
				// With no explicit version, the highest version across all sources wins.
				if (v == null) {
					if (match == null)
						match = arts[i];
					else {
						int versionComparison = arts[i].getVersion().compareTo(match.getVersion());
						//
						//Choose the highest version, and if versions tie, then 
						//we pick the artifact found in the source over the generated one.
						if ((versionComparison > 0) || ((match instanceof GeneratedArtifact) && (versionComparison == 0))) {
							match = arts[i];							 
						}
					}
				} else if (v.equals(arts[i].getVersion())) {
					match = arts[i];
					break;
				}
			}
		}

		if (match == null) {
			if (v == null) {
				addError(Messages.bind(Messages.ArtifactHandler_errMissingArtifact, id, tol == null ? "[0.0.0,0.0.0]" : tol), item); //$NON-NLS-1$
			} else {
				String msg = NLS.bind(Messages.ArtifactHandler_errorMissingArtifactVersion, id, version);
				addError(msg, item);
			}

			return;
		}

		// On success, id, tolerance and version are replaced by the resolved key, so this item is
		// skipped on later visits.
		item.setData("artifact", match);

		key = match.getKey();
		item.setAttributeValue("key", key);

		item.removeAttribute("id");
		item.removeAttribute("tolerance");
		item.removeAttribute("version");

	}

	private void handleArtifact(IXMLTextModelItem item) {
		String key = item.getAttributeValue("key");

		//Already resolved, move on.
		if (key != null) {
			return;
		}

		String id = item.getAttributeValue("id");
		String tol = item.getAttributeValue("tolerance");

		VersionRange tolerance = IndexUtils.safeToRange(tol);

		if (tolerance != null && tolerance.equals(CoreNomenclature.WILDCARD_VERSION_RANGE)) {
			tolerance = null;
		}

		String ver = item.getAttributeValue("version");
		Version version = IndexUtils.safeToVersion(ver);

		// A wildcard version counts as no version, so selection falls back to the tolerance.
		if (version != null && version.equals(CoreNomenclature.WILDCARD_VERSION)) {
			version = null;
		}

		String type = item.getAttributeValue("type");
		String ext = item.getAttributeValue("ext");

		// Items without an id are left untouched and produce no status.
		if (id != null) {
			// perm only has an effect on zip artifacts, so elsewhere it only draws a warning.
			if (!"zip".equals(type) && item.getAttributeValue("perm") != null) {
				addWarning(Messages.warnUnusedPerm, item);
			}

			HashMap artMap = findArtifacts(id, version, tolerance, type, ext);

			// The map is keyed by type string. An empty map means nothing matched id, version,
			// tolerance, type and ext.
			if (artMap.size() == 0) {
				addError(Messages.bind(Messages.ArtifactHandler_errMissingArtifactWithType, new Object[] { id, version == null ? "0.0.0" : version.toString(), tolerance == null ? "[0.0.0,0.0.0]" : tolerance.toString(), type == null ? UNSPECIFIED : type, ext == null ? UNSPECIFIED : ext }), item); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			} else if (artMap.size() == 1) {
				String foundType = (String) artMap.keySet().iterator().next();
				ISimpleArtifact af = (ISimpleArtifact) artMap.get(foundType);

				// With no type attribute the found type is adopted, but ext is only allowed for
				// file artifacts.
				if (type == null) {
					type = foundType;
					if (!"file".equals(foundType) && ext != null) {
						addError(Messages.bind(Messages.ArtifactHandler_errExtWithNonFile, id, ver == null ? "0.0.0" : ver), item); //$NON-NLS-1$
						return;
					}
				}

				// A mismatch adds an error, but the attributes below are still rewritten.
				if (!type.equals(foundType)) {
					addError(Messages.bind(Messages.ArtifactHandler_errMismatchedType, new Object[] { foundType, type, id }), item);
				}

				// File artifacts keep their id and get a pinned version and ext. Other types are
				// reduced to the artifact key.
				if ("file".equals(foundType)) {
					if (af.getExt() != null) {
						item.setAttributeValue("ext", af.getExt());
					}

					item.setAttributeValue("version", af.getVersion().toString());
					item.removeAttribute("tolerance");
					item.setAttributeValue("type", type);
				} else {
					item.removeAttribute("id");
					item.removeAttribute("version");
					item.removeAttribute("tolerance");
					item.setAttributeValue("key", af.getKey());
				}

				// A native type is not written back here. The file branch above has already set
				// type for files.
				if (!NATIVE.equals(type)) {
					item.setAttributeValue("type", type);
				}

				item.setData("artifact", af);
			} else {
				// More than one map entry means several types matched, or several exts of the same
				// top version.
				addError(Messages.bind(Messages.ArtifactHandler_errAmbigousArtifact, id, ver == null ? "0.0.0" : ver), item); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns type string to chosen artifact, gathered over all sources. With an explicit version
	 * only exact matches count, and a later one of the same type overwrites an earlier one.
	 * Without one, the highest version in the tolerance wins per type.
	 */
	HashMap findArtifacts(String id, Version v, VersionRange tol, String type, String ext) {
		ISimpleArtifact[] arts;
		Iterator iter = sourceIterator();
		HashMap ret = new HashMap();
		while (iter.hasNext()) {
			IArtifactSource s = (IArtifactSource) iter.next();
			arts = s.findAll(id);

			for (int i = 0; i < arts.length; i++) {
				if (v != null) {
					if (v.equals(arts[i].getVersion())) {
						String ts = ModelUtils.getTypeStringFromSimpleArtType(arts[i].getType());

						if (ts != null && (type == null || type.equals(ts))) {
							if (ext == null || ext.equals(arts[i].getExt())) {
								ret.put(ts, arts[i]);
							}
						}
					}
				}

				if (v == null || CoreNomenclature.WILDCARD_VERSION.equals(v)) {
					if (tol == null || tol.isIncluded(arts[i].getVersion())) {
						String ts = ModelUtils.getTypeStringFromSimpleArtType(arts[i].getType());

						if (ts != null) {

							ISimpleArtifact match = (ISimpleArtifact) ret.get(ts);

							if (match == null) {
								if (type == null || type.equals(ts)) {
									if (ext == null || ext.equals(arts[i].getExt())) {
										ret.put(ts, arts[i]);
									}
								}
							} else {
								// A higher version only replaces the match if it also passes the
								// type and ext filters. Otherwise the lower one stays.
								if (arts[i].getVersion().compareTo(match.getVersion()) > 0) {
									if (type == null || type.equals(ts)) {
										if (ext == null || ext.equals(arts[i].getExt())) {
											ret.put(ts, arts[i]);
										}
									}
								} else if (match.getVersion().equals(arts[i].getVersion())) {
									// An equal version with a different ext goes under type plus
									// ext, for example "file" and "jar" give "filejar". The caller
									// then sees two entries and reports ambiguity.
									if (arts[i].getExt() != null && !arts[i].getExt().equals(match.getExt())) {
										ret.put(ts + arts[i].getExt(), arts[i]);
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}
	
	/**
	 * Generates an artifact from all zipfileset elements of the zipItem, removes those
	 * zipfileset elements, sets the id and, if given, the encoding of the artifact.
	 * For each zipfileset, chmod elements are added to set permissions on each file and/or each directory.
	 * The chmod elements are collected in a perform element that is added to the parent of the zipItem.
	 * <ul>
	 * 		<li>adds an error to the status collector and returns null, 
	 *          if there are duplicate entries inside the artifact,
	 *      <li>adds an error to the status collector  
	 *          if there are any include patterns for fileSets that do not resolve to a file
	 *      <li>does not zip the files directly, only finds them and adds them to the GeneratedArtifact
	 * </ul>
	 *
	 * @param artifactName
	 * @param zipItem
	 * @param filesets
	 * @return the created {@link GeneratedArtifact}, or null if an error occurs
	 */
	private ISimpleArtifact generateArtifact(String artifactName, IXMLTextModelItem zipItem, IXMLTextModelItem[] filesets) {
		// Generated artifacts are staged under the temporary artifacts location.
		File artifactsDir = CICDevCore.getDefault().getTempArtifactsLocation().toFile();
		GeneratedArtifact artifact = new GeneratedArtifact(artifactsDir);
		artifact.setId(artifactName);
		//
		//needed when constructing the ultimate installation path
		String zipDestination = zipItem.getAttributeValue("destination");
		//
		//a zip item may have only one encoding value:
		String encoding = zipItem.getAttributeValue("encoding");
		if (encoding != null) {
			artifact.setEncoding(encoding);
			// The encoding is moved from the zip item onto the artifact.
			zipItem.removeAttribute("encoding");
		}
		//
		//Collecting all perform sub-elements that will be added to the parent element
		IXMLTextModelItem performElement = createPerformElement(Phases.phaseToName(21));

		for (IXMLTextModelItem fileSetItem : filesets) {
			//			
			//Add the files of the zipFileSet to the generated artifact
			String zipFileSetDirectory = fileSetItem.getAttributeValue("dir");
			File dirFile = new File(zipFileSetDirectory);
			// A missing directory is reported and its fileset skipped. That fileset stays in the
			// model, because the removal at the end of the loop is not reached.
			if (!dirFile.exists()) {
				String message = Messages.bind(Messages.ArtifactHandler_errDirDoesNotExist, new String[] {dirFile.getAbsolutePath() });
				addError(message, fileSetItem);
				continue;
			}
			String prefix = fileSetItem.getAttributeValue("prefix");
			if (prefix != null) {
				// Backslashes are turned into '/' so that the split below and the installation
				// paths use one separator.
				prefix = prefix.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			String fileMode = fileSetItem.getAttributeValue("filemode");
			String dirMode = fileSetItem.getAttributeValue("dirmode");
			IXMLTextModelItem fileModeChmodElement = null;
			IXMLTextModelItem dirModeChmodElement = null;
			//
			List<String> directories = null;
			if (fileMode != null) {
				// The chmods are non-recursive, so every file and directory needs its own file
				// element.
				fileModeChmodElement = createChmodElement(fileMode, CommonDef.False);
			}
			//
			if (dirMode != null) {
				directories = new ArrayList<String>();
				dirModeChmodElement = createChmodElement(dirMode, CommonDef.False);
				
				// Every level of the prefix gets the dir mode too. For example, prefix "a/b" with
				// destination "d" adds "d/a" and "d/a/b".
				if (prefix != null) {
					String[] subFolderParts = prefix.split("/"); //$NON-NLS-1$
					StringBuffer currentPrefixPartBuffer = new StringBuffer();

					//each directory of the prefix path, relative to the zip destination
					for (String part : subFolderParts) {
						currentPrefixPartBuffer.append(part);
						String directoryPath = getInstallationPath(zipDestination, currentPrefixPartBuffer.toString());
						directories.add(directoryPath);
						currentPrefixPartBuffer.append("/"); //$NON-NLS-1$
					}
				}
			}

			//Add all files with potential filtering to the artifact
			List<String> includesList = getIncludePatterns(fileSetItem);
			List<String> excludesList = getExcludePatterns(fileSetItem);
			List<String> includedArchives = getIncludeArchiveContentPatterns(fileSetItem);
			List<String> entriesFromThisZipFileSet = new ArrayList<String>();
			entriesFromThisZipFileSet.addAll(addArchivesToArtifact(artifact, dirFile, prefix, includedArchives, excludesList, zipItem));
			entriesFromThisZipFileSet.addAll(addFilesToArtifact(artifact, dirFile, prefix, includesList, excludesList, zipItem));
			// This checks every status collected so far, not only this fileset's. Any earlier
			// error also aborts generation with null.
			if (fCollector.hasErrors()) {
				return null;
			}
			//
			//Collecting the file elements in the proper chmod child element. 
			//
			if (fileMode != null || dirMode != null) {
				
				// Sorting gives the file elements a stable order, whatever order the scans
				// returned.
				Collections.sort(entriesFromThisZipFileSet);
				
				for (String entry : entriesFromThisZipFileSet) {					
					//Adding 'file' elements to file chmod elements that have the correct relative path:
					if (fileMode != null && !entry.endsWith("/")) { //$NON-NLS-1$
						String fileInstallationPath = getInstallationPath(zipDestination, entry);
						IXMLTextModelItem fileElement = createFileElement(fileInstallationPath);
						fileModeChmodElement.addChild(fileElement);
					}
					//
					//Collecting the directories to set the correct dirmode
					if (directories != null) {
						addParentDirectoriesToList(directories, zipDestination, entry);
					}
				}
				
				if (fileModeChmodElement != null && fileModeChmodElement.getChildCount() != 0) {
					performElement.addChild(fileModeChmodElement);
				}
				if (directories != null) {
					for (String dir : directories) {
						IXMLTextModelItem fileElement = createFileElement(dir);
						dirModeChmodElement.addChild(fileElement);
					}
					//
					if (dirModeChmodElement.getChildCount() != 0) {
						performElement.addChild(dirModeChmodElement);
					}
				}
			}
			// Each processed fileset is removed from the model once its files are in the generated
			// artifact.
			fileSetItem.getParent().removeChild(fileSetItem);
		}
		
		//Validate the artifact
		if (!artifactIsValid(artifact, zipItem)) {
			return null;
		}
		
		//Adding the performs to the model
		if (zipItem.getParent().getName().equals("adapterSpecificData") 
				&& performElement.getChildCount() != 0) {
			zipItem.getParent().addChild(performElement);
		}

		//Calculating and setting the proper version
		try {
			// The version is computed only after all entries are added and validated. A failure is
			// logged, reported on the zip item, and yields null.
			artifact.computeVersion();
		} catch (CoreException ex) {
			CICDevCore.getDefault().logException(ex);
			addError(ex.getMessage(), zipItem);
			return null;
		}
		
		zipItem.setData("artifact", artifact);
		return artifact;

	}

	/**
	 * Checks for duplicates and empty entries in the generated artifact
	 * @param artifact
	 * @return
	 */
	private boolean artifactIsValid(GeneratedArtifact artifact, IXMLTextModelItem zipItem) {
		List<String> duplicates = new ArrayList<String>();
		List<String> entries = artifact.getEntries(duplicates);
		// An artifact with no entries is invalid, but no error is added for it.
		if( entries.size() == 0) {
			return false;
		}

		if (duplicates.size() != 0) {
			StringBuffer buff = new StringBuffer();
			for (String duplicateEntry : duplicates) {
				//only files are reported, directories are skipped
				if (!duplicateEntry.endsWith("/")) { //$NON-NLS-1$
					// A separator is written only once at least one entry has been listed.
					if (buff.toString().trim().length() > 0) {
						buff.append(","); //$NON-NLS-1$
						buff.append(' ');
					}
					buff.append(duplicateEntry);
				}
			}
			String message = Messages.bind(Messages.ArtifactHandler_DuplicateEntries, buff.toString());
			addError(message, zipItem);
			return false;
		}
		return true;
	}
	
	private CicDirectoryScanner createDirectoryScanner(File baseDir, List<String> includesList, List<String> excludesList) {
		CicDirectoryScanner ds = new CicDirectoryScanner();
		ds.setBasedir(baseDir);
		ds.setIncludes(includesList.toArray(new String[includesList.size()]));
		ds.setExcludes(excludesList.toArray(new String[excludesList.size()]));
		return ds;
	}

	/**
	 * Collects all 'exclude' nested elements under fileSetItem
	 * @param fileSetItem
	 * @return
	 */
	private List<String> getExcludePatterns(IXMLTextModelItem fileSetItem) {
		IXMLTextModelItem[] excludes = fileSetItem.getChildrenByName("exclude");
		List<String> excludesList = new ArrayList<String>();
		for (IXMLTextModelItem exclude : excludes) {
			String name = exclude.getAttributeValue("name");
			excludesList.add(name);
		}
		return excludesList;
	}

	/**
	 * Collects all 'include' nested elements under fileSetItem
	 * @param fileSetItem
	 * @return
	 */
	private List<String> getIncludePatterns(IXMLTextModelItem fileSetItem) {
		IXMLTextModelItem[] includes = fileSetItem.getChildrenByName("include");
		List<String> includesList = new ArrayList<String>();
		for (IXMLTextModelItem include : includes) {
			String name = include.getAttributeValue("name");
			includesList.add(name);
		}
		return includesList;
	}

	/**
	 * Collects all 'includeArchiveContents' nested elements under fileSetItem
	 * @param fileSetItem
	 * @return
	 */
	private List<String> getIncludeArchiveContentPatterns(IXMLTextModelItem fileSetItem) {
		IXMLTextModelItem[] includedArchives = fileSetItem.getChildrenByName("includeArchiveContents");
		List<String> includedArchivesList = new ArrayList<String>();
		for (IXMLTextModelItem include : includedArchives) {
			String name = include.getAttributeValue("name");
			includedArchivesList.add(name);
		}
		return includedArchivesList;
	}

	/**
	 * Adds the archives that match the includedArchives patterns to the artifact, 
	 * the content of the archive (with optional prefix) will be added to the artifact.
	 * Returns the entry names that have been added to the artifact.
	 * @param artifact
	 * @param baseDir
	 * @param prefix
	 * @param includedArchives
	 * @param excludedArchives
	 * @param zipItem
	 * @return
	 */
	private List<String> addArchivesToArtifact(GeneratedArtifact artifact, File baseDir, String prefix,
			List<String> includedArchives, List<String> excludedArchives, IXMLTextModelItem zipItem) {
		
		List<String> addedEntries = new ArrayList<String>();
		
		//we don't do anything if there are no patterns for content
		if (includedArchives.size() == 0) { 
			return addedEntries;
		}
		
		CicDirectoryScanner scanner = createDirectoryScanner(baseDir, includedArchives, excludedArchives);
		scanner.scan();
		
		String[] archives = scanner.getIncludedFiles();
		//
		for (String archive : archives) {
			// The archive's contents are added below prefix, and their entry names are kept for
			// the chmod handling.
			addedEntries.addAll(artifact.addArchive(new File(baseDir, archive), prefix));
		}
		validateAllPatternsIncluded(scanner, zipItem);
		return addedEntries;
	}

	/**
	 * Adds the files that match the includedPatterns to the artifact, they will be added below prefix in the zip relative to baseDir. 
	 * Returns the entry names that have been added to the artifact.
	 * @param artifact
	 * @param baseDir
	 * @param prefix
	 * @param includedPatterns
	 * @param excludedPatterns
	 * @param zipItem
	 * @return
	 */
	private List<String> addFilesToArtifact(GeneratedArtifact artifact, File baseDir, String prefix,
			List<String> includedPatterns, List<String> excludedPatterns, IXMLTextModelItem zipItem) {
		List<String> addedEntries = new ArrayList<String>();
		CicDirectoryScanner scanner = createDirectoryScanner(baseDir, includedPatterns, excludedPatterns);
		scanner.scan();
		
		String[] files = scanner.getIncludedFiles();
		for (String file : files) {
			File realFile = new File(scanner.getBasedir(), file);
			String entryName = artifact.addFile(realFile, scanner.getBasedir(), prefix);
			// A null entry name is not recorded, so that file gets no chmod element.
			if (entryName != null) {
				addedEntries.add(entryName);
			}
		}
		validateAllPatternsIncluded(scanner, zipItem);
		return addedEntries;
	}

	/**
	 * Adds one error to the collector listing all include patterns
	 * that are not resolved to any file.
	 * @param scanner
	 * @param zipItem
	 */
	private void validateAllPatternsIncluded(CicDirectoryScanner scanner, IXMLTextModelItem zipItem) {
		// All unresolved include patterns go into one error, separated by ", ".
		String[] missingPatterns = scanner.getUnresolvedIncludes();
		if (missingPatterns.length != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<missingPatterns.length; i++) {
				if (i != 0) {
					buffer.append(","); //$NON-NLS-1$
					buffer.append(" "); //$NON-NLS-1$
				}
				buffer.append(missingPatterns[i]);
			}
			String msg = Messages.bind(Messages.ArtifactHandler_UnresolvedIncludePatterns, buffer.toString());
			addError(msg, zipItem);
		}
	}

	/**
	 * Concatenates the destination of the zip item with the relative entry name to compute the path of that entry
	 * in the final installation folder.
	 * @param zipDestination
	 * @param entry
	 * @return
	 */
	private String getInstallationPath(String zipDestination, String entry) {
		// For example ("opt", "lib/") gives "opt/lib", (null, "a") gives "a", and ("opt", null)
		// gives "opt". Only one trailing '/' is removed.
		StringBuffer buff = new StringBuffer();
		if (zipDestination != null) {
			buff.append(zipDestination);
			buff.append("/"); //$NON-NLS-1$
		}
		if (entry != null) {
			buff.append(entry);
		}
		//strip any ending '/'
		if (buff.length() > 0 && buff.toString().endsWith("/")) { //$NON-NLS-1$
			return buff.substring(0, buff.length() - 1);
		}
		return buff.toString();
	}

	/**
	 * Analyses the entryName to add all parent directory paths to the directories list, 
	 * resolving those relatives paths against zipDestination.
	 * @param directories
	 * @param zipDestination
	 * @param entryName
	 */
	private void addParentDirectoriesToList(List<String> directories, String zipDestination, String entryName) {
		String workingEntryName = entryName;
		//strip any leading '/'
		if (workingEntryName.startsWith("/")) { //$NON-NLS-1$
			workingEntryName = entryName.substring(1);
		}
		String[] relativeLocalPathParts = workingEntryName.split("/"); //$NON-NLS-1$
		StringBuffer relativeLocalPathBuffer = new StringBuffer();
		
		//the last part is the entry name itself, which is not added
		for (int i=0; i<relativeLocalPathParts.length-1; i++) { 
			relativeLocalPathBuffer.append(relativeLocalPathParts[i]);
			String directoryPath = getInstallationPath(zipDestination, relativeLocalPathBuffer.toString());
			// The list is kept free of duplicates in first-seen order. Prefix directories added
			// earlier are not added again.
			if (!directories.contains(directoryPath)) {
				directories.add(directoryPath);
			}
			relativeLocalPathBuffer.append("/"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a brand new perform element for the passed in duringPhases value.
	 * @param duringPhases
	 * @return
	 */
	private IXMLTextModelItem createPerformElement(String duringPhases) {
		IXMLTextModelItem performElement = CicXMLCore.getDefault().createItem("perform");
		performElement.setAttributeValue("duringPhases", duringPhases);
		return performElement;
	}

	/**
	 * Creates a brand new chmod element for the pattern value.
	 * @param perm the permission value to set with this chmod
	 * @param resursive <ul> 
	 *            <li><code>true</code> the permissions will be altered recursively
	 * 			  <li><code>false</code> The permissions will not be altered recursively  
	 * </ul>
	 * @return
	 */
	private IXMLTextModelItem createChmodElement(String perm, String resursive) {
		IXMLTextModelItem chmodElement = CicXMLCore.getDefault().createItem("chmod");
		chmodElement.setAttributeValue("perm", perm);
		chmodElement.setAttributeValue("recursive", resursive);
		return chmodElement;
	}

	/**
	 * Creates a brand new file element with the passed in path
	 * @param path
	 * @return
	 */
	private IXMLTextModelItem createFileElement(String path) {
		IXMLTextModelItem fileElement = CicXMLCore.getDefault().createItem("file");
		fileElement.setElementCDATA(path);
		return fileElement;
	}
}
