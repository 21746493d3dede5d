/*
 * Opens each top-menu screen from its tile against the test server and checks what it shows and
 * what it starts: the video list and player, sharing the PR text through four channels, the
 * privacy consent, posting to the community page, and both map screens. The map tests call
 * onMapReady themselves with a FakeMap, a GoogleMap over a dynamic proxy that records markers,
 * polylines and listeners and answers every other call with a default. They then fire the stored
 * listeners with proxied markers to play the user's taps. The FakeMap constructor also replaces
 * the static camera and bitmap factory delegates, so the screens' camera and icon calls work
 * without a device service.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavan.ra_54_kyoya.screens.CommunityActivity;
import com.drasavan.ra_54_kyoya.screens.DetailActivity;
import com.drasavan.ra_54_kyoya.screens.MapsV2Activity;
import com.drasavan.ra_54_kyoya.screens.MemberActivity;
import com.drasavan.ra_54_kyoya.screens.MovieActivity;
import com.drasavan.ra_54_kyoya.screens.PrActivity;
import com.drasavan.ra_54_kyoya.screens.PrivacyPolicyActivity;
import com.drasavan.ra_54_kyoya.screens.ReserveActivity;
import com.drasavan.ra_54_kyoya.screens.ReserveMapActivity;
import com.drasavan.ra_54_kyoya.xmlclass.Items;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens behind the top menu's tiles: movie, PR, privacy policy, community, map and reservation map. */
public class ScreensTest extends AppTest {

