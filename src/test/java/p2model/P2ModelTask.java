/*
 * An Ant task whose setters receive the build file's attributes before execute opens the
 * repository through a p2 session. It then logs unit types, requirement resolution, fragments and
 * the build closure as lines that P2ModelIT searches for. When out is set, the closure is also
 * written out as a new metadata and artifact repository.
 */
package p2model;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2Closure;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;
import com.ibm.cic.p2.model.IP2Session;
import com.ibm.cic.p2.model.P2ClosureFactory;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IStatus;

/**
 * Test helper: an Ant task (defined from the test classes, run by AntRunner in the laid-out
 * runtime) that opens a p2 repository through the p2 model and prints what the model makes of it.
 */
public class P2ModelTask extends Task {

	private File repository;
	private String root;
	private boolean full;
	private File out;

	public void setOut(File out) {
		this.out = out;
	}

	public void setRepository(File repository) {
		this.repository = repository;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	/**
	 * Sorting into a TreeSet makes the printed list independent of the order the model returns
	 * units in.
	 */
	private static String names(IP2InstallUnit[] units) {
		TreeSet<String> set = new TreeSet<String>();
		for (IP2InstallUnit u : units)
			set.add(u.getId() + "_" + u.getVersionStr());
		return set.toString();
	}

	public void execute() {
		IP2Session session = CicP2Model.getDefault().getP2Session();
		try {
			IP2MetadataSource source = session.openExistingMetadataSource(repository.toURI(), null);
			TreeSet<String> types = new TreeSet<String>();
			for (IP2InstallUnit u : source.getAllUnits())
				types.add(u.getId() + "=" + u.getType());
			log("types: " + types);
			// Takes the first unit found for root; an empty result throws, and execute turns that
			// into a BuildException.
			IP2InstallUnit top = source.findIU(root)[0];
			log("resolve severity: " + top.resolveRequirements(new IP2MetadataSource[] { source }, null).getSeverity());
			for (IP2Require req : top.getRequires()) {
				// Null means no unit meets the requirement, printed as none.
				IP2InstallUnit[] resolved = top.getResolvedUnits(req);
				log("requires " + req.getName() + " " + req.getRangeStr() + " optional=" + req.isOptional() + ": "
						+ (resolved == null ? "none" : names(resolved)));
			}
			for (IP2InstallUnit fragment : source.findFragmentsOf(source.findIU("b")[0]))
				log("fragment " + fragment.getId() + " nl=" + fragment.isNLFragment());
			// When full is true, a missing requirement gives severity 4 and no results; when
			// false, severity 2 and the units that were found.
			IP2Closure closure = new P2ClosureFactory().createBuildClosure(new IP2MetadataSource[] { source }, full);
			IStatus status = closure.compute(new IP2InstallUnit[] { top }, null);
			log("closure severity: " + status.getSeverity());
			if (closure.getResults() != null) {
				log("closure: " + names(closure.getResults().getUnits()));
				TreeSet<String> arts = new TreeSet<String>();
				for (IP2ArtifactKey key : closure.getResults().getArtifacts())
					arts.add(key.getClassifier() + "/" + key.getId() + "_" + key.getVersionStr());
				log("artifacts: " + arts);
				// The slice is only written when out was given.
				if (out != null) {
					IP2MetadataSource sliced = session.createP2Repository(out, "slice");
					sliced.addInstallUnits(closure.getResults().getUnits());
					IP2ArtifactSource outArts = session.createArtifactRepository(out.toURI(), "slice", false);
					IP2ArtifactSource from = session.openExistingArtifactSource(repository.toURI(), null);
					IStatus mirrored = session.createArtifactMirror(from, outArts, false).mirror(closure.getResults().getArtifacts(), null);
					log("mirror severity: " + mirrored.getSeverity() + " " + mirrored);
					// Reopens the written repository, so the logged units are the ones actually
					// stored.
					log("sliced: " + names(session.openExistingMetadataSource(out.toURI(), null).getAllUnits()));
				}
			}
		} catch (Exception e) {
			// Wrapping the exception fails the Ant build, so the process ends with a non-zero exit
			// code.
			throw new BuildException(e);
		} finally {
			// Disposes of the session on every path, including failures.
			session.dispose();
		}
	}
}
