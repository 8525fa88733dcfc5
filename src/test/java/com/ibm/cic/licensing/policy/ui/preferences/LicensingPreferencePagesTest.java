/*
 * Drives the flex, offering map and component map preference pages as a user would, on a real
 * shell, against a policy file written fresh for each test. Setup starts the platform once; then
 * each test writes the policy, reloads PolicyManager from it and opens a shell. Helpers find
 * widgets by walking the widget tree and fire SWT selection events by hand. A dialog is answered
 * by a task queued with asyncExec before the button that opens it is pressed. Results are checked
 * in the widgets and, after performOk, by parsing the file again.
 */
package com.ibm.cic.licensing.policy.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.licensing.common.policy.ui.Activator;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ComponentData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;
import com.ibm.cic.licensing.common.util.LicensePolicyDataWriter;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * The licensing preference pages (078) with the policy viewers and dialogs of 066, opened on a licence policy file
 * on a real SWT display (skipped where DISPLAY is not set).
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class LicensingPreferencePagesTest {

	@TempDir
	File dir;

	/**
	 * Static, so this one settings object lives as long as the class and anything a dialog stores
	 * in it stays visible to later tests.
	 */
	private static final IDialogSettings settings = new DialogSettings("Workbench");

	private File policy;
	private Display display;
	private Shell shell;

	/**
	 * The viewers find their icons through the platform: an empty framework is started and the common core plug-in is
	 * given a bundle of its id, as the other tests that need the platform do.
	 */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// The platform is started only when the core plug-in has no default instance or no bundle
		// yet, so running after other tests that started it does not start it a second time.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// The OSGi configuration and instance areas go under the class's temp directory; they
			// are set before startup, which reads them.
			System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
			System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
			InternalPlatform.getDefault().start(EclipseStarter.startup(new String[0], null));
			// A dynamic proxy stands in for the bundle: getSymbolicName answers the core plug-in's
			// id and every other method returns null, so any code that asks the bundle for more
			// than its name gets nothing back.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			// Plugin keeps its bundle in a private field, so it is written by reflection on a
			// newly made plug-in instance.
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
		// 066's plug-in, its dialog settings (the server dialog's size and place) kept in memory
		new Activator() {
			// Hands out the one static settings object, so the server dialog's size and place are
			// read from and stored into memory.
			@Override
			public IDialogSettings getDialogSettings() {
				return settings;
			}
		};
	}

	@BeforeEach
	void open() throws Exception {
		// Policy for each test: one floating server lichost:27000, one offering
		// com.example.offering 1.2.0 in an offering map marked read-only, and component
		// com.example.component 3.0.0 pointing at that offering with no name.
		LicensePolicyData data = new LicensePolicyData();
		data.getFlexData().addServer(new ServerData("lichost", "27000"));
		data.getOfferingMapData().addOffering(new OfferingData("com.example.offering", new Version("1.2.0"), "Example"));
		data.getOfferingMapData().setReadonly(true);
		ComponentData component = new ComponentData("com.example.component", new Version("3.0.0"));
		component.addOffering(new OfferingData("com.example.offering", new Version("1.2.0"), null));
		data.getComponentMapData().addComponent(component);
		// The parent directory license does not exist in the fresh temp dir, so mkdirs must run
		// before the writer opens the file.
		policy = new File(dir, "license/license.opt");
		policy.getParentFile().mkdirs();
		LicensePolicyDataWriter.write(policy, data);
		// PolicyManager is reloaded from this path before any page is made; the first rows the
		// tests read (lichost, com.example.offering) come from it.
		PolicyManager.reload(policy.getPath());
		display = Display.getDefault();
		shell = new Shell(display);
	}

	/**
	 * The shell goes first, then the display; the next open gets a new display from
	 * Display.getDefault.
	 */
	@AfterEach
	void close() {
		shell.dispose();
		display.dispose();
	}

	/**
	 * Parses the file anew on each call, so the result shows what is on disk rather than what a
	 * page holds.
	 */
	private static LicensePolicyData read(File file) {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		parser.parse(file.getPath());
		return parser.getLicensePolicyData();
	}

	/**
	 * Depth-first, visiting c before its children in getChildren order, so an index such as get(0)
	 * or get(1) depends on the order in which the page created its widgets. The list passed in is
	 * filled and returned, which lets callers write the walk in one expression.
	 */
	private static <T> List<T> find(Control c, Class<T> type, List<T> out) {
		if (type.isInstance(c)) {
			out.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				find(child, type, out);
			}
		}
		return out;
	}

	/**
	 * setSelection on its own sends no event in SWT, so Selection is fired by hand to make the
	 * page's listener run.
	 */
	private static void select(Button button) {
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private List<ToolItem> addButtons() {
		return buttons("Add an entry");
	}

	/**
	 * Gathers every tool item, across all toolbars of the shell, whose tooltip equals toolTip
	 * exactly, in widget-tree order.
	 */
	private List<ToolItem> buttons(String toolTip) {
		List<ToolItem> adds = new ArrayList<ToolItem>();
		for (ToolBar bar : find(shell, ToolBar.class, new ArrayList<ToolBar>())) {
			for (ToolItem item : bar.getItems()) {
				if (toolTip.equals(item.getToolTipText())) {
					adds.add(item);
				}
			}
		}
		return adds;
	}

	/** Presses an add (or edit) button and fills its dialog's fields with the values (null: kept), then OK. */
	private void add(ToolItem add, String... values) {
		// The dialog opened at the end of this method runs its own event loop and blocks until
		// closed, so the code that fills it and presses OK must already be queued; asyncExec runs
		// it from inside that loop.
		display.asyncExec(() -> {
			// The dialog is taken to be any visible shell other than the test's own.
			for (Shell s : display.getShells()) {
				if (s != shell && s.isVisible()) {
					List<Text> texts = find(s, Text.class, new ArrayList<Text>());
					// values[i] goes into the i-th Text field in tree order; for the server dialog
					// "backuphost", "27001" fills name then port, and a null such as the edit
					// test's first value leaves the id field unchanged.
					for (int i = 0; i < values.length; i++) {
						if (values[i] != null) {
							texts.get(i).setText(values[i]);
						}
					}
					for (Button b : find(s, Button.class, new ArrayList<Button>())) {
						// OK has to be enabled, which shows the dialog accepted the values, before
						// its selection listener is fired to close it.
						if ("OK".equals(b.getText())) {
							assertTrue(b.isEnabled());
							b.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
			}
		});
		add.notifyListeners(SWT.Selection, new Event()); // returns when the dialog is closed
	}

	@Test
	void flexPageAddsAServerThroughItsDialogAndSavesOnlyItsSection() throws Exception {
		// init(null) and createControl(shell) stand in for the workbench: the page builds its
		// widgets as children of the test shell.
		FlexPreferencePage page = new FlexPreferencePage();
		page.init(null);
		page.createControl(shell);
		Table table = find(shell, Table.class, new ArrayList<Table>()).get(0);
		assertEquals("lichost", table.getItem(0).getText(0));

		// The check box that turns floating licences on is found by its label and selected, so the
		// saved flex data must come back enabled.
		for (Button b : find(shell, Button.class, new ArrayList<Button>())) {
			if ("Enable floating licenses".equals(b.getText())) {
				select(b);
			}
		}
		// the server dialog: name and port
		add(addButtons().get(0), "backuphost", "27001");
		// The new server appears as a second row next to lichost.
		assertEquals(2, table.getItemCount());

		// another page saved the offering map meanwhile: it is kept
		LicensePolicyData onDisk = read(policy);
		onDisk.getOfferingMapData().addOffering(new OfferingData("com.example.other", new Version("2.0.0"), "Other"));
		LicensePolicyDataWriter.write(policy, onDisk);
		assertTrue(page.performOk());

		// One server plus the added one gives 2 flex children, and the offering map still has the
		// 2 offerings the other write left, so performOk did not overwrite that section.
		LicensePolicyData saved = read(policy);
		assertTrue(saved.getFlexData().isEnabled());
		assertEquals(2, saved.getFlexData().getChildren().length);
		assertEquals(2, saved.getOfferingMapData().getChildren().length);
	}

	/** The offering map and component map pages, made on the shell. */
	private LicensingPreferencePage[] mapPages() {
		// Offering map page first, then component map page, so the first Table found is the
		// offering map and the second the component list.
		LicensingPreferencePage[] pages = { new OfferingMapPreferencePage(), new ComponentMapPreferencePage() };
		for (LicensingPreferencePage page : pages) {
			page.init(null);
			page.createControl(shell);
		}
		return pages;
	}

	@Test
	void mapPagesShowTheirEntriesAndAReadOnlySectionIsNotEditable() {
		mapPages();
		List<Table> tables = find(shell, Table.class, new ArrayList<Table>());
		assertEquals("com.example.offering", tables.get(0).getItem(0).getText(0));
		// The offering map was written read-only in open, so its table is disabled; the component
		// map was not, so its table is enabled.
		assertFalse(tables.get(0).isEnabled());
		assertEquals("com.example.component", tables.get(1).getItem(0).getText(0));
		assertTrue(tables.get(1).isEnabled());
	}

	@Test
	void offeringAddButtonsOfBothMapsAddTheOfferingOfTheIdAndVersionDialog() throws Exception {
		// The offering map is rewritten as editable before the pages are made.
		LicensePolicyData editable = read(policy);
		editable.getOfferingMapData().setReadonly(false);
		LicensePolicyDataWriter.write(policy, editable);
		LicensingPreferencePage[] pages = mapPages();
		List<Table> tables = find(shell, Table.class, new ArrayList<Table>());
		// select does not notify listeners, so Selection is fired by hand to make the selected
		// component current for its offerings list.
		tables.get(1).select(0);
		tables.get(1).notifyListeners(SWT.Selection, new Event());
		List<ToolItem> adds = addButtons(); // offering map, components, the component's offerings
		// The same id and version go into the offering map and into the selected component's
		// offerings.
		add(adds.get(0), "com.example.new", "2.0.0");
		add(adds.get(2), "com.example.new", "2.0.0");
		assertTrue(pages[0].performOk());
		assertTrue(pages[1].performOk());

		// The offering map holds the original plus com.example.new; the component's second
		// offering has key "com.example.new_2.0.0", id and version joined by an underscore.
		LicensePolicyData saved = read(policy);
		assertEquals(2, saved.getOfferingMapData().getChildren().length);
		assertEquals("com.example.new_2.0.0", ((ComponentData) saved.getComponentMapData().getChildren()[0]).getOfferings()[1].toKeyString());
	}

	@Test
	void anOfferingAddedToTheOfferingMapShowsItsIdAndIsEditedByIt() throws Exception {
		LicensePolicyData editable = read(policy);
		editable.getOfferingMapData().setReadonly(false);
		LicensePolicyDataWriter.write(policy, editable);
		LicensingPreferencePage page = mapPages()[0];
		add(addButtons().get(0), "com.example.new", "2.0.0");
		// Row 1 is the new entry and its first column shows the offering id.
		assertEquals("com.example.new", find(shell, Table.class, new ArrayList<Table>()).get(0).getItem(1).getText(0));
		assertTrue(page.performOk());

		// reopened: Edit on the saved row keeps its id and changes its version
		shell.dispose();
		shell = new Shell(display);
		page = mapPages()[0];
		Table table = find(shell, Table.class, new ArrayList<Table>()).get(0);
		table.select(1);
		table.notifyListeners(SWT.Selection, new Event());
		// Only the version field is set; the null keeps the id, so the saved key at index 1
		// changes from com.example.new_2.0.0 to com.example.new_2.1.0.
		add(buttons("Edit the selected entry").get(0), null, "2.1.0");
		assertTrue(page.performOk());
		assertEquals("com.example.new_2.1.0", ((OfferingData) read(policy).getOfferingMapData().getChildren()[1]).toKeyString());
	}
}
