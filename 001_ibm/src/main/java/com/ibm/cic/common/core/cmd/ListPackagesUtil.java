package com.ibm.cic.common.core.cmd;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Listing of packages by command line tools: one line per package, <code>id_version</code>,
 * offerings first, then fixes, each sorted. -long adds the name and the displayable version
 * (and, for installed offerings, the rollback versions); -features adds the features of
 * offerings.
 */
public class ListPackagesUtil {

	/**
	 * Writes package lines to output.
	 */
	public static class PackagesLister {
		protected final ACmdLine cmdLine;
		protected final OutputFormatter output;

		public PackagesLister(ACmdLine cmdLine, OutputFormatter output) {
			this.cmdLine = cmdLine;
			this.output = output;
		}

		/**
		 * Appends the features of offering to the line.
		 */
		protected void outputFeatures(IOffering offering) {
		}

		/**
		 * Appends the versions offering can be rolled back to.
		 */
		protected void outputRollbackVersions(IOffering offering) {
		}

		public void list(Collection offerings, Collection fixes) {
			boolean isLong = cmdLine.containsCommand("-long"); //$NON-NLS-1$
			boolean features = cmdLine.containsCommand("-features"); //$NON-NLS-1$
			List packages = new ArrayList(sort(offerings));
			packages.addAll(sort(fixes));
			for (int i = 0; i < packages.size(); i++) {
				IOfferingOrFix pkg = (IOfferingOrFix) packages.get(i);
				output.appendNT(new String[] { pkg.getIdentity().getId(), "_", pkg.getVersion().toString() }); //$NON-NLS-1$
				if (isLong)
					output.appendNT(new String[] { " : ", pkg.getName(), " : ", OfferingUtil.getDisplayableVersion(pkg) }); //$NON-NLS-1$ //$NON-NLS-2$
				if (pkg instanceof IOffering) {
					if (features)
						outputFeatures((IOffering) pkg);
					if (isLong)
						outputRollbackVersions((IOffering) pkg);
				}
				output.nl();
			}
		}
	}

	private static Collection sort(Collection packages) {
		Collection result = new TreeSet(Comparators.CONTENT_COMPARATOR);
		result.addAll(packages);
		return result;
	}

	/**
	 * Lists the offerings and fixes installed at installLocation. When the service repositories
	 * are to be used, those of the offerings are opened first; failing to open them is reported
	 * in the listing as a warning.
	 */
	public static IStatus listPackagesCheckUseServiceRepositories(PackagesLister lister, String installLocation, List offerings, List fixes, IProgressMonitor monitor) {
		if (CmdRepositoryUtils.useServiceRepositoryCmd(lister.cmdLine) && !offerings.isEmpty()) {
			IStatus status = SilentRepositoryUtils.openServiceRepositories(true, RepositoryGroup.getDefault(),
					(IOffering[]) offerings.toArray(new IOffering[offerings.size()]), monitor);
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			CmdUtils.reportNotOKResult(status, writer, writer);
			lister.output.appendNT(new String[] { text.toString() });
		}
		lister.list(offerings, fixes);
		return Status.OK_STATUS;
	}

	/**
	 * Lists the offerings of the repositories of the command line.
	 */
	public static abstract class ListAvailableCmdOp extends ANetworkCmdOp {
		public ListAvailableCmdOp(ACmdLine cmdLine) {
			super(cmdLine);
		}

		protected boolean isQuery() {
			return true;
		}

		protected IStatus execute(IRepositoryGroup group, IProgressMonitor monitor) {
			OutputFormatter output = new OutputFormatter();
			new PackagesLister(cmdLine, output).list(group.getAllOfferings(monitor), new ArrayList());
			System.out.print(output.toString());
			return Status.OK_STATUS;
		}
	}

	/**
	 * Lists the fixes of the repositories of the command line.
	 */
	public static abstract class ListAvailableFixesCmdOp extends ANetworkCmdOp {
		public ListAvailableFixesCmdOp(ACmdLine cmdLine) {
			super(cmdLine);
		}

		protected boolean isQuery() {
			return true;
		}

		protected IStatus execute(IRepositoryGroup group, IProgressMonitor monitor) {
			OutputFormatter output = new OutputFormatter();
			new PackagesLister(cmdLine, output).list(new ArrayList(), group.getAllFixes(monitor));
			System.out.print(output.toString());
			return Status.OK_STATUS;
		}
	}
}
