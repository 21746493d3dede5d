/*
 * Covers the member screen end to end against ShopServer: registration with its field checks,
 * update, withdrawal, backup and restore by key, the mails sent under member authentication,
 * address lookup from a postal code, the member card and barcode, and introducer codes. A step
 * types into fields, taps the footer button and confirms the dialog with yes. It then reads the
 * dialog's message, the server's member records, TopActivity.member or the files the app saved.
 * The helpers at the end open the member screen through the privacy policy when needed, and they
 * wait until no progress dialog shows after each request.
 */
package com.drasavan.ra_54_kyoya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.qrcode.QRCodeReader;

import com.drasavan.ra_54_kyoya.screens.IntroduceDialogFragment;
import com.drasavan.ra_54_kyoya.screens.MemberActivity;
import com.drasavan.ra_54_kyoya.screens.PrivacyPolicyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import shop.ShopServer;

public class MemberTest extends AppTest {

	@Test
	public void registerValidatesFieldsAndRefusesADuplicateKey() {
		MemberActivity m = openMember(launch());
		footer(m);
		// The first check applied to an all-empty form is the one on the key; strip removes the
		// padding around the message.
		assertEquals("メールアドレスを入力してください。", message().strip());
		type(m, R.id.edt_member_key, "taro@example.com");
		type(m, R.id.edt_member_nickname, "taro");
		type(m, R.id.edt_member_tel, "07512");
		footer(m);
		assertEquals("電話番号は10桁以上で入力してください。", message().strip());
		// Validation runs before any request, so the server recorded no member post.
		assertNull(server.last("xml_member"));

		type(m, R.id.edt_member_key, "hanako@example.com");
		type(m, R.id.edt_member_tel, "");
		footer(m);
		yes();
		// A key the server already has is refused after confirmation, and the existing record
		// keeps its name.
		assertEquals("このIDはすでに登録されています。", message());
		assertEquals("はなこ", server.members.get("hanako@example.com").name);

		type(m, R.id.edt_member_key, "taro@example.com");
		type(m, R.id.edt_member_tel, "0751112222");
		m.findViewById(R.id.btn_man).performClick();
		m.findViewById(100).performClick();	// first segment section: pick its first segment
		// The list entry at index 1 is confirmed with yes and becomes the member's only segment,
		// seg_a1.
		shadowOf(dialog()).clickOnItem(1);
		yes();
		footer(m);
		yes();
		assertEquals("会員登録が完了しました。", message());
		ShopServer.Member s = server.members.get("taro@example.com");
		// Gender 1 follows from the man button, and the segment list prints as one element.
		assertEquals(Arrays.asList("taro", "1", "0751112222", "[seg_a1]"), Arrays.asList(s.name, s.gender, s.tel, "" + s.segments));
		// The code that the server assigned reaches the app's shared member state.
		assertEquals(s.cd, TopActivity.member.getCd());
		assertEquals("taro@example.com", text(m, R.id.txt_member_key_update));

		m.findViewById(R.id.btn_card).performClick();	// the member card: QR code of the introduction code
		Dialog card = dialog(m, "member card");
		assertEquals("紹介コード：" + s.introductionCd, ((TextView) card.findViewById(R.id.introducer_cd)).getText().toString());
		// The QR image is decoded back and must equal the introduction code.
		assertEquals(s.introductionCd, decode(card.findViewById(R.id.qr_code), new QRCodeReader()));
	}

	@Test
	public void updateThenWithdrawLeavesTheDeviceUnregistered() {
		server.set("//items[cd='110']/id_type", "2");	// members log in with a number
		MemberActivity m = openMember(launch());
		register(m, "12345678");
		// With id_type 2 the key field is labelled as a member number.
		assertEquals("会員番号", text(m, R.id.txt_member_key));
		type(m, R.id.edt_member_nickname, "jiro");
		footer(m);
		yes();
		assertEquals("会員情報を更新しました。", message());
		assertEquals("jiro", server.members.get("12345678").name);

		m.findViewById(R.id.btn_withdrawal).performClick();
		yes();
		assertEquals("退会しました。", message());
		// Withdrawal removes the server record and clears the local id; the final yes closes the
		// screen.
		assertNull(server.members.get("12345678"));
		assertNull(TopActivity.member.getId());
		yes();
		assertTrue(m.isFinishing());
	}

