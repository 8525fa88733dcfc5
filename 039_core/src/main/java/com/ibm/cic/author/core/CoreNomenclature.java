package com.ibm.cic.author.core;

import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Names used by the authoring tools: wildcards, qualifiers, and the names of artifact files
 * (<id>_<version>.<ext>) and folders (plugins, features, native).
 */
public class CoreNomenclature {

	/** The version that stands for any version. */
	public static final Version WILDCARD_VERSION = new Version(0, 0, 0);

	/** The tolerance that stands for any version. */
	public static final VersionRange WILDCARD_VERSION_RANGE = new VersionRange("[0.0.0,0.0.0]"); //$NON-NLS-1$

	private static final String[] PROTOCOLS = {"http:", "https:", "ftp:"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] ARTIFACT_EXTS = {".jar", ".zip"}; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] NAME_EXTS = {".jar", ".zip", ".offering", ".assembly", ".su", ".fix"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	private static final String[] ARTIFACT_FOLDERS = {"plugins", "features", "native", "files"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String PLUGIN = "plugin"; //$NON-NLS-1$
	private static final String FEATURE = "feature"; //$NON-NLS-1$
	private static final String NATIVE = "native"; //$NON-NLS-1$

	/** Whether the location is a URL that is downloaded (http, https, ftp). */
	public static boolean isSupportedProtocol(String location) {
		if (location == null)
			return false;
		String l = location.toLowerCase();
		for (int i = 0; i < PROTOCOLS.length; i++)
			if (l.startsWith(PROTOCOLS[i]))
				return true;
		return false;
	}

	/** A build qualifier from the current time: v<yyyyMMdd>_<HHmm>. */
	public static String generateQualifier() {
		return new SimpleDateFormat("'v'yyyyMMdd'_'HHmm").format(new Date()); //$NON-NLS-1$
	}

	/** The range, or null when the text is null or no range. */
	public static VersionRange safeToRange(String range) {
		if (range == null)
			return null;
		try {
			return new VersionRange(range);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The version, or null when the text is null or no version. */
	public static Version safeToVersion(String version) {
		if (version == null)
			return null;
		try {
			return new Version(version);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Whether the file name is that of an artifact archive (.jar, .zip). */
	public static boolean isArtifact(String fileName) {
		return endsWithOne(fileName, ARTIFACT_EXTS);
	}

	/** Whether the file may be an artifact: an archive, or a file in an artifact folder. */
	public static boolean isPotentialArtifact(File file) {
		if (isArtifact(file.getName()))
			return true;
		File parent = file.getParentFile();
		if (parent == null)
			return false;
		for (int i = 0; i < ARTIFACT_FOLDERS.length; i++)
			if (ARTIFACT_FOLDERS[i].equals(parent.getName()))
				return true;
		return false;
	}

	private static boolean endsWithOne(String name, String[] exts) {
		if (name == null)
			return false;
		for (int i = 0; i < exts.length; i++)
			if (name.endsWith(exts[i]))
				return true;
		return false;
	}

	/** The name without its extension (one of the known ones). */
	private static String stripExt(String fileName) {
		for (int i = 0; i < NAME_EXTS.length; i++)
			if (fileName.endsWith(NAME_EXTS[i]))
				return fileName.substring(0, fileName.length() - NAME_EXTS[i].length());
		return fileName;
	}

	/** The id of <id>_<version>.<ext>; the whole name without extension when it has no version. */
	public static String getIdFromArtifactName(String fileName) {
		String name = stripExt(fileName);
		int us = versionSeparator(name);
		if (us > 0 && safeToVersion(name.substring(us + 1)) != null)
			return name.substring(0, us);
		return name;
	}

	/** The version text of <id>_<version>.<ext>; null when it has none. */
	public static String getVersionFromArtifactName(String fileName) {
		String name = stripExt(fileName);
		int us = versionSeparator(name);
		if (us > 0 && safeToVersion(name.substring(us + 1)) != null)
			return name.substring(us + 1);
		return null;
	}

	/** The first '_' after which the rest of the name is a version; -1 when there is none. */
	private static int versionSeparator(String name) {
		int us = name.indexOf('_', 1);
		while (us > 0 && safeToVersion(name.substring(us + 1)) == null)
			us = name.indexOf('_', us + 1);
		return us;
	}

	/** The file name of the artifact of the key (artifact:/<type>/<id>/<version>): a zip for natives, else a jar. */
	public static String makeArtifactFileName(String key) {
		MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
		if (info == null)
			return key;
		StringBuffer buf = new StringBuffer(String.valueOf(info.getIdentity()));
		if (info.getVersion() != null)
			buf.append('_').append(info.getVersion());
		buf.append(NATIVE.equals(info.getQualns()) ? ".zip" : ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
		return buf.toString();
	}

	/**
	 * The repository folder of the artifact of the key: plugins, features or native; none (empty) for a repository's
	 * own key, which is already the artifact's path in the repository, as makeArtifactFileName gives it.
	 */
	public static String getArtifactFolderName(String key) {
		MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey(key);
		if (info == null)
			return ""; //$NON-NLS-1$
		if (PLUGIN.equals(info.getQualns()))
			return "plugins"; //$NON-NLS-1$
		if (FEATURE.equals(info.getQualns()))
			return "features"; //$NON-NLS-1$
		if (NATIVE.equals(info.getQualns()))
			return NATIVE;
		return info.getQualns();
	}

	public static String createNativeArtifactName(String id, Version version) {
		return new StringBuffer(id).append('_').append(version).append(".zip").toString(); //$NON-NLS-1$
	}

	/** The agent tolerance of an offering made for the IM version: that version up to 999 (the range the agent assumes when none is given). */
	public static String toAgentTolerance(Version imVersion) {
		return new StringBuffer("[").append(new Version(imVersion.getMajor(), imVersion.getMinor(), imVersion.getMicro())).append(",999.0)").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The IM version a tolerance minimum written by toAgentTolerance stands for. */
	public static Version decodeAgentTolerance(Version coded) {
		return new Version(coded.getMajor(), coded.getMinor(), coded.getMicro());
	}
}
