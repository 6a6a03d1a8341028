/*
 * Tests the help drawer that WfdUtilActivity keeps in mHelpCenter. It covers opening and closing
 * the drawer from the options and bottom menus, and which page or script the WebView loads. It
 * also covers the triggers read from the help manifest, LocaleUtil's folder lookup with its
 * fallback to the English assets, and a manifest parse that must end when its topic file is
 * malformed. Tests that change the default locale or create folders under /mnt/sdcard undo that
 * afterwards, so later tests see the bundled assets.
 */
package com.intel.android.widi.help;

import static com.intel.android.widi.app.AppScreen.idle;
import static com.intel.android.widi.app.AppScreen.TWO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.intel.android.widi.app.AppScreen;
import com.intel.android.widi.app.R;
import com.intel.android.widi.app.WfdUtilActivity;
import com.intel.android.widi.app.fragment.FragBase.FragType;
import com.intel.android.widi.help.trigger.TriggerBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {

	/**
	 * Captured when the test instance is built, before the test runs, and restored after each test
	 * because Locale.setDefault affects the whole JVM.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	private static String bottomHelpText(WfdUtilActivity activity) {
		View item = activity.findViewById(R.id.bottom_menu_layout).findViewById(R.id.menu_item_help);
		return ((TextView) item.findViewById(R.id.bottom_menu_item_text)).getText().toString();
	}

	private static String lastUrl(HelpCenter help) {
		// The shadow's last loaded URL records both file loads and javascript: calls, which is how
		// the tests tell a first open from a later one.
		return shadowOf(help.mWebView).getLastLoadedUrl();
	}

	@Test
	public void helpItemOpensTheDrawerOnTheDefaultPageAndBackClosesIt() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		HelpCenter help = activity.mHelpCenter;

		// The first open loads the main page, and while the drawer is open the bottom menu and the
		// settings option are hidden.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_help));
		idle(1000);
		assertTrue(help.isDrawerOpened());
		assertEquals("file:///android_asset/help/_main.html", lastUrl(help));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_menu_layout).getVisibility());
		assertFalse(help.mOptionMenu.findItem(R.id.menu_item_settings).isVisible());

		// Back closes the drawer without finishing the activity and brings both menus back.
		activity.onBackPressed();
		idle(1000);
		assertFalse(help.isDrawerOpened());
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_menu_layout).getVisibility());
		assertTrue(help.mOptionMenu.findItem(R.id.menu_item_settings).isVisible());

		AppScreen.tapBottomMenu(activity, R.id.menu_item_help);
		idle(1000);
		// With the main page already loaded, a later open calls the page's show function with the
		// current screen's topic instead of loading a file. Universal access from file URLs stays
		// off.
		assertEquals("javascript:show('list');", lastUrl(help));
		assertFalse(help.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());

		// a trigger that names a page of its own gets that page
		activity.onBackPressed();
		idle(1000);
		// Giving the LIST trigger's help its own page makes the next open load that file from the
		// help asset folder.
		help.mScreenTriggerMap.get(FragType.LIST).getHelp().setPage("list.html");
		AppScreen.tapBottomMenu(activity, R.id.menu_item_help);
		idle(1000);
		assertEquals("file:///android_asset/help/list.html", lastUrl(help));
	}

	@Test
	public void startReadsTheTriggersAndTheirTopicTexts() {
		HelpCenter help = AppScreen.start(TWO, true).mHelpCenter;

		// The bundled manifest yields 11 triggers, 4 of them keyed by event. Screen triggers such
		// as PIN carry a topic, a title and a summary.
		assertEquals(11, help.mManifestParser.getTriggerList().size());
		TriggerBase pin = help.mScreenTriggerMap.get(FragType.PIN);
		assertEquals("pin", pin.getHelp().getTopic());
		assertEquals("Entering a PIN", pin.getHelp().getTitle());
		assertEquals("Where do I find the PIN?", pin.getHelp().getSummary());
		assertEquals(4, help.mEventTriggerMap.size());
	}

	@Test
	public void localeWithoutItsOwnFolderFallsBackToEnglish() {
		// France has no folder of its own, so the lookup settles on the English assets and marks
		// them internal.
		Locale.setDefault(Locale.FRANCE);
		LocaleUtil locale = new LocaleUtil(RuntimeEnvironment.getApplication());
		locale.findCurrentLocalePath("help");

		assertEquals("en", locale.mLocaleName);
		assertEquals("file:///android_asset/help/en", locale.mHelpLocalePath);
		assertTrue(locale.mIsInternal);
	}

	@Test
	public void helpOnTheSdCardGetsNoBridgeAndTheAssetsServeOnceItIsGone() throws Exception {
		Locale.setDefault(Locale.US);
		// The folder is created before start so that LocaleUtil finds help outside the assets,
		// which the mIsInternal check confirms.
		File en = new File("/mnt/sdcard/widires/help/en");
		File made = en;
		// Walks up to the highest folder that does not exist yet, so that cleanup removes only
		// what mkdirs creates.
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		assertTrue(en.mkdirs());
		try {
			HelpCenter help = AppScreen.start(TWO, true).mHelpCenter;
			assertFalse(help.mLocaleUtil.mIsInternal);
			// Help served from outside the assets gets no HelpCenter JavaScript interface on the
			// WebView.
			assertNull(shadowOf(help.mWebView).getJavascriptInterface("HelpCenter"));

			// Removing the folder and looking again falls back to the bundled English assets.
			removeTree(made);
			help.mLocaleUtil.findCurrentLocalePath("help");
			assertTrue(help.mLocaleUtil.mIsInternal);
			assertEquals("file:///android_asset/help/en", help.mLocaleUtil.mHelpLocalePath);
		} finally {
			removeTree(made);
		}
	}

	private static void removeTree(File top) throws IOException {
		if (top.exists()) {
			try (Stream<Path> files = Files.walk(top.toPath())) {
				// Reverse order visits children before their folders, so each folder is empty when
				// it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	@Test
	public void theShownScreensTopicLabelsTheHelpItemAndOpensInHelp() {
		WfdUtilActivity activity = AppScreen.start(TWO, true);
		HelpCenter help = activity.mHelpCenter;
		// The list screen's topic question labels both the bottom help item and the options help
		// item, and its title fills help_title.
		assertEquals("How do I connect to a display?", bottomHelpText(activity));
		assertEquals("How do I connect to a display?", help.mOptionMenu.findItem(R.id.menu_item_help).getTitle());
		assertEquals("Choosing a display", ((TextView) activity.findViewById(R.id.help_title)).getText().toString());

		AppScreen.tapRow(activity, "Office");
		idle(1500);
		// Connecting moves to the connected screen, whose topic relabels the help item.
		assertEquals("What can I do while connected?", bottomHelpText(activity));

		// the page loads as in a real WebView, which calls back when it has finished
		shadowOf(help.mWebView).performSuccessfulPageLoadClientCallbacks();
		AppScreen.tapBottomMenu(activity, R.id.menu_item_help);
		idle(1000);
		// With a page loaded, the help item calls show with the connected screen's topic.
		assertEquals("javascript:show('connection_status');", lastUrl(help));
	}

	@Test
	public void malformedTopicFileEndsAndTheOtherTriggersKeepTheManifestTexts() throws Exception {
		File root = Files.createTempDirectory("help").toFile();
		new File(root, "en").mkdir();
		// A minimal manifest: an empty topic-file element and two screen triggers, each with its
		// own title and summary.
		Files.write(new File(root, "manifest.xml").toPath(), ("<help page=\"_main.html\"><topic-file/>"
				+ "<trigger type=\"screen\" sub-type=\"list\"><help topic=\"list\" title=\"T1\" summary=\"S1\"/></trigger>"
				+ "<trigger type=\"screen\" sub-type=\"pin\"><help topic=\"pin\" title=\"T2\" summary=\"S2\"/></trigger>"
				+ "</help>").getBytes("UTF-8"));
		// The topic file breaks off inside the pin topic and ends in stray markup, so parsing
		// fails after the list topic is complete.
		Files.write(new File(root, "en/help.xml").toPath(), ("<topics><topic id=\"list\"><title>File title</title>"
				+ "<summary>File summary</summary></topic><topic id=\"pin\"><title>Cut off</title><<<").getBytes("UTF-8"));
		LocaleUtil locale = new LocaleUtil(RuntimeEnvironment.getApplication());
		// Marking the help external and pointing both paths at the temporary folder makes the
		// parser read these files instead of the assets.
		locale.mIsInternal = false;
		locale.mHelpRootPath = "file://" + root.getPath();
		locale.mHelpLocalePath = locale.mHelpRootPath + "/en";

		final ManifestParser parser = new ManifestParser(RuntimeEnvironment.getApplication(), null);
		// Parsing runs on a daemon thread with a five-second join, so a parse that never returns
		// fails the test instead of hanging the run.
		Thread reading = new Thread(() -> parser.parseHelpManifest(locale, "manifest.xml"));
		reading.setDaemon(true);
		reading.start();
		reading.join(5000);
		if (reading.isAlive()) {
			reading.stop(); // it would print its parse error for ever
			fail("reading the broken topic file never ends");
		}

		// The list trigger takes its texts from the topic file, read before the break, while the
		// pin trigger keeps the manifest's T2 and S2.
		assertEquals("File title", parser.getTriggerList().get(0).getHelp().getTitle());
		assertEquals("File summary", parser.getTriggerList().get(0).getHelp().getSummary());
		assertEquals("T2", parser.getTriggerList().get(1).getHelp().getTitle());
		assertEquals("S2", parser.getTriggerList().get(1).getHelp().getSummary());
	}
}
