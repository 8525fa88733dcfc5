/*
 * Writes each page's output to a print stream and reads answers one line at a time. Each answer is
 * trimmed, and a blank line takes the page's suggested input. The last answer is kept for
 * getString(). End of input is recorded as an error status, which display() and getStatus() return
 * from then on.
 */
package com.ibm.cic.common.core.console.manager;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Console IO on the standard streams. Answers on secure pages are read without echo when a
 * system console is there.
 */
public class ConIOSimple implements IConIO {

	private final BufferedReader m_in;
	private final PrintStream m_out;
	private final boolean m_systemStreams;
	private String m_input = ""; //$NON-NLS-1$
	private IStatus m_status = Status.OK_STATUS;

	/** One reader over the standard input, so that what one console read ahead stays for the next. */
	private static BufferedReader s_systemIn;

	public ConIOSimple() {
		this(System.in, System.out, true);
	}

	public ConIOSimple(InputStream a_in, PrintStream a_out) {
		this(a_in, a_out, false);
	}

	private ConIOSimple(InputStream a_in, PrintStream a_out, boolean a_systemStreams) {
		// Only the first system-stream instance wraps the given input; later system-stream
		// instances reuse that reader.
		if (a_systemStreams && s_systemIn == null)
			s_systemIn = new BufferedReader(new InputStreamReader(a_in));
		m_in = a_systemStreams ? s_systemIn : new BufferedReader(new InputStreamReader(a_in));
		m_out = a_out;
		m_systemStreams = a_systemStreams;
	}

	public IStatus display(IConManager a_manager, OutputFormatter a_content) {
		m_out.print(a_content.toString());
		m_out.flush();
		return getStatus();
	}

	public String readInput(IConManager a_manager, String a_defaultInput) {
		return retrieveInput(a_manager, a_defaultInput);
	}

	protected String retrieveInput(IConManager a_manager, String a_defaultInput) {
		String line = null;
		Console console = System.console();
		boolean secure = a_manager != null && a_manager.getCurrentPage() != null && a_manager.getCurrentPage().isPageSecure();
		// Password reading is used only on the standard streams, because System.console() reads
		// the terminal and not a given stream.
		if (secure && m_systemStreams && console != null) {
			char[] pwd = console.readPassword();
			if (pwd != null) {
				line = new String(pwd);
			}
		} else {
			try {
				line = m_in.readLine();
			} catch (IOException e) {
				// A read failure is treated the same as end of input.
				line = null;
			}
		}
		if (line == null) {
			// the input ended before the session did
			setStatus(Statuses.ERROR.get(Messages.ConIOSimple_InsufficientInputErrorStatus));
			return null;
		}
		line = line.trim();
		// A blank answer takes the default, so an empty line on a page suggesting "N" returns "N".
		// A blank line with no default is returned as an empty string.
		if (line.length() == 0 && a_defaultInput != null) {
			line = a_defaultInput;
		}
		m_input = line;
		return line;
	}

	public String getString() {
		return m_input;
	}

	public IStatus getStatus() {
		return m_status;
	}

	public void setStatus(IStatus a_status) {
		m_status = a_status;
	}
}