	@Test
	public void movieListsTheVideosAndCuesTheTappedOne() {
		// A package under the YouTube app's name with a high version code is installed here; the
		// next test leaves it out and gets the store prompt instead of the player.
		PackageInfo yt = new PackageInfo();	// the device's YouTube app
		yt.packageName = "com.google.android.youtube";
		yt.versionCode = 1540000000;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(yt);
		MovieActivity movie = open(launch(), "113", MovieActivity.class);
		YouTubePlayer player = ((YouTubePlayerView) movie.findViewById(R.id.youtube_view)).getPlayer();
		assertEquals("aaaaaaaaaaa", player.videoId);	// the first video is cued
		ViewGroup rows = movie.findViewById(R.id.list_area);
		assertEquals(2, rows.getChildCount());
		// Tapping the second row cues its video and starts playback.
		rows.getChildAt(1).performClick();
		assertEquals("bbbbbbbbbbb", player.videoId);
		assertTrue(player.playing);
		// The failure callback is called directly; the screen toasts "ERR: " followed by the
		// result's name.
		movie.onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);	// the player reports a failure
		assertEquals("ERR: SERVICE_MISSING", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movieWithoutTheYouTubeAppOffersTheStore() {
		MovieActivity movie = open(launch(), "113", MovieActivity.class);
		// Without the package the error area shows and the player area is gone, and the store
		// button opens the market link for that package.
		assertEquals(View.VISIBLE, movie.findViewById(R.id.version_err).getVisibility());
		assertEquals(View.GONE, movie.findViewById(R.id.youtube_area).getVisibility());
		movie.findViewById(R.id.googleplay).performClick();
		assertEquals("market://details?id=com.google.android.youtube", shadowOf(movie).getNextStartedActivity().getDataString());
	}

	@Test
	public void prSharesByLineFacebookTwitterAndMail() throws Exception {
		PrActivity pr = open(launch(), "114", PrActivity.class);
		assertEquals("京屋のアプリで便利なクーポンをゲット！", ((TextView) pr.findViewById(R.id.pr_detail)).getText().toString());
		// The PR image loads in the background, so its visibility is waited for before sharing.
		waitFor(() -> pr.findViewById(R.id.pr_image).getVisibility() == View.VISIBLE);
		List<Intent> sent = new ArrayList<>();
		for (int which = 0; which < 4; which++) {	// LINE, Facebook, Twitter, mail
			// Each pass opens the share chooser again, picks the next item and records the one
			// intent that item started.
			pr.findViewById(R.id.btn_pr).performClick();
			shadowOf(dialog()).clickOnItem(which);
			sent.add(shadowOf(pr).getNextStartedActivity());
		}
		// The body the app builds: the PR text, a blank line, the Android store link, a blank line
		// and the iPhone link, with lines joined by CRLF.
		String body = "京屋のアプリで便利なクーポンをゲット！\r\n\r\nAndroidの方\r\nhttps://play.google.com/store/apps/details?id="
				+ "com.drasavan.ra_54_kyoya\r\n\r\niPhoneの方\r\nhttps://apps.apple.com/app/id000000000";
		// LINE and Twitter get the body URL-encoded into their scheme URIs, while Facebook and
		// mail carry it unencoded as EXTRA_TEXT.
		assertEquals("line://msg/text/" + URLEncoder.encode(body, "UTF-8"), sent.get(0).getDataString());
		assertEquals("com.facebook.katana", sent.get(1).getPackage());
		assertEquals(body, sent.get(1).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("twitter://post?message=" + URLEncoder.encode(body, "UTF-8"), sent.get(2).getDataString());
		assertEquals("mailto:", sent.get(3).getDataString());
		assertEquals("アプリを紹介する", sent.get(3).getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		assertEquals(body, sent.get(3).getStringExtra(Intent.EXTRA_TEXT));
		// checkActivities(true) makes starting an intent that no activity handles throw, as a
		// device would; the app answers that with the not-installed message.
		shadowOf(pr.getApplication()).checkActivities(true);	// a device without a mail app
		pr.findViewById(R.id.btn_pr).performClick();
		shadowOf(dialog()).clickOnItem(3);
		assertEquals(pr.getString(R.string.send_note_message_not_installed), message());
	}

	@Test
	public void privacyPolicyLeadsToTheMemberScreen() {
		// Launched without signIn, so the policy tile is reached as by a visitor.
		TopActivity top = launch();	// no member yet
		PrivacyPolicyActivity policy = open(top, "110", PrivacyPolicyActivity.class);
		assertEquals("個人情報の取り扱いについて", ((TextView) policy.findViewById(R.id.txt_privacy_policy_title)).getText().toString());
		// Consenting starts the member screen and finishes the policy screen.
		policy.findViewById(R.id.btn_consent).performClick();
		assertEquals(MemberActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
		assertTrue(policy.isFinishing());
		// Opened again from the same top screen; disagreeing only finishes it.
		PrivacyPolicyActivity again = open(top, "110", PrivacyPolicyActivity.class);
		again.findViewById(R.id.btn_disagree).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void communityPostsAMessageOnce() {
		signIn();
		TopActivity top = launch();
		tap(top, "112");
		ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class,
				shadowOf(top).getNextStartedActivity()).setup();
		CommunityActivity community = c.get();
		PostingWebView web = Shadow.extract(((LinearLayout) community.findViewById(R.id.webView_area)).getChildAt(0));
		assertTrue(web.page.contains("<ul id=\"posts\"></ul>"));
		((TextView) community.findViewById(R.id.edt_msg)).setText("だし巻き卵が美味しかったです & 湯豆腐=100%");
		community.findViewById(R.id.btn_send).performClick();
		assertTrue(web.page.contains("<b>はなこ</b>"));
		assertTrue(web.page.contains("だし巻き卵が美味しかったです"));
		c.pause().resume();	// back to the screen: a reload, not a second post
		community.findViewById(R.id.btn_update).performClick();
		// Exactly one post after the send, the pause-resume and the update tap; the server stores
		// an admin id, the member's login and, at index 3, the text.
		assertEquals(1, server.posts.size());
		assertEquals("kyoya_admin", server.posts.get(0)[0]);
		assertEquals("hanako@example.com", server.posts.get(0)[1]);
		assertEquals("だし巻き卵が美味しかったです & 湯豆腐=100%", server.posts.get(0)[3]);
		// Nothing the screen started may still be running when the test ends.
		assertTrue(idle());
	}

	@Test
	public void mapShowsMarkersRouteAndNavigation() throws Exception {
		signIn();
		server.set("//items[cd='111']/item_map_sub/map_list[1]/cd", "");	// a sub without cd gets no marker
		server.set("//items[cd='111']/item_map_sub/map_list[cd='1112']/map_detail/bg_color", "");	// its detail takes the default
		MapsV2Activity map = open(launch(), "111", MapsV2Activity.class);
		FakeMap g = new FakeMap();
		// onMapReady is called by hand with the fake's GoogleMap, so everything the screen does to
		// the map lands in FakeMap's lists.
		map.onMapReady(g.map);
		// the user grants the location permission asked for at start
		shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		map.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The sub whose cd was emptied gets no marker, leaving these two, in server order.
		assertEquals(2, g.markers.size());
		assertEquals("京屋 本店", g.markers.get(0).getTitle());
		assertEquals("京屋 祇園店", g.markers.get(1).getTitle());
		map.findViewById(R.id.img_location).performClick();	// follow my location before the map has a fix
		((zzar) g.listeners.get("setOnMarkerClickListener")).zza(g.marker(1));
		// Google's Directions reply, handed to the screen's parser as its download would
		Constructor<?> parser = Class.forName(MapsV2Activity.class.getName() + "$ParserTask").getDeclaredConstructor(MapsV2Activity.class);
		// ParserTask is an inner class not reachable from here, so reflection opens its
		// constructor, which takes the enclosing screen, and hands it a Directions-style JSON
		// reply instead of a download.
		parser.setAccessible(true);
		((AsyncTask<String, ?, ?>) parser.newInstance(map)).execute("{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":"
				+ "{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}],\"status\":\"OK\"}");
		// The parser runs as an AsyncTask, so the test waits until one polyline is on the map
		// before checking its third point.
		waitFor(() -> g.lines.size() == 1);
		assertEquals(new LatLng(43.252, -126.453), g.lines.get(0).getPoints().get(2));
		// Registering the Maps navigation activity lets the navigation intent resolve, so the
		// screen can start it.
		shadowOf(map.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity"));
		map.findViewById(R.id.img_navigation).performClick();
		// The navigation URI carries the tapped marker's position and mode=w.
		assertEquals("google.navigation:///?ll=35.0038,135.7781&mode=w", shadowOf(map).getNextStartedActivity().getDataString());
		((zzab) g.listeners.get("setOnInfoWindowClickListener")).zze(g.marker(1));
		Intent detail = shadowOf(map).getNextStartedActivity();
		// The info-window tap on marker 1 opens the detail of sub 1112, whose bg_color was
		// emptied; building that screen checks the default colour is used without failing.
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1112", ((Items) detail.getSerializableExtra("items")).getCd());
		Robolectric.buildActivity(DetailActivity.class, detail).setup();
	}

	@Test
	public void reserveMapOpensTheShopsReservation() throws Exception {
		signIn();
		server.set("//items[cd='122']/item_map_sub/map_list[1]/cd", "");	// a sub without cd gets no pin
		ReserveMapActivity map = open(launch(), "122", ReserveMapActivity.class);
		FakeMap g = new FakeMap();
		map.onMapReady(g.map);	// no location permission: the map is shown without my location
		assertEquals(2, g.markers.size());
		// The second pin offers a tap to reserve, and its info-window tap opens ReserveActivity
		// with that pin's item, shop number 3.
		assertEquals("タップで予約", g.markers.get(1).getSnippet());
		((zzab) g.listeners.get("setOnInfoWindowClickListener")).zze(g.marker(1));
		Intent reserve = shadowOf(map).getNextStartedActivity();
		assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
		assertEquals("3", ((Items) reserve.getSerializableExtra("items")).getShop_no());
	}

	// ---- the user, the device and Google's services, played from outside ----

	/** Google's map: a GoogleMap around a delegate that keeps what the app asks of it, as the real one would. */
	static class FakeMap implements InvocationHandler {
		/**
		 * Markers and polylines are kept in the order the app added them, and listeners by the
		 * name of the setter that received them.
		 */
		final List<MarkerOptions> markers = new ArrayList<>();
		final List<PolylineOptions> lines = new ArrayList<>();
		final Map<String, Object> listeners = new HashMap<>();
		/**
		 * Every call the GoogleMap makes on its delegate comes to invoke.
		 */
		final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));

		/**
		 * The factories' delegates are static, so each new FakeMap replaces those of the one
		 * before; the app's camera and icon calls need them in place before they work.
		 */
		FakeMap() {
			CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, this));
			BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zze.class, this));
		}

