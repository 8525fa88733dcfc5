package ant;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Test helper: an Ant task (defined from the test classes, run by AntRunner in the laid-out
 * runtime) that loads a p2 metadata repository with the running p2's repository manager (through
 * the p2 model) and prints its units.
 */
public class P2ReadBack extends Task {

	private File repository;

	public void setRepository(File repository) {
		this.repository = repository;
	}

	public void execute() {
		IP2Session session = CicP2Model.getDefault().getP2Session();
		try {
			TreeSet<String> units = new TreeSet<String>();
			for (IP2InstallUnit u : session.openExistingMetadataSource(repository.toURI(), null).getAllUnits())
				units.add(u.getId() + "_" + u.getVersionStr());
			log("units: " + units);
		} catch (Exception e) {
			throw new BuildException(e);
		} finally {
			session.dispose();
		}
	}
}