	@Test
	public void backupShowsTheKeyAndRestoreNeedsIt() {
		server.item("110").removeChild(server.item("110").getElementsByTagName("parse_segments").item(0));	// no segments
		MemberActivity m = openMember(launch());
		register(m, "taro@example.com");
		m.findViewById(R.id.btn_data).performClick();
		footer(m);
		yes();
		// The backup shows the key and the server's check key, then leaves the device without a
		// member id.
		assertEquals("taro@example.com", text(m, R.id.txt_member_popup_key));
		String key = server.members.get("taro@example.com").checkKey;
		assertEquals(key, text(m, R.id.txt_member_popup_restore_key));
		assertNull(TopActivity.member.getId());

		m = openMember(launch());	// the device starts unregistered, as a new install does
		m.findViewById(R.id.btn_data).performClick();
		type(m, R.id.edt_member_key, "taro@example.com");
		type(m, R.id.edt_member_restore, "WRONGKEY");
		footer(m);
		yes();
		// A wrong check key is refused; the right one restores the member and the server empties
		// the check key.
		assertEquals("IDまたは引継ぎキーが違います。", message());
		type(m, R.id.edt_member_restore, key);
		footer(m);
		yes();
		assertEquals("会員情報を復元しました。", message());
		assertEquals("", server.members.get("taro@example.com").checkKey);
		assertEquals("taro@example.com", TopActivity.member.getId());
		assertEquals("taro", text(m, R.id.edt_member_nickname));
	}

	@Test
	public void memberAuthSendsKeyRegistrationAndPasswordMails() {
		// With use_member_auth set to 1, the server logs each mail as an array that starts with
		// the address and the mail's kind.
		server.set("/mymakeapp/use_member_auth", "1");
		MemberActivity m = openMember(launch());
		m.findViewById(R.id.btn_data).performClick();	// forgotten key, on the restore tab
		type(m, R.id.edt_member_key, "hanako@example.com");
		m.findViewById(R.id.relative_member_question).performClick();
		yes();
		assertEquals("メールを送信しました。", message());
		assertArrayEquals(new String[] { "hanako@example.com", "question", "KYOYA123" }, server.mails.get(0));

		m.findViewById(R.id.btn_insert).performClick();
		register(m, "taro@example.com");
		// Under member authentication, registration is only provisional until the mailed link is
		// used.
		assertEquals("仮登録しました。届いたメールから本登録を完了してください。", message());
		m.findViewById(R.id.btn_cont_upd_mail).performClick();
		yes();
		assertEquals("本登録用のメールを再送信しました。", message());
		assertEquals("registration", server.mails.get(1)[1]);

		server.members.get("taro@example.com").isTemp = "0";	// the member completed the registration mail
		m = openMember(launch());
		m.findViewById(R.id.btn_cont_upd_pass).performClick();
		yes();
		assertEquals("メールを送信しました。", message());
		// Only the address and the kind are compared; any further fields of this mail are not
		// checked.
		assertArrayEquals(new String[] { "taro@example.com", "question" }, Arrays.copyOf(server.mails.get(2), 2));

		server.members.remove("taro@example.com");	// a backup the server refuses says so
		m.findViewById(R.id.btn_data).performClick();
		footer(m);
		yes();
		// A backup that the server refuses ends with this failure message, not with the backup
		// screen.
		assertEquals("ログアウトできませんでした。", message());
	}

	@Test
	public void leavingTheZipcodeFieldLooksUpTheAddress() {
		MemberActivity m = openMember(launch());
		leave(m, "600-8001");
		// A hyphenated code is rejected as not being half-width digits before any lookup is made.
		assertEquals("郵便番号は半角数字で入力してください。", message());
		leave(m, "6008001");
		// The lookup is asynchronous, so the wait keeps the address field from being read too
		// early.
		waitFor(() -> !text(m, R.id.txt_member_address1).isEmpty());
		assertEquals("京都府京都市下京区四条通", text(m, R.id.txt_member_address1));
		type(m, R.id.edt_member_address, "1-2-3");
		register(m, "taro@example.com");
		ShopServer.Member s = server.members.get("taro@example.com");
		// The zip code, the looked-up address and the typed remainder are stored as three separate
		// fields.
		assertEquals(Arrays.asList("6008001", "京都府京都市下京区四条通", "1-2-3"), Arrays.asList(s.zipcode, s.address, s.addressSub));

		server.set("//items[cd='110']/address_type", "");	// no address type: the whole address is one field
		MemberActivity u = openMember(launch());
		// The saved address comes back in the single address field, and the update sends it as the
		// address.
		assertEquals("京都府京都市下京区四条通", text(u, R.id.edt_member_address));
		footer(u);
		yes();
		assertEquals("京都府京都市下京区四条通", s.address);
	}