		/**
		 * Builds a dynamic proxy of interface c whose every call goes to h.
		 */
		static <T> T proxy(Class<T> c, InvocationHandler h) {
			return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, h));
		}

		/** The n-th marker the map made ("m" + n), as the map hands it to the app's listeners. */
		zzt marker(int n) {
			// Marker proxies answer getId with "m" plus n and getPosition from the n-th
			// MarkerOptions, and pass other calls to invoke; two proxies made for the same n are
			// different objects that report the same id.
			return proxy(zzt.class, (p, m, a) -> m.getName().equals("getId") ? "m" + n
					: m.getName().equals("getPosition") ? markers.get(n).getPosition() : invoke(p, m, a));
		}

		@Override
		public Object invoke(Object p, Method m, Object[] a) {
			String n = m.getName();
			// addMarker stores the options and returns the marker for index size - 1, so the first
			// marker added is "m0".
			if (n.equals("addMarker")) {
				markers.add((MarkerOptions) a[0]);
				return marker(markers.size() - 1);
			}
			if (n.equals("addPolyline")) {
				lines.add((PolylineOptions) a[0]);
				// The returned polyline drops its options from lines when remove is called, so a
				// screen that replaces its route still shows one line; other calls go to invoke.
				return proxy(m.getReturnType(), (q, r, b) -> r.getName().equals("remove") ? lines.remove(a[0]) && false : invoke(q, r, b));
			}
			// Each setOn... listener is kept under the setter's name so tests can fire it later;
			// the call then goes on to return a default.
			if (n.startsWith("setOn")) listeners.put(n, a[0]);
			// Enabling my location without the fine-location grant throws, so a screen that turns
			// it on before the grant fails the test.
			if (n.equals("setMyLocationEnabled") && (Boolean) a[0] && RuntimeEnvironment.getApplication()
					.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
			// A fixed camera at zoom 14, so code that reads the camera position gets a value.
			if (n.equals("getCameraPosition")) return CameraPosition.fromLatLngZoom(new LatLng(35.0037, 135.7681), 14);
			// hashCode and equals go by identity, so proxies can be compared and used as map keys.
			if (n.equals("hashCode")) return System.identityHashCode(p);
			if (n.equals("equals")) return p == a[0];
			Class<?> r = m.getReturnType();
			// Calls returning an object wrapper get the method name wrapped, a non-null value.
			if (r == IObjectWrapper.class) return ObjectWrapper.wrap(n);
			// Other interface returns get a new proxy with the same handler, so chained calls keep
			// working.
			if (r.isInterface()) return proxy(r, this);
			// Primitive returns get false, 0 or 0f; any other type, String included, gets null.
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
		}
	}
}
