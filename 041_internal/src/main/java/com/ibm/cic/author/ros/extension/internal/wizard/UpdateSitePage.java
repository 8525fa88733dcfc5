/*
 * Provides a wizard page where the user picks the update site that ExtensionWizardModel will use,
 * either a remote HTTP site or a local site.xml file. Edits and radio changes run validate(),
 * which marks the page complete or incomplete, sets messages, and for a local file loads the site
 * and stores it in the model. For a remote site, doConnect loads the site inside a progress
 * dialog, requires at least one feature, and then stores the site and records the URL in the
 * model's history. The needConnectRemoteSite flag connects the steps: any edit to the URL sets it,
 * a successful connect clears it, and getNextPage connects first when the flag is still set.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.ui.CicUtilities;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.SiteManager;

public class UpdateSitePage extends AbstractCicWizardPage {
	private static final String UNABLE_TO_CONNECT_TO_SITE = Messages.UpdateSitePage_err_connect;
	/**
	 * Only a file with exactly this name passes local validation, and the browse dialog filters on
	 * it.
	 */
	private static final String SITE_XML = "site.xml"; 	//$NON-NLS-1$
	private Button remoteBtn;
	private Button localButton;
	private Combo remoteSiteCombo;
	private Button testConnectionBtn;
	private Text localPathText;
	private Button browseButton;
	private ExtensionWizardModel fModel;
	
	/**
	 * True while the remote URL has not been connected since it last changed. It starts true so
	 * the first Next always connects.
	 */
	private boolean needConnectRemoteSite = true ;
	public UpdateSitePage(FormToolkit toolkit, ExtensionWizardModel model){
		super(Messages.UpdateSitePage_title, toolkit, Messages.UpdateSitePage_title, Messages.UpdateSitePage_desc);
		fModel = model;
	}
	
	
	@Override
	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 20;
		main.setLayout(layout);
		remoteBtn = getToolkit().createButton(main, Messages.UpdateSitePage_label_http, SWT.RADIO);
		// Remote is the default mode, so the local widgets start disabled to match.
		remoteBtn.setSelection(true);
		remoteBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}			
		});
		remoteBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Group rGroup = new Group(main, SWT.NONE);
		rGroup.setLayout(new GridLayout(2, false));
		rGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		getToolkit().adapt(rGroup);
		
		
		remoteSiteCombo = new Combo(rGroup, SWT.DROP_DOWN | SWT.BORDER);
		remoteSiteCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		remoteSiteCombo.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				// Any edit to the URL invalidates an earlier successful connect, so Next will
				// connect again.
				needConnectRemoteSite = true;
				validate();				
			}});
		getToolkit().adapt(remoteSiteCombo);
		

		testConnectionBtn = getToolkit().createButton(rGroup, Messages.UpdateSitePage_button_connect, SWT.PUSH);
		// Enabled only after validate() accepts a well-formed HTTP URL.
		testConnectionBtn.setEnabled(false);
		testConnectionBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		testConnectionBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				String remoteUpdateSite = remoteSiteCombo.getText();
				// Connecting here clears needConnectRemoteSite on success, so a later Next moves
				// on without a second connect.
				IStatus  status = doConnect(remoteUpdateSite);
				
				if(status.isOK()){
					setErrorMessage(null);
					setPageComplete(true);
				}else{
					setErrorMessage(status.getMessage());
					setPageComplete(false);
				}
			}
		});

		//localSiteBtn stuff
		localButton = getToolkit().createButton(main, Messages.UpdateSitePage_label_local, SWT.RADIO);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.verticalIndent = 20;
		localButton.setLayoutData(gridData);
		localButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}			
		});
		
		Group lGroup = new Group(main, SWT.NONE);
		lGroup.setLayout(new GridLayout(2, false));
		lGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		getToolkit().adapt(lGroup);
		
		
		localPathText = getToolkit().createText(lGroup, "", SWT.BORDER | SWT.DROP_DOWN); //$NON-NLS-1$
		localPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		localPathText.setEnabled(false);
		localPathText.addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	
		
		browseButton = getToolkit().createButton(lGroup, Messages.browseButtonLabel, SWT.PUSH);
		browseButton.setEnabled(false);
		browseButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		browseButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});
		
		// The drop-down is filled with URLs that earlier successful connects added to the model's
		// history.
		remoteSiteCombo.setItems(fModel.getHistroyUpdateSites());
		// The page starts incomplete until validate() or a successful connect accepts a site.
		setPageComplete(false);
		setControl(main);
	}

	/**
	 * Loads the remote site and returns OK only if it has at least one feature reference. On
	 * success the model holds the site and the URL is added to history; on any error status the
	 * model's site is cleared. Trace: a reachable site with zero features gives errNoFeatures, the
	 * model is set to null and the flag stays true.
	 */
	private IStatus doConnect(final String updateSite) {
		// A one-element array lets the anonymous runnable store its result in a local variable
		// that is effectively final.
		final IStatus [] returnResult = {Status.OK_STATUS};
		try{
			ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(getShell());
			// With fork false the runnable runs in the UI thread, so it can safely touch the model
			// and widgets, and with cancelable true the user can cancel from the dialog.
			progressDlg.run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.UpdateSitePage_ConnectUpdateSiteTskName, 1);
					try {
			
							ISite site = SiteManager.getSite(new URL(updateSite), monitor);
							if(site != null){
								ISiteFeatureReference[] features = null;
								features = site.getFeatureReferences();
								// A site without features counts as a failure, because nothing
								// could be taken from it.
								if(features != null && features.length > 0){
									fModel.setUpdateSite(site);
									fModel.addHistroyUpdateSite(updateSite);
								}else{
									returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", Messages.UpdateSitePage_errNoFeatures); //$NON-NLS-1$
								}
								
							} else {
								returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", UNABLE_TO_CONNECT_TO_SITE); //$NON-NLS-1$
							}
					} catch (MalformedURLException e1) {
						ExceptionUtil.debugLogToReview(e1);
					} catch (CoreException e2) {
						ExceptionUtil.debugLogToReview(e2);
						returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", UNABLE_TO_CONNECT_TO_SITE); //$NON-NLS-1$
					} finally {
						monitor.done();
					}
				}
			});
			
		} catch (InvocationTargetException e) {	
			e.printStackTrace();
			returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", UNABLE_TO_CONNECT_TO_SITE); //$NON-NLS-1$
		} catch (InterruptedException e1) {
			returnResult[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", UNABLE_TO_CONNECT_TO_SITE); //$NON-NLS-1$
		}
		
		// On failure, clearing the model means no stale site from an earlier connect reaches later
		// pages.
		if(!returnResult[0].isOK()){
			this.fModel.setUpdateSite(null);
		}else{
			needConnectRemoteSite = false;
		}
		return returnResult[0];
		
	}
	/**
	 * Fills the path field from the user's choice. The field's modify listener then runs
	 * validate(), so the choice is loaded straight away; a cancelled dialog returns null and
	 * changes nothing.
	 */
	private void doBrowse(){
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setFilterNames(new String[]{SITE_XML});
		dlg.setFilterExtensions(new String[]{SITE_XML});
		dlg.setText(Messages.UpdateSitePage_label_select_site);
		String path = dlg.open();
		if(path != null){
			localPathText.setText(path);
		}
	}
	
	/**
	 * Keeps each radio's widgets enabled only while that radio is selected, then revalidates for
	 * the new mode.
	 */
	private void updateEnablement(){
		localPathText.setEnabled(localButton.getSelection());
		browseButton.setEnabled(localButton.getSelection());
		remoteSiteCombo.setEnabled(remoteBtn.getSelection());
		testConnectionBtn.setEnabled(remoteBtn.getSelection());
		validate();
	}

	@Override
	protected void setFocus() {
	}
	@Override
	public boolean canFlipToNextPage() {		
		return isPageComplete();
	}
	
	@Override
	public IWizardPage getNextPage() {
		// A remote URL that has not been connected since its last edit is connected now; on
		// failure the wizard stays on this page, which shows the error.
		if(remoteBtn.getSelection() && needConnectRemoteSite){
			IStatus status = doConnect(remoteSiteCombo.getText());
			if(status.isOK()){
				
				setErrorMessage(null);
				setPageComplete(true);
				return super.getNextPage();
			}else{
				setErrorMessage(status.getMessage());
				setPageComplete(false);
				return this;
			}
		}
		return super.getNextPage();
	}
	
	
	/**
	 * Validates the contents of this wizard page.
	 * For a local site, the selected site.xml must exist and list features.
	 * For a remote site, the entered URL must be a valid HTTP URL.
	 * 
	 * @return returns true if the contents are complete.
	 */
	private boolean validate() {
		if (localButton.getSelection()) {
			// The path must be non-empty, exist, be a regular file and be named site.xml, for
			// example dir/site.xml; dir alone, or dir/other.xml, goes to the else branch.
			if ((localPathText.getText().length() > 0) && ((new File(localPathText.getText())).exists()) && 
					(new File(localPathText.getText())).isFile() && SITE_XML.equals((new File(localPathText.getText())).getName())) {
				try {
					// The file path becomes a file URL, and the site is loaded without a visible
					// progress monitor.
					ISite s = SiteManager.getSite(new File(localPathText.getText()).toURI().toURL(),
							new NullProgressMonitor());
					ISiteFeatureReference [] features = s.getFeatureReferences();
					if(features != null && features.length > 0)
					{
						setErrorMessage(null);
						setPageComplete(true);
						fModel.setUpdateSite(s);
						// The model now holds the local site, so switching back to remote must
						// connect again before Next.
						needConnectRemoteSite = true;
						return true;
					}else{
						setErrorMessage(Messages.UpdateSitePage_errNoFeatures);
						setPageComplete(false);
						return false;
					}
				} catch (MalformedURLException e) {
					setErrorMessage(Messages.UpdateSitePage_errInvalidSite);
					setPageComplete(false);
					return false;
				} catch (CoreException e) {
					// A read failure is shown in an error dialog rather than in the page's message
					// area.
					ROSAuthorUI.getDefault().showError(Messages.UpdateSitePage_readError,
							 e.getMessage(), e);
					setPageComplete(false);
					return false;
				}
			} else {
				// The "no site" prompt is shown as a normal message, not an error, so an empty
				// field does not look like a mistake.
				setPageComplete(false);
				setMessage(Messages.UpdateSitePage_err_no_site);
				setErrorMessage(null);
				setPageComplete(false);
			}
			return false;
		} else if (remoteBtn.getSelection()) {
			if(remoteSiteCombo.getText().length()==0){
				setMessage(Messages.UpdateSitePage_statusEnter);
				setPageComplete(false);
				setErrorMessage(null);
				testConnectionBtn.setEnabled(false);
				return false;			
			}
			// A non-null result is the error text for a malformed HTTP URL.
			String msg = CicUtilities.validateHTTPUrl(remoteSiteCombo.getText());
			if(msg != null){
				setPageComplete(false);
				setMessage(null);
				setErrorMessage(msg);
				testConnectionBtn.setEnabled(false);
				return false;
			}else{
				setErrorMessage(null);
				setMessage(null);
				// In both branches a well-formed URL marks the page complete; the real connect
				// happens on Next whenever needConnectRemoteSite is still set.
				if(((fModel.getUpdateSite() == null) || !fModel.getUpdateSite().equals(remoteSiteCombo.getText()))){
					testConnectionBtn.setEnabled(true);
					setPageComplete(true);
				}else{
					testConnectionBtn.setEnabled(false);
					setPageComplete(true);
					setErrorMessage(null);
					
				}
			}
			return true;
		} 
		return false;
	}
	/**
	 * called to surface location selected by the user either the local directory 
	 * or the selected network update site
	 * @return the directory of the local site.xml or the remote site URL
	 */
	public String getLocation() {
		if (localButton.getSelection()) {
			File f = new File(localPathText.getText());
			f = f.getParentFile();
			return f.toString();
		} else {
			return remoteSiteCombo.getText();
		}
	}
}
