/*
 * Drives each content screen through the running app. A test launches the app through AppTest,
 * taps a tile by its item code, follows the activity that starts, and then asserts on view text,
 * started intents and the requests ShopServer recorded. To reach a particular case, the server's
 * XML is edited before launch through item and set. The offline cases switch the network off only
 * after the top screen has loaded. spinning and findPager walk the view tree the same way
 * AppTest's helpers do.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drasavan.ra_54_kyoya.screens.DetailActivity;
import com.drasavan.ra_54_kyoya.screens.EMailActivity;
import com.drasavan.ra_54_kyoya.screens.GalleryActivity;
import com.drasavan.ra_54_kyoya.screens.ListViewActivity;
import com.drasavan.ra_54_kyoya.screens.ScheduleActivity;
import com.drasavan.ra_54_kyoya.screens.TelephoneActivity;
import com.drasavan.ra_54_kyoya.screens.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;
import org.w3c.dom.Node;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** The content screens (jobs 5-10, 13), each opened from its tile on the top screen. */
public class ContentTest extends AppTest {

	@Test
	public void listRowOpensThatRowsScreen() {
		Node cd = server.item("1012").getElementsByTagName("cd").item(0);	// a row without code is not shown
		cd.getParentNode().removeChild(cd);
		ListViewActivity list = open(launch(), "101", ListViewActivity.class);
		ListView lv = list.findViewById(R.id.list_view);
		assertEquals("お知らせ", ((TextView) list.findViewById(R.id.title)).getText().toString());
		// The adapter counts section headers and rows alike, which matches the six lines of text
		// asserted below.
		assertEquals(6, lv.getAdapter().getCount());	// 2 sections, 4 rows
		// Rows load their images in the background. The wait needs all six children laid out and
		// the image of child 1 set before the text is read, so the read does not race the loader.
		waitFor(() -> lv.getChildCount() == 6 && ((ImageView) lv.getChildAt(1).findViewById(R.id.itemImage)).getDrawable() != null);
		assertEquals("新着情報\n春の新メニューのお知らせ\n店内の様子\n資料\n夏祭りのご案内\nお品書き(PDF)\n", texts(lv));
		// Child 2 is the row whose title the gallery shows below, so tapping it must start
		// GalleryActivity.
		lv.getChildAt(2).performClick();
		GalleryActivity gallery = follow(list, GalleryActivity.class);
		assertEquals("店内の様子", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
	}

	/** True when a loading spinner shows under v. */
	private static boolean spinning(View v) {
		// A hidden view hides its whole subtree, so the search stops there; the first visible
		// ProgressBar found ends the search with true.
		if (v.getVisibility() != View.VISIBLE) return false;
		if (v instanceof ProgressBar) return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (spinning(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}

	@Test
	public void listOfAContentsType1ItemOpens() {
		// With contents_type 1 added to item 101, the list has one more entry than the six in
		// listRowOpensThatRowsScreen.
		server.item("101").appendChild(server.doc.createElement("contents_type")).setTextContent("1");
		ListViewActivity list = open(launch(), "101", ListViewActivity.class);
		assertEquals(7, ((ListView) list.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void detailShowsTheItemAndItsLinksStartIntents() {
		DetailActivity detail = open(launch(), "103", DetailActivity.class);
		// The WebView has no id of its own; it is taken as the first child of the wrap container.
		WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.wrap)).getChildAt(0);
		ShadowWebView sw = shadowOf(web);
		// The page is loaded asynchronously; waiting for loadDataWithBaseURL gets the HTML that
		// the screen built.
		waitFor(() -> sw.getLastLoadDataWithBaseURL() != null);
		String html = sw.getLastLoadDataWithBaseURL().data;
		String map = "https://www.google.com/maps/search/?api=1&query=35.003700,135.768100";
		for (String part : new String[] { "<h1>お店について</h1>", "<p>創業百年、<b>京の家庭料理</b>の店です。</p>",
				"<p>営業時間 11:00〜21:00</p>", "<p>定休日 水曜日</p>", "href=\"tel:0751234567\"",
				"href=\"mailto:info@kyoya.example.com\"", "href='" + map + "'" })
			assertTrue(part, html.contains(part));

		// Calling the client directly plays a tap on a link. Each call is followed by a read of
		// the next started intent, so calls and reads must stay paired in this order.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "tel:0751234567");
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:0751234567", i.getDataString());
		sw.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@kyoya.example.com");
		i = shadowOf(detail).getNextStartedActivity();
		assertEquals("info@kyoya.example.com", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		sw.getWebViewClient().shouldOverrideUrlLoading(web, map);
		assertEquals(map, shadowOf(detail).getNextStartedActivity().getDataString());
		// A PDF under the server base opens as a viewer intent with a PDF type, not inside the
		// page.
		sw.getWebViewClient().shouldOverrideUrlLoading(web, server.base + "pdf/menu.pdf");
		i = shadowOf(detail).getNextStartedActivity();
		assertEquals("application/pdf", i.getType());

		// The share buttons build their own intents, and the text of the first one carries the
		// item's text, URL-encoded.
		detail.findViewById(R.id.sns_line).performClick();
		i = shadowOf(detail).getNextStartedActivity();
		assertTrue(i.getDataString(), i.getDataString().startsWith("line://msg/text/"));
		assertTrue(java.net.URLDecoder.decode(i.getDataString()).contains("定休日 水曜日"));
		detail.findViewById(R.id.sns_facebook).performClick();
		i = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.facebook.katana", i.getPackage());

		// With checkActivities(true), Robolectric throws when no activity resolves an intent. The
		// screen must then show the not-installed message and still report each link as handled.
		shadowOf(detail.getApplication()).checkActivities(true);	// a device without a dialer or a mail app
		for (String link : new String[] { "tel:0751234567", "mailto:info@kyoya.example.com" }) {
			assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, link));
			assertEquals(link, detail.getString(R.string.send_note_message_not_installed), message());
		}
	}

	@Test
	public void detailLeftWhileItsImageLoadsDoesNotCrash() throws Exception {
		// Uncaught exceptions on background threads are collected through the default handler,
		// which is restored in finally. An exception thrown after the screen is destroyed
		// therefore fails the last assertion instead of going unnoticed.
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Port 0 picks a free port. The socket accepts the connection but never answers, which
		// holds the image fetch open.
		try (ServerSocket slow = new ServerSocket(0)) {	// the image's host answers slowly
			server.set("//items[cd='103']/img_url", "http://127.0.0.1:" + slow.getLocalPort() + "/img/slow_103.png");
			TopActivity top = launch();
			tap(top, "103");
			ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, shadowOf(top).getNextStartedActivity()).setup();
			slow.setSoTimeout(20000);
			Socket fetch = slow.accept();	// the screen is fetching its image
			Thread worker = null;
			// The worker is the last thread found whose stack holds a DetailActivity frame, that
			// is, the thread doing the fetch.
			for (Thread t : Thread.getAllStackTraces().keySet())
				for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().equals(DetailActivity.class.getName())) worker = t;
			c.pause().stop().destroy();	// the user leaves
			// Closing the connection after destroy makes the fetch fail while the screen is gone;
			// the join then checks that the worker ended within 20 seconds.
			fetch.close();
			slow.close();
			worker.join(20000);
			assertFalse(worker.isAlive());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void galleryPagesTheImagesWithTitles() {
		GalleryActivity gallery = open(launch(), "106", GalleryActivity.class);
		ViewPager pager = findPager(gallery.getWindow().getDecorView());
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);	// swiped to the last page: its image comes last
		// The page that was added last is the last child of the pager; the first child of that
		// page turning into an ImageView means its image is in place.
		waitFor(() -> ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).getChildAt(0) instanceof ImageView);
		String t = texts(pager);
		assertTrue(t, t.contains("湯豆腐") && t.contains("抹茶パフェ") && t.contains("宇治抹茶を使用"));
	}

	@Test
	public void galleryOfflineShowsEachPage() {
		TopActivity top = launch();
		online(false);	// the images were never downloaded
		ViewPager pager = findPager(open(top, "106", GalleryActivity.class).getWindow().getDecorView());
		// Offline, every page must drop its spinner and still show an ImageView rather than keep
		// loading.
		waitFor(() -> !spinning(pager) && ((ViewGroup) pager.getChildAt(0)).getChildAt(0) instanceof ImageView);
	}

	/**
	 * Searches depth first and returns the first ViewPager found, or null when the tree has none.
	 */
	private static ViewPager findPager(View v) {
		if (v instanceof ViewPager) return (ViewPager) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) return p;
			}
		return null;
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webOfTheExternalSystemPostsTheMember() {
		signIn();
		WebViewActivity web = open(launch(), "102", WebViewActivity.class);
		assertEquals("ホームページ", ((TextView) web.findViewById(R.id.title)).getText().toString());
		// The form posted for web/home carries the signed-in member's id under the key c.
		assertEquals("hanako@example.com", server.last("web/home").get("c"));
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.wrap)).getChildAt(0);
		WebViewClient client = shadowOf(view).getWebViewClient();
		shadowOf(web.getApplication()).checkActivities(true);	// a device without a dialer
		// A page URL with "tel:" inside its path must load as a page; only a tel: scheme is taken
		// as a phone number.
		assertFalse(client.shouldOverrideUrlLoading(view, server.base + "web/hotel:kyoto"));	// a page, not a number
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:0751234567"));
		assertEquals(web.getString(R.string.send_note_message_not_installed), message());
	}

	@Test
	public void telephoneConfirmsThenDials() {
		TelephoneActivity tel = open(launch(), "104", TelephoneActivity.class);
		assertEquals("0751234567", ((TextView) tel.findViewById(R.id.tel_number)).getText().toString());
		assertEquals("京屋 本店に電話をかけますか？", ((TextView) tel.findViewById(R.id.confirm)).getText().toString());
		tel.findViewById(R.id.call).performClick();
		// Tapping call finishes the screen and starts a dial intent.
		assertTrue(tel.isFinishing());
		Intent i = shadowOf(tel).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:0751234567", i.getDataString());
	}

	@Test
	public void mailConfirmsThenWritesTheMail() {
		EMailActivity mail = open(launch(), "105", EMailActivity.class);
		assertEquals("info@kyoya.example.com", ((TextView) mail.findViewById(R.id.mail_address)).getText().toString());
		mail.findViewById(R.id.send_mail).performClick();
		Intent i = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("info@kyoya.example.com", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("お問い合わせ", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("ご用件をお書きください。", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scheduleShowsTheEventAndAddsItToTheCalendar() throws Exception {
		ScheduleActivity s = open(launch(), "115", ScheduleActivity.class);
		String t = texts(s.findViewById(R.id.rel_content));
		assertTrue(t, t.contains("日本酒の会") && t.contains("日時：2025/10/10 18:00〜") && t.contains("京屋 本店 2階"));
		s.findViewById(R.id.btn_footer).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals("日本酒の会", i.getStringExtra(Events.TITLE));
		assertEquals("京屋 本店 2階", i.getStringExtra(Events.EVENT_LOCATION));
		// beginTime is the event start in the device's time zone, and no endTime extra is set for
		// this event.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-10-10 18:00:00").getTime(), i.getLongExtra("beginTime", 0));
		assertFalse(i.hasExtra("endTime"));
	}

	@Test
	public void scheduleOfflineStopsLoadingItsImage() {
		TopActivity top = launch();
		online(false);	// the event's image still needs its update check
		ScheduleActivity s = open(top, "115", ScheduleActivity.class);
		// Offline, the image's update check cannot run; the wait passes only once no spinner shows
		// in the content area.
		waitFor(() -> !spinning(s.findViewById(R.id.rel_content)));
	}

	@Test
	public void pdfOpensItsUrl() {
		TopActivity top = launch();
		tap(top, "116");
		Intent i = shadowOf(top).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Tile 116 opens the PDF straight from the top screen and has no screen of its own.
		assertEquals(server.base + "pdf/menu.pdf", i.getDataString());
		assertEquals("application/pdf", i.getType());
	}
}