	@Test
	public void topScreenShowsTheMemberBarcode() {
		register(openMember(launch()), "taro@example.com");
		TopActivity top = launch();
		ViewGroup icons = top.findViewById(R.id.member_barcode);
		// The barcode button is the last icon in the member bar.
		icons.getChildAt(icons.getChildCount() - 1).performClick();
		Dialog d = dialog(top, "member barcode");
		String number = server.members.get("taro@example.com").cardNumber;
		assertEquals(number, ((TextView) d.findViewById(R.id.titlebar_member_barcode_number)).getText().toString());
		// Decoded as EAN-13, the barcode must equal the card number, and the dialog must run full
		// screen.
		assertEquals(number, decode(d.findViewById(R.id.member_barcode), new EAN13Reader()));
		assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void introducerCodeFromTheTopScreenOpensRegistration() {
		server.set("/mymakeapp/member_introduction/use_introduction", "1");
		// follow checks that the splash started the top screen, then builds that screen.
		TopActivity top = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), TopActivity.class);
		Dialog d = dialog(top, "introduce first");
		type(d, "99999999", R.id.btn_regist_now);
		// An unknown code keeps the dialog's error message; a known code opens the member screen.
		assertEquals("この紹介コードは存在しません。", message());
		type(d, "80001001", R.id.btn_regist_now);	// hanako's code
		MemberActivity m = follow(top, MemberActivity.class);
		register(m, "taro@example.com");
		assertEquals("1001", server.members.get("taro@example.com").introducer);
		// The server links the new member to the introducer and credits points to both: two to the
		// new member and seven to the introducer.
		assertEquals(Arrays.asList(2, 7), Arrays.asList(server.members.get("taro@example.com").point, server.members.get("hanako@example.com").point));
	}

	@Test
	public void memberScreenSavesOnlyAKnownIntroducerCode() {
		server.set("/mymakeapp/member_introduction/use_introduction", "1");
		TopActivity top = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), TopActivity.class);
		// Putting registration off sends the user on without a code, and the member screen then
		// asks for the code again.
		dialog(top, "introduce first").findViewById(R.id.btn_regist_after).performClick();
		MemberActivity m = openMember(top);
		Dialog d = dialog(m, "introduce next");
		type(d, "99999999", R.id.btn_set_ok);
		assertEquals("この紹介コードは存在しません。", message());
		// introduce_data.txt keeps "1@" followed by the code, and an unknown code leaves the code
		// part empty.
		assertEquals("1@", new FileManager(m).getStringToText("introduce_data.txt").get(0));
		type(d, "80001001", R.id.btn_set_ok);
		assertEquals("1@80001001", new FileManager(m).getStringToText("introduce_data.txt").get(0));
		// Saving a known code closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void dialogsOutliveATurnOfTheScreen() {	// the system recreates a screen with its dialogs
		server.set("/mymakeapp/member_introduction/use_introduction", "1");
		ActivityController<TopActivity> c = top();
		dialog(c.get(), "introduce first");
		TopActivity top = c.recreate().get();	// the screen shows a new introducer dialog, and only that one
		Dialog d = dialog(top, "introduce first");
		// Recreating the screen must not add a second copy of the dialog fragment.
		assertEquals(1, top.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof IntroduceDialogFragment).count());
		type(d, "80001001", R.id.btn_regist_now);	// hanako's code
		MemberActivity registered = follow(top, MemberActivity.class);
		register(registered, "taro@example.com");

		ActivityController<MemberActivity> m = Robolectric.buildActivity(MemberActivity.class, registered.getIntent()).setup();
		m.get().findViewById(R.id.btn_card).performClick();
		dialog(m.get(), "member card");
		assertNull(m.recreate().get().getSupportFragmentManager().findFragmentByTag("member card"));	// closed: the card button opens it again

		// A new top screen for the now registered member shows the barcode icon once loading ends.
		c = top();
		waitFor(() -> idle());
		ViewGroup icons = c.get().findViewById(R.id.member_barcode);
		icons.getChildAt(icons.getChildCount() - 1).performClick();
		dialog(c.get(), "member barcode");
		c.recreate();
		waitFor(() -> idle());
		// The barcode dialog is not restored after the screen is recreated.
		assertNull(c.get().getSupportFragmentManager().findFragmentByTag("member barcode"));
	}

	@Test
	public void zipcodeWithoutAnAddressFieldIsSavedAlone() {
		server.set("//items[cd='110']/use_address", "0");
		MemberActivity m = openMember(launch());
		for (String zipcode : new String[] { "", "6008001" }) {	// passed over, then typed
			type(m, R.id.edt_member_zipcode, zipcode);
			m.findViewById(R.id.edt_member_zipcode).requestFocus();
			m.findViewById(R.id.edt_member_tel).requestFocus();
			// Both passes leave the field and wait for any request; only the code typed on the
			// second pass is sent with the registration.
			waitFor(() -> idle());
		}
		register(m, "taro@example.com");
		assertEquals("6008001", server.members.get("taro@example.com").zipcode);
	}

	// ---- helpers ----

	/** Taps the member tile (item 110) on the top screen; an unregistered user passes the privacy policy first. */
	private MemberActivity openMember(TopActivity top) {
		tap(top, "110");
		// peek leaves the intent in place for follow to take; for a registered user the tap opens
		// the member screen straight away.
		if (shadowOf(top).peekNextStartedActivity().getComponent().getClassName().equals(MemberActivity.class.getName()))
			return follow(top, MemberActivity.class);
		PrivacyPolicyActivity p = follow(top, PrivacyPolicyActivity.class);
		p.findViewById(R.id.btn_consent).performClick();
		return follow(p, MemberActivity.class);
	}

	/**
	 * Fills in only the key and the nickname, then confirms; every other field keeps whatever the
	 * test typed.
	 */
	private static void register(MemberActivity m, String id) {
		type(m, R.id.edt_member_key, id);
		type(m, R.id.edt_member_nickname, "taro");
		footer(m);
		yes();
	}

	/** The top screen that SplashActivity starts, with its controller. */
	private static ActivityController<TopActivity> top() {
		// The splash is built only for the intent it starts.
		return Robolectric.buildActivity(TopActivity.class,
				shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity()).setup();
	}

	/** Types the zipcode and moves the focus on to the next field. */
	private static void leave(MemberActivity m, String zipcode) {
		type(m, R.id.edt_member_zipcode, zipcode);
		m.findViewById(R.id.edt_member_zipcode).requestFocus();
		// Focusing the zip field and then the address field makes the zip field lose focus, which
		// sets off its check or its lookup.
		m.findViewById(R.id.edt_member_address).requestFocus();
		waitFor(() -> idle());
	}

	/** Types a code into the introducer dialog and taps the given button. */
	private static void type(Dialog d, String code, int button) {
		((TextView) d.findViewById(R.id.introduce_code)).setText(code);
		d.findViewById(button).performClick();
		waitFor(() -> idle());
	}

	private static Dialog dialog(FragmentActivity a, String tag) {
		// The fragment appears only once its transaction has run, so the wait loops until the tag
		// is found before its dialog is read.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Reads the code drawn in an image view. */
	private static String decode(ImageView v, Reader reader) {
		// The image must hold a BitmapDrawable. Its pixels go to ZXing as an RGB luminance source,
		// and a failed decode becomes an assertion failure.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void type(MemberActivity m, int id, String s) { ((TextView) m.findViewById(id)).setText(s); }
	private static String text(MemberActivity m, int id) { return ((TextView) m.findViewById(id)).getText().toString(); }
	private static void footer(MemberActivity m) { m.findViewById(R.id.btn_footer).performClick(); }

	/** Confirms the latest dialog and waits for the request it sends. */
	private static void yes() {
		// dialog() returns the latest AlertDialog; its positive button confirms, and the wait
		// covers the request that follows.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> idle());
	}
}
