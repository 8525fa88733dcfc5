/*
 * Builds a workbench preference page where the user can allow nonsecure SSL connections, either
 * permanently or for the current session only, and applies that choice to the download layer.
 * createContents lays out a bold note and an SSL group with explanatory labels, a check box and
 * two radio buttons. It then calls loadValues, which fills the controls from two sources: the
 * SSL_NONSECURE_MODE boolean in the ROS author UI preference store (the permanent scope) and the
 * NonsecureConnectionSessionState singleton (the session scope). performOk writes the choice back
 * so that at most one of the two sources is true. Both performOk and performDefaults then drop
 * existing connections, reset the prompter and tear down the cached model.
 */
package com.ibm.cic.author.ros.ui.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.INonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionManager;
import com.ibm.cic.common.downloads.NonsecureConnectionPrompter;
import com.ibm.cic.common.downloads.NonsecureConnectionSessionState;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class creates the preferences page for the SSL option
 */
public class SSLPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Check box for nonsecure mode; its selection decides whether the two scope radio buttons are
     * enabled and whether performOk turns any mode on.
     */
    private Button useNonsecureMode;
    /**
     * Scope radio buttons; as SWT.RADIO siblings in the same group, selecting one clears the
     * other, and performOk reads only sessionOnly to pick the scope.
     */
    private Button permanent;
    private Button sessionOnly;

    /**
     * Creates the page backed by the ROS author UI preference store.
     */
    public SSLPreferencePage() {
        // The store must be set before createContents, because loadValues and performOk read the
        // SSL_NONSECURE_MODE key through getPreferenceStore().
        setPreferenceStore(ROSAuthorUI.getDefault().getPreferenceStore());
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {

        // Measures the parent's font so dialog-unit conversions on this page have metrics to work
        // from.
        initializeDialogUnits(parent);

        Font font = parent.getFont();

        Composite rootComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 10;
        rootComposite.setLayout(layout);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));

        // A bold title with a wrapped message sits above the SSL group.
        createNoteComposite(font, rootComposite, Messages.PreferencePage_Internet_Note,
                Messages.PreferencePage_Internet_NoteMsg);

        // SSL group
        Group sslGroup = new Group(rootComposite, SWT.NONE);
        layout = new GridLayout();
        layout.verticalSpacing = 8;
        sslGroup.setLayout(layout);
        sslGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sslGroup.setText(Messages.PreferencePage_Internet_SSLGroup);

        // SSL
        Label sslLabel = new Label(sslGroup, SWT.WRAP);
        sslLabel.setFont(font);
        sslLabel.setText(Messages.PreferencePage_Internet_SSLLabel);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // The width hint gives the wrapping label a preferred width of 220 pixels, so it wraps
        // instead of widening the page.
        data.widthHint = 220;
        sslLabel.setLayoutData(data);

        // nonsecure mode note
        Label sessionNoteLabel = new Label(sslGroup, SWT.WRAP);
        sessionNoteLabel.setFont(font);
        sessionNoteLabel.setText(Messages.PreferencePage_Internet_SessionNote);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 220;
        sessionNoteLabel.setLayoutData(data);

        // Use nonsecure mode button
        useNonsecureMode = new Button(sslGroup, SWT.CHECK);
        useNonsecureMode.setFont(font);
        useNonsecureMode.setText(Messages.PreferencePage_Internet_NonsecureModeButton);
        // Toggling the check box enables or disables both radio buttons but leaves their selection
        // alone, so the last chosen scope comes back when the box is ticked again.
        useNonsecureMode.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                if (useNonsecureMode.getSelection()) {
                    permanent.setEnabled(true);
                    sessionOnly.setEnabled(true);
                } else {
                    permanent.setEnabled(false);
                    sessionOnly.setEnabled(false);
                }
            }
        });

        // permanent
        permanent = new Button(sslGroup, SWT.RADIO);
        permanent.setFont(font);
        permanent.setText(Messages.PreferencePage_Internet_Permanent);
        data = new GridData();
        // Indents the radio button 20 pixels so it reads as a sub-option of the check box.
        data.horizontalIndent = 20;
        permanent.setLayoutData(data);
        // Starts disabled; loadValues, called at the end of createContents, sets the real enabled
        // state.
        permanent.setEnabled(false);

        // session only
        sessionOnly = new Button(sslGroup, SWT.RADIO);
        sessionOnly.setFont(font);
        sessionOnly.setText(Messages.PreferencePage_Internet_SessionOnly);
        data = new GridData();
        data.horizontalIndent = 20;
        sessionOnly.setLayoutData(data);
        sessionOnly.setEnabled(false);

        // Must run after all three buttons exist, since it sets each of them.
        loadValues();

        return rootComposite;
    }

    /**
     * Create a composite that has a note message in bold and a longer message.
     * 
     * @param font
     * @param composite
     * @param title
     * @param message
     * @return the composite
     */
    protected Composite createNoteComposite(Font font, Composite composite, String title,
            String message) {
        Composite messageComposite = new Composite(composite, SWT.NONE);
        GridLayout messageLayout = new GridLayout();
        // Two columns place the bold title beside the message on one row.
        messageLayout.numColumns = 2;
        messageLayout.marginWidth = 0;
        messageLayout.marginHeight = 0;
        messageComposite.setLayout(messageLayout);
        messageComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        messageComposite.setFont(font);

        // Get the font from the FontRegistry
        final Label noteLabel = new Label(messageComposite, SWT.BEGINNING);
        noteLabel.setText(title);
        // The title uses the bold form of the default JFace font rather than the page font.
        noteLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        // While the label lives, a change to the banner font in the registry switches the title to
        // the banner font.
        final IPropertyChangeListener fontListener = new IPropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                if (JFaceResources.BANNER_FONT.equals(event.getProperty())) {
                    noteLabel.setFont(JFaceResources.getFont(JFaceResources.BANNER_FONT));
                }
            }
        };
        JFaceResources.getFontRegistry().addListener(fontListener);
        // Removing the listener when the label is disposed stops the global font registry from
        // calling back into a disposed label after the page closes.
        noteLabel.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent event) {
                JFaceResources.getFontRegistry().removeListener(fontListener);
            }
        });

        Label messageLabel = new Label(messageComposite, SWT.WRAP);
        messageLabel.setText(message);
        messageLabel.setFont(font);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 180;
        messageLabel.setLayoutData(data);

        return messageComposite;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * Maps stored state onto the controls, and the permanent preference wins. If
     * SSL_NONSECURE_MODE is true, permanent is selected whatever the session flag says. Otherwise,
     * if the session singleton reports nonsecure mode, session only is selected. Otherwise the
     * check box is cleared and both radios are disabled.
     */
    private void loadValues() {
        IPreferenceStore pStore = getPreferenceStore();

        boolean nonsecureMode = pStore.getBoolean(ICicPreferenceConstants.SSL_NONSECURE_MODE.key());
        if (nonsecureMode) { // means permanent
            useNonsecureMode.setSelection(true);
            permanent.setEnabled(true);
            permanent.setSelection(true);
            sessionOnly.setEnabled(true);
            sessionOnly.setSelection(false);
        } else if (NonsecureConnectionSessionState.INSTANCE.isNonsecureMode()) { // means session
            // only
            useNonsecureMode.setSelection(true);
            permanent.setEnabled(true);
            permanent.setSelection(false);
            sessionOnly.setEnabled(true);
            sessionOnly.setSelection(true);
        } else {
            useNonsecureMode.setSelection(false);
            permanent.setEnabled(false);
            permanent.setSelection(false);
            sessionOnly.setEnabled(false);
            // Session only is preselected even while disabled, so ticking the check box later
            // starts from the session scope.
            sessionOnly.setSelection(true);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    public boolean performOk() {
        // Both scopes are written on every path, so the session flag and the stored preference are
        // never both true; for example, ticked with session only gives session true and preference
        // false.
        if (useNonsecureMode.getSelection()) {
            if (sessionOnly.getSelection()) // means session only scoped
            {
                // change session scoped to true
                // change permanent scoped to false
                NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(true);
                getPreferenceStore().setValue(
                        ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), false);
            } else { // means permanent scoped
                // change session scoped to false
                // change permanent scoped to true
                NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
                getPreferenceStore().setValue(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(),
                        true);
            }
        } else {
            // With the check box cleared, both scopes are turned off.
            NonsecureConnectionSessionState.INSTANCE.setNonsecureMode(false);
            getPreferenceStore().setValue(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), false);
        }

        // Runs after both values are written, whatever the choice, so nothing set up under the old
        // mode is kept.
        dropConnectionsAndInvalidateModel();

        // Returning true lets the preference dialog close.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // Only the controls change here; neither the preference store nor the session flag is
        // written until performOk.
        boolean permanentNonsecureMode = getPreferenceStore().getDefaultBoolean(
                ICicPreferenceConstants.SSL_NONSECURE_MODE.key());
        // When the default is true, the controls show the check box ticked with session only
        // selected, not permanent.
        if (permanentNonsecureMode) {
            useNonsecureMode.setSelection(true);
            permanent.setEnabled(true);
            permanent.setSelection(false);
            sessionOnly.setEnabled(true);
            sessionOnly.setSelection(true);
        } else {
            useNonsecureMode.setSelection(false);
            permanent.setEnabled(false);
            permanent.setSelection(false);
            sessionOnly.setEnabled(false);
            sessionOnly.setSelection(true);
        }

        // Connections and the model are dropped right away, before the user presses OK.
        dropConnectionsAndInvalidateModel();

        super.performDefaults();
    }

    /**
     * Shared by performOk and performDefaults: drops open connections through the manager
     * singleton, clears and then restores the current prompter, and asks the plugin to tear down
     * its model.
     */
    private void dropConnectionsAndInvalidateModel() {
        // drop all existing connections
        NonsecureConnectionManager.INSTANCE.dropConnections();

        // reset the prompter and tear down the cached model
        INonsecureConnectionPrompter previousPrompter =
                NonsecureConnectionPrompter.INSTANCE.getPrompter();
        // Setting null and then the saved prompter leaves the same prompter installed while still
        // passing it back through setPrompter.
        NonsecureConnectionPrompter.INSTANCE.setPrompter(null);
        NonsecureConnectionPrompter.INSTANCE.setPrompter(previousPrompter);

        ROSAuthorUI.getDefault().tearDownModel();
    }
}
