/*
 * Provides the web (RAP) versions of the UI services. Files and URLs are opened by registering
 * files with the RWT resource manager and asking the client's UrlLauncher to open their location.
 * Page-level effects such as the document title or a delayed reload are sent to the browser as
 * JavaScript. Program execution, clipboard, borders and style ranges are stubbed out.
 * configureSession ties the HTTP session and the destroyed flag in JettyDataKeeper to the UI
 * session lifecycle, and restartWorkbench pairs a client reload with an agent relaunch and a
 * workbench close.
 */
package com.ibm.cic.common.ui.rap;

import com.ibm.cic.agent.core.AgentRegistry;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.common.core.internal.utils.CicParserUtils;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.ApplicationArguments;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.JettyDataKeeper;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.ui.internal.licensePanel.BaseEclipseStyleLicensePage;
import com.ibm.cic.common.ui.internal.licensePanel.LicensePart;
import com.ibm.cic.common.ui.internal.wizardry.IWizardBreadCrumbs;
import com.ibm.cic.common.ui.rap.controls.RapStyledText;
import com.ibm.cic.common.ui.rap.controls.RapWizardBreadcrumbs;
import com.ibm.cic.common.ui.services.IAboutDialogService;
import com.ibm.cic.common.ui.services.IClipboard;
import com.ibm.cic.common.ui.services.IDirectoryDialogService;
import com.ibm.cic.common.ui.services.IFileDialogService;
import com.ibm.cic.common.ui.services.IStyledText;
import com.ibm.cic.common.ui.services.IUiServices;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.JavaScriptExecutor;
import org.eclipse.rap.rwt.client.service.UrlLauncher;
import org.eclipse.rap.rwt.internal.remote.RemoteObjectLifeCycleAdapter;
import org.eclipse.rap.rwt.service.UISession;
import org.eclipse.rap.rwt.service.UISessionEvent;
import org.eclipse.rap.rwt.service.UISessionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * RAP implementation of {@link IUiServices}.
 */
