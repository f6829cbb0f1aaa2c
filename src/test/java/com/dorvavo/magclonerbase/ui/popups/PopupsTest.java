/*
 * Robolectric tests that drive the issue, subscriptions, login and preview popups through the real
 * injected graph, against a local HTTP server on the port of the app's server_url. Each test opens
 * a popup the way the app does, from a hosted fragment, then builds the started activity from the
 * recorded intent. Network answers arrive through Volley on the main looper, so waitFor idles that
 * looper until a condition holds. The images context records each requested path in requested,
 * which tests clear and poll to prove which pictures a screen fetched.
 */
package com.dorvavo.magclonerbase.ui.popups;

import static com.triactivemedia.boxingnewsus.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v7.widget.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.dorvavo.magclonerbase.application.*;
import com.dorvavo.magclonerbase.ui.activities.ActivityPreview;
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions.GetSubscriptionsValue;
import com.dorvavo.magclonerreader.datamodel.*;
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData;
import com.dorvavo.magclonerreader.pricing.SubscriptionPricing;
import com.dorvavo.magclonerreader.ui.BaseFragment;
import com.dorvavo.magclonerreader.utils.*;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.triactivemedia.boxingnewsus.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;
import java.util.function.BooleanSupplier;

import magazineserver.MagazineServer;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	/**
	 * Over thirty characters, so the issue popup shows it as the description instead of the
	 * title's synopsis.
	 */
	private static final String LONG = "A synopsis longer than thirty characters";
	// 12 issues a year at 4: six at 22.80 save 5%, not shown; a year at 36 saves 25%.
	private static final String SUBS = "{Frequency:12,ListSubsInfoAppData:[{Price:22.8,NumberOfIssues:6},"
			+ "{SubscriptionId:2,Price:36,Autorenewable:true,NumberOfMonths:12},{Price:4,HumanPrice:'$4',"
			+ "Autorenewable:true,NumberOfMonths:1,FreeTrial:true,TrialLengthDays:7}]}";

	/**
	 * Base URL of the images context; it stays null until the first startServer call and then
	 * marks the server as running.
	 */
	private static String IMAGES;
	/** The paths asked of IMAGES, which answers each with a 1-pixel PNG */
	private static final List<String> requested = new Vector<>();

	/** The server's stand-in at the app's setting, with the app's title and images */
	@Before
	public void startServer() throws Exception {
		// IMAGES is static, so only the first call binds the port; a second bind to the same port
		// would fail.
		if (IMAGES != null)
			return;
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		// Listens on the port taken from server_url, so requests from ApiRequests, which prefixes
		// that same URL, reach this server; the server is also given the app's title guid.
		HttpServer server = MagazineServer.start(Uri.parse(url).getPort(), RuntimeEnvironment.getApplication().getString(R.string.magazine_title_guid));
		IMAGES = url + "images/";
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		server.createContext("/images/", exchange -> {
			// substring(7) drops the leading "/images", so "/images/page5" is recorded as
			// "/page5", the form the tests look for.
			requested.add(exchange.getRequestURI().getPath().substring(7));
			// Every image answer is the same small PNG, enough for ImageRequest to decode a bitmap
			// and set a drawable.
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
	}

	/** Runs the main looper, where Volley answers, until done or five seconds have passed */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds of 20 ms make the five-second limit, and idling first delivers any Volley
		// responses already posted to the main looper.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Accepts an Activity or a View as the search root, so the same helpers work on whole popups
	 * and on single subscription rows.
	 */
	private static View view(Object root, int id) {
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	private static int visibility(Object root, int id) {
		return view(root, id).getVisibility();
	}

	private static int tint(Object root, int id) {
		// Reads the button's support background tint, which the tests compare with the colour 7
		// passed when the popup was opened.
		return ((AppCompatButton) view(root, id)).getSupportBackgroundTintList().getDefaultColor();
	}

	/** Asserts the texts of views by id: id, text, id, text... */
	private static void texts(Object root, Object... idsAndTexts) {
		// Reads the pairs two at a time, so idsAndTexts must have an even length.
		for (int i = 0; i < idsAndTexts.length; i += 2)
			assertEquals(idsAndTexts[i + 1], ((TextView) view(root, (int) idsAndTexts[i])).getText().toString());
	}

	private static BaseFragment screen() {
		BaseFragment screen = new BaseFragment();
		// commitNow attaches the fragment at once, so screen.getActivity() is already set when a
		// popup is started from it.
		Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction().add(screen, "").commitNow();
		return screen;
	}

	/** What the activity started for request 1001 (a fragment's in the low 16 bits) */
	private static <T extends Activity> ActivityController<T> started(Activity activity, Class<T> popup) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Only the low 16 bits are compared, so the check holds whether a fragment or an activity
		// started the popup.
		assertEquals(1001, started.requestCode & 0xffff);
		// The activity is built but not yet created, so callers can inject it or change settings
		// before setup runs onCreate.
		return Robolectric.buildActivity(popup, started.intent);
	}

	private static void clickOffline(Activity popup, View view) {
		// A null active network makes UserSession.isOnline return false.
		shadowOf((ConnectivityManager) popup.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view.performClick();
		// Offline, the tap must leave the popup open and show the no-connection dialog instead.
		assertFalse(popup.isFinishing());
		assertEquals(popup.getString(R.string.no_connection_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static Issue issue(String fields) {
		// fields is placed before the closing brace, so it must be empty or start with a comma;
		// Gson's lenient parsing accepts the unquoted names and single quotes.
		return new Gson().fromJson("{Name:'June',TitleName:'Boxing',HumanPrice:'$3',LowCoverUrl:'" + IMAGES + "cover',PreviewPages:[2,5,9],"
				+ "PreviewPageUrl:'" + IMAGES + "page%d',CustomPreviewPageUrl:'" + IMAGES + "custom%d'" + fields + "}", Issue.class);
	}

	/** A test injects a popup before it is created to change the app's settings. */
	private static AppComponent component() {
		return ((BaseApplication) RuntimeEnvironment.getApplication()).getComponent();
	}

	private static ActivityController<PopupIssue> buildIssue(String fields) {
		BaseFragment screen = screen();
		PopupIssue.showIssue(screen, issue(fields), null, 0, 7);
		ActivityController<PopupIssue> controller = started(screen.getActivity(), PopupIssue.class);
		// Injecting before setup gives the test the component's singleton MagazineManager and
		// UserSession, so fields changed on them are what the popup reads when it is created.
		component().inject(controller.get());
		return controller;
	}

	private static PopupIssue startIssue(String fields) {
		return buildIssue(fields).setup().get();
	}

	@Test
	public void issueDetails() throws Exception {
		// Both synopses are long and Custom is set, so the issue's own synopsis and the
		// "available" custom note are expected.
		PopupIssue popup = startIssue(",IssueSynopsis:'" + LONG + "',TitleSynopsis:'" + LONG + "',Custom:true");
		texts(popup, popup_issue_textview_title, "June", popup_issue_textview_description, LONG,
				popup_issue_textview_custom, "Custom edition available", popup_issue_button_buy_issue, "$3");
		assertEquals(View.GONE, visibility(popup, popup_issue_epub));
		// 7, the last argument given to showIssue, becomes the buy button's tint.
		assertEquals(7, tint(popup, popup_issue_button_buy_issue));
		assertEquals("Boxing", popup.getSupportActionBar().getTitle());
		// The popup must fetch the cover and all three preview pages: 2, 5 and 9.
		waitFor(() -> requested.containsAll(List.of("/cover", "/page2", "/page5", "/page9")));

		BaseFragment screen = screen();
		// The variant with transition options must also start PopupIssue for request 1001.
		PopupIssue.showIssueWithOptions(screen, issue(""), 0, 7, ActivityOptionsCompat.makeBasic());
		started(screen.getActivity(), PopupIssue.class);
	}

	@Test
	public void issueDetailRules() {
		// A 30-character synopsis is too short: the title's takes its place.
		texts(startIssue(",IssueSynopsis:'exactly thirty characters long',TitleSynopsis:'Short',Free:true"),
				popup_issue_textview_description, "Short", popup_issue_button_buy_issue, "Download");
		// A long issue synopsis, no human price and a custom-only issue: the title-name field is
		// empty, the custom note says "only", and the buy button reads "Buy".
		texts(startIssue(",IssueSynopsis:'" + LONG + "',TitleSynopsis:'Short',HumanPrice:null,Custom:true,CustomOnly:true"),
				popup_issue_textview_title_name, "", popup_issue_textview_custom, "Custom edition only", popup_issue_button_buy_issue, "Buy");

		ActivityController<PopupIssue> controller = buildIssue(",Custom:true");
		// Disabling purchases on the shared MagazineManager hides the buy button, and CustomMode
		// NONE hides the custom row even though the issue is custom.
		ReflectionHelpers.setField(controller.get().magazineManager, "purchasingDisabled", true);
		ReflectionHelpers.setField(ReflectionHelpers.getField(controller.get(), "userSession"), "customMode", DeviceInfo.CustomMode.NONE);
		PopupIssue popup = controller.setup().get();
		assertEquals(View.GONE, visibility(popup, popup_issue_button_buy_issue));
		assertEquals(View.GONE, visibility(popup, popup_issue_custom));
	}

	@Test
	public void buyingHandsTheIssueBackWhenOnline() {
		PopupIssue popup = startIssue("");
		view(popup, popup_issue_button_buy_issue).performClick();
		// 3001 is the issue popup's buy result, with the issue returned in EXTRA_ISSUE.
		assertEquals(3001, shadowOf(popup).getResultCode());
		assertEquals("June", ((Issue) shadowOf(popup).getResultIntent().getParcelableExtra(PopupIssue.EXTRA_ISSUE)).getName());
		popup = startIssue("");
		clickOffline(popup, view(popup, popup_issue_button_buy_issue));
	}

	/** Taps a thumbnail that the strip has asked for: its preview asks again. */
	private static Intent preview(PopupIssue popup, int position, String page) throws Exception {
		// The strip must have asked for the thumbnail first; clearing requested then ensures that
		// the wait after the tap sees the preview's own request, not the earlier fetch.
		waitFor(() -> requested.contains(page));
		requested.clear();
		((RecyclerView) view(popup, popup_issue_recyclerview_preview)).findViewHolderForAdapterPosition(position).itemView.performClick();
		Intent preview = shadowOf(popup).getNextStartedActivityForResult().intent;
		// Setting up the preview runs its onCreate, which loads the page picture into
		// preview_imageview_page.
		ImageView view = Robolectric.buildActivity(ActivityPreview.class, preview).setup().get().findViewById(preview_imageview_page);
		waitFor(() -> view.getDrawable() != null && requested.contains(page));
		return preview;
	}

	@Test
	public void previewPagesOpenThePreview() throws Exception {
		requested.clear();
		PopupIssue popup = startIssue("");
		// A 3001 result fed back from the preview becomes the issue popup's own result.
		shadowOf(popup).receiveResult(preview(popup, 1, "/page5"), 3001, null);
		assertEquals(3001, shadowOf(popup).getResultCode());
		// 8 custom previews, though the issue has 3 pages
		popup = startIssue(",CustomOnly:true");
		// A custom-only issue shows 8 thumbnails regardless of PreviewPages, and position 3 maps
		// to "custom3" because CustomPreviewPageUrl takes the position.
		assertEquals(8, ((RecyclerView) view(popup, popup_issue_recyclerview_preview)).getAdapter().getItemCount());
		preview(popup, 3, "/custom3");

		RecyclerView strip = startIssue(",IsRtl:true").findViewById(popup_issue_recyclerview_preview);
		// A right-to-left issue lays the strip out in reverse.
		assertTrue(((LinearLayoutManager) strip.getLayoutManager()).getReverseLayout());
	}

	@Test
	public void sharingSendsTheIssueAndItsCover() throws Exception {
		PopupIssue popup = startIssue("");
		// Waits for the cover image so that a cover is available when the share is built.
		waitFor(() -> ((ImageView) view(popup, popup_issue_imageview_cover)).getDrawable() != null);
		popup.onOptionsItemSelected(new RoboMenuItem(menu_share_single));
		// The started activity is the chooser; the send intent is inside it as EXTRA_INTENT.
		Intent send = shadowOf(popup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text comes from share_issue_text with the issue's Name and TitleName.
		assertEquals("June from Boxing", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private static GetSubscriptionsValue subs(String json) {
		return new Gson().fromJson(json, GetSubscriptionsValue.class);
	}

	private static PopupSubscriptions startSubscriptions(String subs, String price) {
		BaseFragment screen = screen();
		// A null subs argument passes null on, not an empty value; the issue costs 4, the single
		// price that savings are measured against.
		PopupSubscriptions.show(screen, subs == null ? null : subs(subs), price, issue(",Price:4"), 0, 7);
		return started(screen.getActivity(), PopupSubscriptions.class).setup().get();
	}

	private static View option(PopupSubscriptions popup, int index) {
		// Rows are children of the subs layout in list order; getChildAt returns null past the
		// end.
		return ((ViewGroup) view(popup, popup_subscriptions_linearlayout_subs)).getChildAt(index);
	}

	@Test
	public void subscriptionOptions() throws Exception {
		requested.clear();
		PopupSubscriptions popup = startSubscriptions(SUBS, "$4");
		waitFor(() -> requested.contains("/cover"));
		// The frequency shown, 12, comes from the Frequency field.
		texts(popup, popup_subscriptions_textview_issue_price_amount, "$4", popup_subscriptions_textview_frequency_amount, "12");
		// Six issues at 22.80 cost 3.80 each against 4, a 5% saving, and the row shows neither a
		// per-issue nor a saving text.
		texts(option(popup, 0), popup_subscriptions_sub_textview_duration, "6 issues",
				popup_subscriptions_sub_textview_details, "", popup_subscriptions_sub_textview_details2, "");
		View year = option(popup, 1);
		// Twelve months at 12 issues a year make 12 issues, so 36 / 12 = 3.00 each, and 1 - 3/4
		// gives the 25% saving.
		texts(year, popup_subscriptions_sub_textview_duration, "12 months", popup_subscriptions_sub_textview_details2, "Save 25%");
		Spanned perIssue = (Spanned) ((TextView) view(year, popup_subscriptions_sub_textview_details)).getText();
		assertEquals("Only 3.00 per issue", perIssue.toString());
		// The coloured span starts at index 5, just after "Only ", so it covers the price.
		assertEquals(5, perIssue.getSpanStart(perIssue.getSpans(0, 99, ForegroundColorSpan.class)[0]));
		assertEquals(7, tint(year, popup_subscriptions_sub_button));
		assertEquals(View.VISIBLE, visibility(year, popup_subscriptions_sub_best_value));
		// The monthly trial row shows its trial length and HumanPrice, and its button reads "Start
		// trial".
		texts(option(popup, 2), popup_subscriptions_sub_textview_details2, "7 days free, then $4", popup_subscriptions_sub_button, "Start trial");
	}

	@Test
	public void subscriptionsMissingPriceOrSubscriptionsAndASingleOption() {
		PopupSubscriptions popup = startSubscriptions(SUBS, "");
		// An empty price hides the single-issue price row but keeps its space.
		assertEquals(View.INVISIBLE, visibility(popup, popup_subscriptions_textview_issue_price));
		popup = startSubscriptions("{ListSubsInfoAppData:[{SubscriptionId:2,Price:36,Autorenewable:true,NumberOfMonths:12}]}", null);
		// With a single option, no row is marked as best value.
		assertEquals(View.GONE, visibility(option(popup, 0), popup_subscriptions_sub_best_value));
		// Null subscriptions create no rows and log under the PopupSubscription tag.
		assertNull(option(startSubscriptions(null, "$4"), 0));
		assertEquals("Subscriptions were null", ShadowLog.getLogsForTag("PopupSubscription").get(0).msg);
	}

	@Test
	public void subscriptionPricingRules() {
		// 6 issues at 3.80 save 13% (rounded) or nothing.
		SubsInfoAppData six = subs(SUBS).getListSubsInfoAppData().get(0);
		// The six-issue offer does not renew, so the frequency of 4 is unused and each issue costs
		// 22.8 / 6 = 3.80. A single price of 3.8 is equal, 3 is cheaper and 0 means none, so each
		// gives 0.
		for (String price : new String[] {"3.8", "3", "0"})
			assertEquals(0, new SubscriptionPricing(six, issue(",Price:" + price), 4).getSavingPercent());
		// At 4.35, 1 - 3.8/4.35 is about 0.1264, which rounds to 13.
		assertEquals(13, new SubscriptionPricing(six, issue(",Price:4.35"), 4).getSavingPercent());
	}

	@Test
	public void choosingASubscriptionHandsItBackWhenOnline() {
		PopupSubscriptions popup = startSubscriptions(SUBS, "$4");
		view(option(popup, 1), popup_subscriptions_sub_button).performClick();
		// 3002 hands back the chosen SubsInfoAppData, which has id 2 for the year.
		assertEquals(3002, shadowOf(popup).getResultCode());
		assertEquals(2, ((SubsInfoAppData) shadowOf(popup).getResultIntent().getParcelableExtra(PopupSubscriptions.EXTRA_SELECTED_SUB)).getSubscriptionId());
		// Analytics logs category/action/label under its own tag, so the click event is read back
		// from the log.
		assertEquals("Homepage/Subscriptions/ClickSubscription_12_Months", ShadowLog.getLogsForTag("Analytics").get(0).msg);
		popup = startSubscriptions(SUBS, "$4");
		clickOffline(popup, view(option(popup, 0), popup_subscriptions_sub_button));
	}

	@Test
	public void subscriptionInfoOpensTheHelp() {
		startSubscriptions(SUBS, "$4").onOptionsItemSelected(new RoboMenuItem(menu_subs_info));
		assertEquals("About subscriptions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	private static ActivityController<PopupLoginRegister> buildLogin() {
		BaseFragment screen = screen();
		PopupLoginRegister.showLogin(screen);
		return started(screen.getActivity(), PopupLoginRegister.class);
	}

	/** The second password is the first unless given. */
	private static PopupLoginRegister send(boolean newAccount, String email, String... passwords) {
		// Each call opens a fresh login popup, picks the mode, fills both password fields and taps
		// next step.
		PopupLoginRegister popup = buildLogin().setup().get();
		view(popup, newAccount ? login_radio_new : login_radio_existing).performClick();
		((EditText) view(popup, login_auto_complete_email)).setText(email);
		((EditText) view(popup, login_edittext_password1)).setText(passwords[0]);
		((EditText) view(popup, login_edittext_password2)).setText(passwords[passwords.length - 1]);
		view(popup, login_button_nextstep).performClick();
		return popup;
	}

	private static void refused(PopupLoginRegister popup, int field, String message) throws Exception {
		EditText view = popup.findViewById(field);
		// Waits because server refusals arrive asynchronously; local validation errors are already
		// set.
		waitFor(() -> view.getError() != null);
		assertEquals(message, view.getError().toString());
		assertFalse(popup.isFinishing());
	}

	private static void signedIn(PopupLoginRegister popup) throws Exception {
		// Sign-in is awaited through isFinishing, and the result must then be 3008.
		waitFor(popup::isFinishing);
		assertEquals(3008, shadowOf(popup).getResultCode());
	}

	@Test
	public void registerThenSignIn() throws Exception {
		// Each test registers its own email, since the server lives across tests and a second
		// registration of the same email is refused with 409.
		signedIn(send(true, "me@example.com", "secret"));
		PopupLoginRegister popup = send(false, "me@example.com", "secret");
		signedIn(popup);
		// After sign-in, the account's email is stored in the "login" preferences.
		assertEquals("me@example.com", popup.getSharedPreferences("login", 0).getString("email", null));

		// Server refusals: 401 marks the password field, while 409 and 404 mark the email field.
		refused(send(false, "me@example.com", "wrong"), login_edittext_password1, "Wrong password");
		refused(send(true, "me@example.com", "other"), login_auto_complete_email, "This email has an account");
		refused(send(false, "no@example.com", "secret"), login_auto_complete_email, "No account has this email");
		// Local checks made before any request: an invalid email, an empty password, then
		// differing passwords on a new account.
		refused(send(false, "reader@", "secret"), login_auto_complete_email, "Enter a valid email");
		refused(send(false, "me@example.com", ""), login_edittext_password1, "Enter a password");
		refused(send(true, "new@example.com", "secret", "secreT"), login_edittext_password2, "The passwords differ");
	}

	@Test
	public void forgottenPasswordShowsTheAnswer() throws Exception {
		signedIn(send(true, "forgot@example.com", "secret"));
		// The password is empty, yet the reset is sent, because LoginController checks for the
		// forgotten-password button before it checks the password.
		view(send(false, "forgot@example.com", ""), login_button_forgotten_password).performClick();
		waitFor(() -> "A password reset was sent".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void printSubscription() throws Exception {
		PopupLoginRegister popup = buildLogin().setup().get();
		View button = view(popup, login_button_print_sub);
		// The print-subscription button starts hidden and becomes visible only after the server's
		// answer arrives.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		// Tapping it finishes the popup with 3007.
		assertEquals(3007, shadowOf(popup).getResultCode());

		// Hidden in a multi-title app, which doesn't ask, and for a title with no print subscription
		ActivityController<PopupLoginRegister> controller = buildLogin();
		component().inject(controller.get());
		MagazineManager settings = controller.get().magazineManager;
		// multiTitle is true while the first popup is set up and false again for the second, which
		// gets another title guid instead.
		ReflectionHelpers.setField(settings, "multiTitle", true);
		View multiTitle = view(controller.setup().get(), login_button_print_sub);
		ReflectionHelpers.setField(settings, "multiTitle", false);
		ReflectionHelpers.setField(settings, "magazine", new Magazine("another-title"));
		View otherTitle = view(buildLogin().setup().get(), login_button_print_sub);
		// Both buttons start out GONE, so the pause lets any answer arrive before their hidden
		// state counts as final.
		Thread.sleep(500);
		waitFor(() -> multiTitle.getVisibility() == View.GONE && otherTitle.getVisibility() == View.GONE);

		// The activity overload of showLogin also uses request 1001.
		PopupLoginRegister.showLogin(popup);
		started(popup, PopupLoginRegister.class);
	}
}
