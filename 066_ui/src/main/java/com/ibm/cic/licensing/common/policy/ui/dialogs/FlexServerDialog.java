/*
 * Edits one license server entry kept as a three-element string array of server names, port
 * numbers and a server-type label. The entry is either a single server or a redundant set of
 * three, whose names and ports are comma-joined in the same order. The mode is inferred from a
 * comma in the names and can be switched with radio buttons, which rebuilds the field group and
 * resizes the shell. Every edit calls validateInput, which gates OK and Test Connection; the test
 * sends the current values to the FLEX license checker and shows the result beside an icon. OK
 * copies the fields back into the array that getItemValues returns, and shell position and
 * per-mode size are kept in the plug-in's dialog settings.
 */
package com.ibm.cic.licensing.common.policy.ui.dialogs;

import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.core.LicenseCheckerFactory;
import com.ibm.cic.licensing.common.policy.ui.Activator;
import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FlexServerDialog extends Dialog {

	/**
	 * Section of the plug-in's dialog settings named after this class, looked up again on each
	 * read or write.
	 */
	private IDialogSettings dialogSettings;

	/**
	 * Saved shell location, read in configureShell and applied in create; null when nothing valid
	 * was saved.
	 */
	private Point dialogLocation;

	/**
	 * Saved shell size for the current mode; null keeps the size the dialog computed itself.
	 */
	private Point dialogSize;

	/**
	 * Button id for Test Connection; its work is done by its own selection listener, since
	 * buttonPressed acts only on OK_ID.
	 */
	private final static int TestConnectionId = 2;

	private Button testConnectionBtn;

	/**
	 * Icon and wrapped text that show the last Test Connection result; validateInput clears both.
	 */
	private Label iconLabel;

	private Label msgLabel;

	/**
	 * Created on the first test result that needs it and disposed in close.
	 */
	private Image messageImage;

	private Image warningImage;

	private final ProductInformation pi;

	private final String title;

	/**
	 * Index 0 holds server names, 1 port numbers and 2 the type label; in redundant mode 0 and 1
	 * are comma-joined lists in primary, secondary, tertiary order.
	 */
	private final String[] itemValues;

	private Button singleServer;

	private Button redundantServer;

	private Composite parentComp;

	private Composite serverComp;

	private Text singleServerName;

	private Text singleServerPort;

	private Text primaryServerName;

	private Text primaryPortNumber;

	private Text secondaryServerName;

	private Text secondaryPortNumber;

	private Text tertiaryServerName;

	private Text tertiaryPortNumber;

	/**
	 * True when the entry holds one server; decides which fields are built, validated and stored,
	 * and which settings keys hold the size.
	 */
	private boolean isSingleServer;

	public FlexServerDialog(Shell parentShell, String title,
			String[] initialValues, ProductInformation pi) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.title = title;
		// Always three slots; a null input gives three empty strings and therefore single-server
		// mode.
		itemValues = new String[3];
		if (null != initialValues) {
			for (int i = 0; i < initialValues.length; i++) {
				itemValues[i] = initialValues[i];
			}
		} else {
			Arrays.fill(itemValues, ""); //$NON-NLS-1$
		}

		// A comma in the names means a redundant set: "a,b,c" opens in redundant mode, "a" in
		// single mode.
		isSingleServer = itemValues[0].indexOf(",") == -1; //$NON-NLS-1$

		this.pi = pi;
	}

	protected Control createDialogArea(Composite parent) {

		parentComp = (Composite) super.createDialogArea(parent);

		Font font = parentComp.getFont();

		// Icon and message label
		Composite labelComp = new Composite(parentComp, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		labelComp.setLayout(gridLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Fixed height for the icon and message row, so the row takes its space even before any
		// test result appears.
		gd.heightHint = 55;
		labelComp.setLayoutData(gd);

		iconLabel = new Label(labelComp, SWT.NONE);

		msgLabel = new Label(labelComp, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		msgLabel.setLayoutData(data);
		msgLabel.setFont(parent.getFont());

		// Single server or redundant server radio buttons
		Composite buttonComp = new Composite(parentComp, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		buttonComp.setLayout(layout);
		buttonComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		singleServer = new Button(buttonComp, SWT.RADIO);
		singleServer.setText(Messages.flexServerDlg_singleServerBtn);
		singleServer.setFont(font);
		if (isSingleServer) {
			singleServer.setSelection(true);
		}
		singleServer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons also report deselection, so act only when this button became
				// selected and the mode actually changes.
				if (singleServer.getSelection() && !isSingleServer) {
					// The shell keeps its width and changes height by the change in preferred
					// height: a 500x300 shell whose preferred height goes from 200 to 320 becomes
					// 500x420.
					Point windowSize = FlexServerDialog.this.getShell()
							.getSize();
					Point oldSize = FlexServerDialog.this.getShell()
							.computeSize(-1, -1);
					isSingleServer = true;
					// The new group is filled again from itemValues, so text typed before
					// switching is not carried over.
					serverComp.dispose();
					serverComp = createServerComposite(parentComp);
					serverComp.getParent().layout();
					Point newSize = FlexServerDialog.this.getShell()
							.computeSize(-1, -1);
					FlexServerDialog.this.getShell().setSize(
							new Point(windowSize.x,
									windowSize.y + (newSize.y - oldSize.y)));
					// Revalidate against the new fields, then store the size under the new mode's
					// keys.
					validateInput();
					writeConfiguration();
				}
			}
		});

		redundantServer = new Button(buttonComp, SWT.RADIO);
		redundantServer.setText(Messages.flexServerDlg_redundantServerBtn);
		redundantServer.setFont(font);
		if (!isSingleServer) {
			redundantServer.setSelection(true);
		}
		redundantServer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same steps as the single-server handler, for the switch to the redundant layout.
				if (redundantServer.getSelection() && isSingleServer) {
					Point windowSize = FlexServerDialog.this.getShell()
							.getSize();
					Point oldSize = FlexServerDialog.this.getShell()
							.computeSize(-1, -1);
					isSingleServer = false;
					serverComp.dispose();
					serverComp = createServerComposite(parentComp);
					serverComp.getParent().layout();
					Point newSize = FlexServerDialog.this.getShell()
							.computeSize(-1, -1);
					FlexServerDialog.this.getShell().setSize(
							new Point(windowSize.x,
									windowSize.y + (newSize.y - oldSize.y)));
					validateInput();
					writeConfiguration();
				}
			}
		});

		// Built last so it sits below the message row and radio buttons in the parent's grid.
		serverComp = createServerComposite(parentComp);

		return parentComp;
	}

	/**
	 * Builds the current mode's fields in a new group filled from itemValues; a mode switch must
	 * dispose the previous group first.
	 */
	private Composite createServerComposite(Composite parent) {

		Font font = parent.getFont();

		Group comp = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 450;
		comp.setLayoutData(gd);

		// Missing entries come back as empty strings, so indexes 1 and 2 can be read even when
		// only one name was stored.
		String[] initServerNames = parseInitialValues(itemValues[0]);
		String[] initPortNumbers = parseInitialValues(itemValues[1]);

		if (isSingleServer) {

			Label serverLabel = new Label(comp, SWT.NONE);
			serverLabel.setText(Messages.flexServerNameLabelText);
			serverLabel.setFont(font);

			singleServerName = new Text(comp, SWT.SINGLE | SWT.BORDER);
			singleServerName.setFont(font);
			singleServerName.setText(initServerNames[0]);
			singleServerName.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			// In single mode only the server name is required, so only it triggers validation.
			singleServerName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label portLabel = new Label(comp, SWT.NONE);
			portLabel.setText(Messages.flexServerPortLabelText);

			singleServerPort = new Text(comp, SWT.SINGLE | SWT.BORDER);
			singleServerPort.setFont(font);
			singleServerPort.setText(initPortNumbers[0]);
			singleServerPort.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));

		} else {

			Label explainLabel = new Label(comp, SWT.NONE);
			explainLabel.setFont(font);
			explainLabel.setText(Messages.flexServerDlg_explainText);

			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			explainLabel.setLayoutData(data);

			// Empty label spanning both columns, leaving a blank row between the explanation and
			// the fields.
			Label fillInLabel = new Label(comp, SWT.NONE);
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			fillInLabel.setLayoutData(data);

			Label primaryServerLabel = new Label(comp, SWT.NONE);
			primaryServerLabel.setText(Messages.flexServerDlg_primaryServer);
			primaryServerLabel.setFont(font);

			primaryServerName = new Text(comp, SWT.SINGLE | SWT.BORDER);
			primaryServerName.setFont(font);
			primaryServerName.setText(initServerNames[0]);
			primaryServerName.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			primaryServerName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label primaryPortLabel = new Label(comp, SWT.NONE);
			primaryPortLabel.setText(Messages.flexServerPortLabelText);

			primaryPortNumber = new Text(comp, SWT.SINGLE | SWT.BORDER);
			primaryPortNumber.setFont(font);
			primaryPortNumber.setText(initPortNumbers[0]);
			primaryPortNumber.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			primaryPortNumber.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label secondaryServerLabel = new Label(comp, SWT.NONE);
			secondaryServerLabel.setText(Messages.flexServerDlg_secondaryServer);
			secondaryServerLabel.setFont(font);

			secondaryServerName = new Text(comp, SWT.SINGLE | SWT.BORDER);
			secondaryServerName.setFont(font);
			secondaryServerName.setText(initServerNames[1]);
			secondaryServerName.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			secondaryServerName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label secondaryPortLabel = new Label(comp, SWT.NONE);
			secondaryPortLabel
					.setText(Messages.flexServerDlg_secondaryServerPort);

			secondaryPortNumber = new Text(comp, SWT.SINGLE | SWT.BORDER);
			secondaryPortNumber.setFont(font);
			secondaryPortNumber.setText(initPortNumbers[1]);
			secondaryPortNumber.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			secondaryPortNumber.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label tertiaryServerLabel = new Label(comp, SWT.NONE);
			tertiaryServerLabel.setText(Messages.flexServerDlg_tertiaryServer);
			tertiaryServerLabel.setFont(font);

			tertiaryServerName = new Text(comp, SWT.SINGLE | SWT.BORDER);
			tertiaryServerName.setFont(font);
			tertiaryServerName.setText(initServerNames[2]);
			tertiaryServerName.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			tertiaryServerName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			Label tertiaryPortLabel = new Label(comp, SWT.NONE);
			tertiaryPortLabel.setText(Messages.flexServerDlg_tertiaryServerPort);

			tertiaryPortNumber = new Text(comp, SWT.SINGLE | SWT.BORDER);
			tertiaryPortNumber.setFont(font);
			tertiaryPortNumber.setText(initPortNumbers[2]);
			tertiaryPortNumber.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			tertiaryPortNumber.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

		}

		return comp;
	}

	/**
	 * Splits a comma-separated value into exactly three strings, padding with empty strings and
	 * dropping tokens past the third. StringTokenizer skips empty tokens, so "a,,c" yields "a",
	 * "c" and "".
	 */
	private String[] parseInitialValues(String value) {
		String[] initValues = { "", "", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		StringTokenizer tokenizer = new StringTokenizer(value, ","); //$NON-NLS-1$
		for (int i = 0; i < initValues.length && tokenizer.hasMoreTokens(); i++) {
			initValues[i] = tokenizer.nextToken();
		}

		return initValues;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Created before the superclass adds OK and Cancel, so it comes first in the button bar.
		testConnectionBtn = createButton(parent, TestConnectionId,
				Messages.flexServerTestConnection, false);

		testConnectionBtn.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Names and ports go to the checker in the same comma-joined form that OK stores,
				// untrimmed.
				ILicenseCheckProvider licenseChecker = LicenseCheckerFactory.getLicenseChecker("FLEX"); //$NON-NLS-1$
				String serverName = null;
				String portNum = null;
				if (isSingleServer) {
					serverName = singleServerName.getText();
					portNum = singleServerPort.getText();
				} else {
					serverName = primaryServerName.getText();
					serverName += ","; //$NON-NLS-1$
					serverName += secondaryServerName.getText();
					serverName += ","; //$NON-NLS-1$
					serverName += tertiaryServerName.getText();

					portNum = primaryPortNumber.getText();
					portNum += ","; //$NON-NLS-1$
					portNum += secondaryPortNumber.getText();
					portNum += ","; //$NON-NLS-1$
					portNum += tertiaryPortNumber.getText();
				}
				IStatus licstatus = licenseChecker.testConnection(pi,
						serverName, portNum);

				// INFO severity shows the message icon; any other severity shows the warning icon.
				if (licstatus.getSeverity() == IStatus.INFO) {
					// Each image is created at most once, reused for later tests and disposed in
					// close.
					if (messageImage == null) {
						ImageDescriptor descriptor = Activator
								.getImageDescriptor("icons/obj16/message_obj.gif"); //$NON-NLS-1$
						messageImage = descriptor.createImage();
					}
					iconLabel.setImage(messageImage);
				} else {
					if (warningImage == null) {
						ImageDescriptor descriptor = Activator
								.getImageDescriptor("icons/obj16/warning_obj.gif"); //$NON-NLS-1$
						warningImage = descriptor.createImage();
					}
					iconLabel.setImage(warningImage);
				}

				msgLabel.setText(licstatus.getMessage());
				// Lays out the message row and its parent again so wrapped text of a new length is
				// fitted.
				Composite control = msgLabel.getParent();
				if (control != null) {
					control.layout();
					control = control.getParent();
					if (control != null)
						control.layout();
				}
			}
		});

		// OK must exist before validateInput runs, because it enables that button through
		// getButton.
		super.createButtonsForButtonBar(parent);
		validateInput();
	}

	/**
	 * Single mode needs a non-blank name; redundant mode needs all three names and all three ports
	 * non-blank. The null checks cover fields that were never built.
	 */
	protected boolean isValidInput() {
		if (isSingleServer) {
			if (null == singleServerName
					|| 0 >= singleServerName.getText().trim().length()) {
				return false;
			}
		} else {
			if (null == primaryServerName
					|| 0 >= primaryServerName.getText().trim().length()
					|| null == secondaryServerName
					|| 0 >= secondaryServerName.getText().trim().length()
					|| null == tertiaryServerName
					|| 0 >= tertiaryServerName.getText().trim().length()
					|| null == primaryPortNumber
					|| 0 >= primaryPortNumber.getText().trim().length()
					|| null == secondaryPortNumber
					|| 0 >= secondaryPortNumber.getText().trim().length()
					|| null == tertiaryPortNumber
					|| 0 >= tertiaryPortNumber.getText().trim().length())
				return false;
		}

		return true;
	}

	/**
	 * Clearing the message keeps an earlier test result from staying on screen after the values
	 * change.
	 */
	protected void validateInput() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(isValidInput());
		testConnectionBtn.setEnabled(isValidInput());
		iconLabel.setImage(null);
		msgLabel.setText(""); //$NON-NLS-1$
	}

	/**
	 * Returns the dialog's own array; after OK it holds the edited values, after Cancel the
	 * initial ones.
	 */
	public String[] getItemValues() {
		return itemValues;
	}

	protected void buttonPressed(int buttonId) {
		// Values are copied out only on OK and before the superclass closes the dialog, while the
		// widgets still exist.
		if (buttonId == IDialogConstants.OK_ID) {
			if (isSingleServer) {
				// Single-mode values are trimmed; redundant values are joined as typed.
				itemValues[0] = singleServerName.getText().trim();
				itemValues[1] = singleServerPort.getText().trim();
				itemValues[2] = Messages.flexSingleServer;
			} else {
				itemValues[0] = primaryServerName.getText();
				itemValues[0] += ",";//$NON-NLS-1$
				itemValues[0] += secondaryServerName.getText();
				itemValues[0] += ",";//$NON-NLS-1$
				itemValues[0] += tertiaryServerName.getText();
				itemValues[1] = primaryPortNumber.getText();
				itemValues[1] += ",";//$NON-NLS-1$
				itemValues[1] += secondaryPortNumber.getText();
				itemValues[1] += ",";//$NON-NLS-1$
				itemValues[1] += tertiaryPortNumber.getText();
				itemValues[2] = Messages.flexRedundantServer;
			}
		}
		super.buttonPressed(buttonId);
	}

	public void create() {
		super.create();
		// Runs after super.create has sized the shell, so the saved location and size override the
		// default; configureShell has already read them.
		if (dialogLocation != null) {
			getShell().setLocation(dialogLocation);
		}
		if (dialogSize != null) {
			getShell().setSize(dialogSize);
		}
	}

	/**
	 * Called from within super.create, before create applies the saved geometry, so reading the
	 * settings here has the values ready in time.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
		// read dialog location and size from the dialog settings.
		readConfiguration();
	}

	public boolean close() {
		// Saved before super.close, while the shell's location and size can still be read.
		writeConfiguration();
		if (messageImage != null) {
			messageImage.dispose();
		}
		if (warningImage != null) {
			warningImage.dispose();
		}
		return super.close();
	}

	/**
	 * Returns null until writeConfiguration has created the section.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		dialogSettings = settings.getSection(getClass().getName());
		return dialogSettings;
	}

	/**
	 * Reads the location and the size stored for the current mode.
	 */
	private void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		if (s == null)
			return;
		try {
			int x = s.getInt("x"); //$NON-NLS-1$
			int y = s.getInt("y"); //$NON-NLS-1$
			dialogLocation = new Point(x, y);
			if (isSingleServer) {
				x = s.getInt("width"); //$NON-NLS-1$
				y = s.getInt("height");//$NON-NLS-1$
			} else {
				x = s.getInt("width_redundant"); //$NON-NLS-1$
				y = s.getInt("height_redundant");//$NON-NLS-1$
			}
			dialogSize = new Point(x, y);
		} catch (NumberFormatException e) {
			dialogLocation = null;
			dialogSize = null;
		}
	}

	/**
	 * Creates the settings section on first use, then stores location and current size under keys
	 * for the active mode, so single and redundant layouts each keep their own size.
	 */
	private void writeConfiguration() {
		IDialogSettings savedSettings = getDialogSettings();
		if (savedSettings == null) {
			IDialogSettings rootSettings = Activator.getDefault()
					.getDialogSettings();
			savedSettings = rootSettings.addNewSection(getClass().getName());
		}
		Point location = getShell().getLocation();
		savedSettings.put("x", location.x); //$NON-NLS-1$
		savedSettings.put("y", location.y); //$NON-NLS-1$
		Point size = getShell().getSize();

		if (isSingleServer) {
			savedSettings.put("width", size.x); //$NON-NLS-1$
			savedSettings.put("height", size.y); //$NON-NLS-1$
		} else {
			savedSettings.put("width_redundant", size.x); //$NON-NLS-1$
			savedSettings.put("height_redundant", size.y); //$NON-NLS-1$
		}
		dialogSettings = savedSettings;
	}

}