public class RapUiServices implements IUiServices {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cic.common.ui.services.IUiServices#createBackgroundImage(org.
     * eclipse.jface.resource.ImageDescriptor)
     */
    @Override
    public Image createBackgroundImage(ImageDescriptor descriptor) {

        // A new image of the descriptor's size is filled white and the original is drawn over it
        // at the origin, flattening any transparency onto white; the caller owns and must dispose
        // the returned image.
        ImageData data = descriptor.getImageData();
        Image transparent = descriptor.createImage();
        Image image = new Image(transparent.getDevice(), data.width, data.height);
        GC gc = new GC(image);

        try {
            gc.setBackground(image.getDevice().getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(image.getBounds());
            gc.drawImage(transparent, 0, 0);

            return image;

        }
        finally {
            // The finally block releases the GC and the intermediate image whether drawing
            // succeeds or throws, while the returned image stays alive.
            gc.dispose();
            transparent.dispose();
        }
    }

    /**
     * Registers the given file (or file URL) as a web resource and opens it
     * in the browser; other commands are opened as URLs.
     * 
     * @param command
     * @return false if the resource could not be registered
     */
    public boolean launchProgram(String command) {
        try {
            // A command naming an existing regular file is served by registering it, a file URL is
            // converted and registered, and anything else reaches the browser unchanged as a URL.
            File file = new File(command);

            if (file.exists() && file.isFile()) {
                File parent = file.getParentFile();

                // An XML file needs its stylesheet in the web resources too, so either log.xsl is
                // registered with it or, when log.xsl is absent, every file under the parent
                // folder is.
                if (command.endsWith(".xml")) { //$NON-NLS-1$
                    File xslFile = new File(parent, "log.xsl"); //$NON-NLS-1$
                    if (!xslFile.exists()) {
                        // if no xslFile in the dir, register all the other
                        // folders and files
                        List<File> files = new ArrayList<File>();
                        FileUtil.listFiles(parent, files);
                        for (File hfile : files) {
                            // Names are made relative to the parent folder and use forward
                            // slashes, so a file at parent\sub\a.png on Windows is registered as
                            // sub/a.png.
                            String relativeName = FileUtil.getRelativePath(parent, hfile).replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
                            /**
                             * Registers a file location. After registration,
                             * files are hosted at a unique location beneath the
                             * servlet directory under the resources sub
                             * directory.
                             */
                            registerFile(relativeName, hfile);
                        }
                    }
                    else {
                        // register current file so that is located in the web
                        // directory and registers log.xsl used to format this
                        // file
                        registerFile(command);
                        registerFile(xslFile);
                    }
                }
                else {
                    registerFile(command);
                }

                // The location is looked up by the bare file name, which is the name
                // registerFile(command) registers the file under.
                command = RWT.getResourceManager().getLocation(file.getName());

            }
            else if (FileURLUtil.isFileLocation(command)) {
                // convert file url to a file string
                command = FileURLUtil.toFileString(command);
                // register the file so that it is located in the WEB directory
                // under the resources subdir
                command = RWT.getResourceManager().getLocation(registerFile(command));
            }
            // true is returned once openURL has been called, whether the command was a registered
            // file or a plain URL.
            UrlLauncher urlLauncher = RWT.getClient().getService(UrlLauncher.class);
            urlLauncher.openURL(command);
            return true;
        }
        catch (MalformedURLException e1) {
            // A failure to build the file URL or open its stream makes the method return false
            // instead of throwing.
            return false;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Registers the file at the given path under its own name, returning null if it does not
     * exist.
     */
    private String registerFile(String path) throws FileNotFoundException, MalformedURLException {
        return registerFile(new File(path));
    }

    /**
     * Returns null without registering anything when the file is missing.
     */
    private String registerFile(File f) throws FileNotFoundException, MalformedURLException {
        if (f.exists()) {
            return registerFile(f.getName(), f);
        }
        return null;
    }

    /**
     * Opens a stream on the file's URL and registers it with the RWT resource manager under the
     * given name, returning that name so callers can ask for its web location.
     */
    private String registerFile(String name, File f) throws FileNotFoundException, MalformedURLException {
        InputStream is = CicParserUtils.getStreamForURL(f.toURI().toURL());
        RWT.getResourceManager().register(name, is);
        return name;
    }

    /**
     * Callers get false for every filename and command.
     */
    @Override
    public boolean findAndExecuteProgram(String filename, String command) {
        // no program execution in RAP
        return false;
    }

    /**
     * 
     * 
     * @see com.ibm.cic.common.ui.services.IUiServices#calculateCompositeHeight(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public int calculateCompositeHeight(Composite composite) {
        
        int numberOfLines = 10 ;
        
        // A temporary GC is needed to read the font metrics and is disposed before returning.
        GC gc = new GC(composite);
        gc.setFont(composite.getFont());
        final FontMetrics fm = gc.getFontMetrics();
        // Height is ten times font height plus average character width; a 16-pixel font with a
        // 7-pixel average width gives (16 + 7) * 10 = 230 pixels.
        final int height = (fm.getHeight() + fm.getAverageCharWidth()) * numberOfLines;
        gc.dispose();
        
        return height;
    }
    
    
    @Override
    public LicensePart createLicensePart(BaseEclipseStyleLicensePage parentPage) {
        return new LicensePart(parentPage);

    }

    @Override
    public IStyledText createStyledText(Composite parent, int style) {
        return new RapStyledText(parent, style);
    }

    @Override
    public void paintBordersFor(FormToolkit toolkit, Composite composite) {
        // no borders in rap impl

    }

    @Override
    public IWizardBreadCrumbs createWizardBreadcrumbs(Composite parent) {
        return new RapWizardBreadcrumbs(parent);
    }

    @Override
    public void setStyleRange(IStyledText text, int style, int length) {
        // style ranges are not applied in the rap impl
    }

    @Override
    public void restartWorkbench() {

        /* Wait X seconds for workbench to restart before refreshing the web page */
        final String REFRESH_DELAY = "20000"; // 20 seconds

        // Run javascript code to refresh the page
        StringBuilder javaScriptCode = new StringBuilder();
        // The assembled script is setTimeout(function(){window.location.reload(true);},20000);
        // with the delay given in milliseconds.
        javaScriptCode.append("setTimeout(function(){window.location.reload(true);},"); //$NON-NLS-1$
        javaScriptCode.append(REFRESH_DELAY);
        javaScriptCode.append(");"); //$NON-NLS-1$

        this.executeJavaScript(javaScriptCode.toString());

        // Rendered right after queuing the script so it is processed before the relaunch and
        // workbench close are set up.
        RemoteObjectLifeCycleAdapter.render();

        // Arguments are restored and Jetty data saved synchronously, before the relaunch settings
        // and the asynchronous close below.
        ApplicationArguments.getInstance().restore();

        JettyDataKeeper.INSTANCE.saveBeforeRestart();

        /* Set arguments used for relaunch */
        AgentRelaunch relaunch = AgentRelaunch.getInstance();
        File agentDir = AgentRegistry.getInstance().getInstalledAgentLocation();
        File pluginsDir = new File(agentDir, "plugins"); //$NON-NLS-1$
        File webAgentDir = new File(agentDir, "web" ); //$NON-NLS-1$

        // This points at the config.ini file inside web/configuration under the agent location,
        // not at a directory.
        File configIniDir = new File(webAgentDir, "configuration/config.ini"); //$NON-NLS-1$

        // Relaunch uses the web folder, the plugins folder and that config.ini, all resolved under
        // the installed agent location.
        relaunch.setNeedsRelaunch(true);

        relaunch.setRelaunchWithInstalledLauncherIniArguments(webAgentDir, pluginsDir, configIniDir, true);

        // The close is posted with asyncExec on the kept display, so it runs on the UI thread
        // after this method returns.
        DisplayKeeper.INSTANCE.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                PlatformUI.getWorkbench().close();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.cic.common.ui.services.IUiServices#createClipboard(org.eclipse
     * .swt.widgets.Display)
     */
    @Override
    public IClipboard createClipboard(Display display) {
        // Returns null, so callers must cope with having no clipboard on the web platform.
        return null;
    }

    @Override
    public boolean isWebPlatformActive() {
        return true;
    }

    @Override
    public void openUrlInBrowser(URL url) {
        // Passing through launchProgram means file URLs are registered as web resources before
        // being opened.
        this.launchProgram(url.toString());
    }

    @Override
    public void configureSession() {

        // Reset to false so a new session does not start with the flag set to true.
        JettyDataKeeper.INSTANCE.setUISessionDestroyed(false);

        /* Configure the HTTP session to never be automatically invalidated. */
        RWT.getUISession().getHttpSession().setMaxInactiveInterval(0);

        // The permissions listener is added only off Windows and only when -accessRights is
        // present and names group mode; the null check comes first because the parameter may be
        // absent.
        String accessRightsValue = CmdLine.CL.getParam1StrVal("-accessRights"); //$NON-NLS-1$

        /**
         * Set permissions for the workspace before session is destroyed
         */
        if (!CicCommonSettings.isWindows() && accessRightsValue != null
                && CicCommonSettings.AccessRights.GROUP_MODE.isMode(accessRightsValue)) {
            // Sets group permissions on the workspace directory just before the UI session is
            // destroyed.
            RWT.getUISession().addUISessionListener(new UISessionListener() {

                @Override
                public void beforeDestroy(UISessionEvent event) {
                    PlatformUtils.setGroupPermsOnEclipseWorkspaceDir();
                }
            });
        }

        // Added for every session so code reading JettyDataKeeper can tell the UI session has
        // ended.
        RWT.getUISession().addUISessionListener(new UISessionListener() {

            @Override
            public void beforeDestroy(UISessionEvent event) {
                /* Set the UI Session Destroyed flag to true. */
                JettyDataKeeper.INSTANCE.setUISessionDestroyed(true);
            }
        });
    }

    @Override
    public Object getServerAttribute(String name) {
        // Reads from the RWT setting store, returning whatever setServerAttribute stored under the
        // same name, or null if nothing was.
        return RWT.getSettingStore().getAttribute(name);
    }

    @Override
    public void setServerAttribute(String name, String value) throws IOException {
        RWT.getSettingStore().setAttribute(name, value);
    }

    @Override
    public void sendServerError(int code, String error) {
        HttpServletResponse response = RWT.getResponse();
        try {
            // An IOException while sending is swallowed, so the method returns normally either
            // way.
            response.sendError(code, error);
        }
        catch (IOException e) {
            // no op
        }
    }

    @Override
    public IDirectoryDialogService getDirectoryDialog(Shell shell) {
        // Each call builds a new dialog service bound to the given shell.
        return new RapDirectoryDialogService(shell);
    }

    @Override
    public IFileDialogService getFileDialog(Shell shell) {
        return new RapFileDialogService(shell);
    }

    @Override
    public IAboutDialogService getAboutDialog(final Shell shell) {
        return new RapAboutDialogService(shell);
    }

    @Override
    public void killSession(final Display display) {
        // Invalidating the HTTP session behind the display's UI session also ends that UI session,
        // which runs the beforeDestroy listeners added in configureSession.
        final UISession session = RWT.getUISession(display);
        HttpSession httpSession = session.getHttpSession();
        httpSession.invalidate();
    }
    
    @Override
    public void setWorkbenchWindowTitle(Shell shell, final String title) {
        // Set the document title so the browser shows the correct title
        StringBuilder javaScriptCode = new StringBuilder();
        javaScriptCode.append("document.title = \""); //$NON-NLS-1$
        // The title is escaped so quotes or line breaks cannot end the string literal; a null
        // title comes back as null and is appended as the text null.
        javaScriptCode.append(escapeJavaScriptString(title));
        javaScriptCode.append("\""); //$NON-NLS-1$

        executeJavaScript(javaScriptCode.toString());
    }

    /* Escapes a value for use inside a double-quoted JavaScript string literal. */
    private static String escapeJavaScriptString(String value) {
        // Null passes through unchanged rather than throwing.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again; a title holding a backslash then a quote becomes two backslashes
        // followed by backslash-quote.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }
    
    private void executeJavaScript(String javaScriptCode) {

        /* Run javascript code */
        JavaScriptExecutor executor = RWT.getClient().getService(JavaScriptExecutor.class);
        // The script goes to the client's JavaScriptExecutor service and runs in the browser, not
        // on the server.
        executor.execute(javaScriptCode.toString());
    }
}
