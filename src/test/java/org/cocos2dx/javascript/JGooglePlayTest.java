/*
 * Robolectric tests that launch AppActivity through its lifecycle, call JGooglePlay's static entry
 * points as the game script would, and check the replies it sends back. Replies are read from the
 * evalString log tag in the order they ran. Facebook results are played back through the shadow
 * activity, and purchases are signed with a key made in the test. Login and billing state live in
 * static fields of the Facebook and BillingClient classes here, so launch logs out first and each
 * billing test uses SKUs no other test uses.
 */
package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts the app as Android does and calls JGooglePlay's entry points as the game script
 * does. The stand-in store keeps what it owns across tests, so each test owns SKUs of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class JGooglePlayTest {
    /**
     * A pay request for gem_1; payAndSubsReplyBadInput shows that leaving out isf is refused.
     */
    private static final String GEM = "{\"sku\":\"gem_1\",\"isf\":\"0\"}";
    /**
     * Created on the first sign call and kept static, so every signature in the run, and the
     * public key in verifyPurchaseNeedsTheKeyThatSignedTheData, come from one pair.
     */
    private static KeyPair keys;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // AccessToken and Profile are static, so without this a user logged in by one test would
        // still be there in the next.
        LoginManager.getInstance().logOut();
        // setup() runs create, start, postCreate, resume and visible, so SDKWrapper and
        // JGooglePlay are initialised before any test body runs.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** The scripts that the game got, as the engine's evalString logged them. */
    private static List<String> replies() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) scripts.add(item.msg);
        return scripts;
    }

    private static boolean logged(String text) {
        // Matches a substring of any message under any tag, so a check like JP:onCreate also
        // passes on a longer line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) return true;
        return false;
    }

    /** Plays the Facebook app: answers the activity that the app started for result. */
    private void answer(int resultCode, Intent data) {
        // Takes, and so consumes, the next activity started for result and delivers the result
        // back to AppActivity, which SDKWrapper forwards to JGooglePlay. A second login therefore
        // needs a second answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private static Intent user(String userId, String name) {
        // LoginManager here reads these extras: user_id becomes the AccessToken's user and name
        // becomes the Profile's name, null included.
        return new Intent().putExtra("user_id", userId).putExtra("name", name);
    }

    /**
     * Registers an activity that views URLs of the scheme, so an ACTION_VIEW intent with that
     * scheme resolves to the component.
     */
    private void handles(ComponentName component, String scheme) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    private static String sign(String data) throws Exception {
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        // NO_WRAP keeps the Base64 on one line, as a Play signature string is.
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** A purchase signed with a key of the test's own, not the app's. */
    private static Purchase purchase(String sku) throws Exception {
        // The token is token-<sku>, and consumeAsync here matches by token, so consuming would
        // remove only this purchase; purchaseState 1 is PURCHASED.
        String json = "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-" + sku + "\",\"productId\":\"" + sku
                + "\",\"purchaseState\":1,\"purchaseTime\":1700000000000}";
        return new Purchase(json, sign(json));
    }

    // Start, and the billing reconnect.

    @Test
    public void startConnectsBilling() {
        assertTrue(logged("JP:onCreate"));
        // startConnection here reports OK at once, so the setup result, code 0, is logged during
        // launch.
        assertTrue(logged("JP:startConnection.BillingSetupFinished: 0"));
    }

    @Test
    public void reconnectWaitsOneSecondThenDoubles() {
        controller.destroy();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the tasks already due, so only delayed tasks remain for getNextScheduledTaskTime.
        looper.idle();
        JGooglePlay.getInstance().onBillingServiceDisconnected();
        JGooglePlay.getInstance().onBillingServiceDisconnected();
        // After two disconnects in a row, the earliest pending task is still due in 1000 ms.
        assertEquals(SystemClock.uptimeMillis() + 1000, looper.getNextScheduledTaskTime().toMillis());
        looper.idleFor(Duration.ofSeconds(1));
        // With the clock moved on by one second, a task is still pending 1000 ms ahead, that is,
        // at the first time plus 2000 ms.
        assertEquals(SystemClock.uptimeMillis() + 1000, looper.getNextScheduledTaskTime().toMillis());
        JGooglePlay.pay(GEM);
        // Unlike destroyEndsBillingSoSkuDetailsFail, where pay right after destroy replies -2, pay
        // here sends nothing to the game.
        assertEquals(asList(), replies());
    }

    // Facebook login and logout.

    @Test
    public void loginRepliesTheFacebookUser() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, user("42", "Ann"));
        // The payload is code, name and user id: 0,Ann,42 from the name and user_id extras.
        assertEquals(asList("sdk_gp.logined(\"0,Ann,42\")"), replies());
    }

    @Test
    public void loginRepliesErrorAndQuickForNoName() {
        JGooglePlay.login("");
        // An error extra leads to onError; the reply is code 11 and the bare message, its quotes
        // escaped by JSONObject.quote.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "Network \"down\""));
        JGooglePlay.login("");
        // A null name is replied as quick: 0,quick,7.
        answer(Activity.RESULT_OK, user("7", null));
        assertEquals(asList("sdk_gp.logined(\"11,Network \\\"down\\\"\")", "sdk_gp.logined(\"0,quick,7\")"), replies());
    }

    @Test
    public void loginAsAnotherUserLogsOutAndStartsAgain() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, user("42", "Ann"));
        JGooglePlay.login("");
        // With a user already logged in, this error text gets no reply: the token is cleared and a
        // second LOGIN_ACTION activity is started, as the asserts below show.
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "User logged in as different Facebook user."));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(LoginManager.LOGIN_ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(asList("sdk_gp.logined(\"0,Ann,42\")"), replies());
    }

    @Test
    public void logoutLeavesNextLoginWithNoUser() {
        JGooglePlay.login("");
        answer(Activity.RESULT_OK, user("42", "Ann"));
        JGooglePlay.logout("");
        JGooglePlay.login("");
        // Any result code other than RESULT_OK leads to onCancel, which replies 10,user cancel.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(asList("sdk_gp.logined(\"0,Ann,42\")", "sdk_gp.logined(\"10,user cancel\")"), replies());
    }

    // Billing. No purchase passes the check, as the app has no key.

    @Test
    public void queryRepliesNoSubscriptionWhenItsSignatureFails() throws Exception {
        // BillingClient here returns this subscription from queryPurchasesAsync, but its signature
        // fails the app's check, so stuckOrder and query both reply 1 with nothing after the
        // comma.
        BillingClient.own(BillingClient.SkuType.SUBS, purchase("subcribe_4.99"));
        JGooglePlay.stuckOrder("");
        JGooglePlay.query("");
        assertEquals(asList("sdk_gp.stuckOrdered(\"1,\")", "sdk_gp.queryed(\"1,\")"), replies());
    }

    @Test
    public void subsOpensBillingFlowAndRepliesDeveloperError() {
        JGooglePlay.subs("{\"sku\":\"vip_month\"}");
        // launchBillingFlow here has no UI and answers USER_CANCELED at once; the test then feeds
        // a DEVELOPER_ERROR result by hand.
        assertTrue(logged("JP:onPurchasesUpdated: User canceled the purchase"));
        JGooglePlay.getInstance().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "unknown sku"), null);
        // Only the hand-fed result reaches the game, as -2 and its debug message; the cancel sent
        // nothing.
        assertEquals(asList("sdk_gp.subsed(\"-2,unknown sku\")"), replies());
    }

    @Test
    public void payOpensBillingFlowForTheSku() {
        JGooglePlay.pay(GEM);
        // The analytics event's Bundle is logged with product_id gem_1, taken from the sku field.
        assertTrue(logged("iap_sku_click Bundle[{product_id=gem_1}]"));
        assertTrue(logged("JP:onPurchasesUpdated: User canceled the purchase"));
        assertEquals(asList(), replies());
    }

    @Test
    public void payAndSubsReplyBadInput() {
        JGooglePlay.pay("gem_1");
        JGooglePlay.pay("{\"sku\":\"gem_1\"}");
        JGooglePlay.subs("{}");
        // Bad input is answered at once with -1 and the org.json message: a string that is not an
        // object, a missing isf, and for subs a missing sku.
        assertEquals(asList("sdk_gp.payed(\"-1,Value gem_1 of type java.lang.String cannot be converted to JSONObject\")",
                "sdk_gp.payed(\"-1,No value for isf\")", "sdk_gp.subsed(\"-1,No value for sku\")"), replies());
    }

    @Test
    public void stuckOrderRefusesPurchaseSignedWithAnotherKey() throws Exception {
        BillingClient.own(BillingClient.SkuType.INAPP, purchase("gem_stuck"));
        JGooglePlay.stuckOrder("");
        // The owned purchase, signed with the test's key, is refused and logged, yet stuckOrder
        // still replies 1 with nothing after the comma.
        assertTrue(logged("JP:Invalid signature on purchase"));
        assertEquals(asList("sdk_gp.stuckOrdered(\"1,\")"), replies());
    }

    @Test
    public void repairOrderConsumesNoRefusedPurchase() throws Exception {
        BillingClient.own(BillingClient.SkuType.INAPP, purchase("gem_owned"));
        // gem_owned is owned before pay, so launchBillingFlow here answers ITEM_ALREADY_OWNED.
        JGooglePlay.pay("{\"sku\":\"gem_owned\",\"isf\":\"1\"}");
        JGooglePlay.repairOrder("");
        assertTrue(logged("JP:onPurchasesUpdated: The user already owns this item"));
        // repairOrder finds that purchase but, as it fails the check, nothing is consumed and no
        // reply is sent.
        assertFalse(logged("JP:consumePurchase"));
        assertEquals(asList(), replies());
    }

    @Test
    public void verifyPurchaseNeedsTheKeyThatSignedTheData() throws Exception {
        String json = "{\"productId\":\"gem_1\"}";
        String signature = sign(json);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(key, json, signature));
        // The same signature over a changed body fails.
        assertFalse(Security.verifyPurchase(key, json.replace("gem_1", "gem_2"), signature));
        assertFalse(Security.verifyPurchase("", json, signature));
        // An empty key is refused before decoding; a key that is no valid X.509 encoding fails
        // inside the catch.
        assertFalse(Security.verifyPurchase("AAAA", json, signature));
    }

    // Play Store links.

    @Test
    public void evaluateAppOpensOwnPageInPlayStore() throws Exception {
        handles(new ComponentName("com.android.vending", "Store"), "market");
        JGooglePlay.evaluateApp("");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getPackage());
        assertEquals("market://details?id=com.note7g.merge", started.getDataString());
    }

    @Test
    public void jumpAppFallsBackToBrowserLink() throws Exception {
        handles(new ComponentName("com.browser", "Browser"), "https");
        // The game passes id|extra; only the part before | becomes the id of the web store link,
        // as no market: handler exists.
        JGooglePlay.jumpApp("com.other.game|menu");
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(logged("eaginrad_"));
    }

    // Facebook share.

    @Test
    public void shareShowsTheLinkAndRepliesSuccess() {
        // A url field holding a package id becomes its Play Store web link, and title becomes the
        // dialog intent's hashtag extra.
        JGooglePlay.share("{\"url\":\"com.note7g.merge\",\"title\":\"#merge\",\"text\":\"Come play\"}");
        // peek leaves the intent in place, so answer can still take it.
        Intent shown = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("https://play.google.com/store/apps/details?id=com.note7g.merge", shown.getDataString());
        assertEquals("#merge", shown.getStringExtra("hashtag"));
        // A post_id success replies 0,success.
        answer(Activity.RESULT_OK, new Intent().putExtra("post_id", "1"));
        assertEquals(asList("sdk_gp.shareed(\"0,success\")"), replies());
    }

    @Test
    public void shareRepliesErrorAndBadJsonButNotCancel() {
        JGooglePlay.share("{}");
        answer(Activity.RESULT_CANCELED, null);
        JGooglePlay.share("{}");
        answer(Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        JGooglePlay.share("{url");
        // A cancel sends nothing; an error replies 1 with the exception's toString; JSON that does
        // not parse goes to sdk_facebook.shared as 3| and the message.
        assertEquals(asList("sdk_gp.shareed(\"1,com.facebook.FacebookException: offline\")",
                "sdk_facebook.shared(\"3|Expected ':' after url at character 4 of {url\")"), replies());
    }

    // Exit.

    @Test
    public void destroyEndsBillingSoSkuDetailsFail() {
        controller.destroy();
        JGooglePlay.pay(GEM);
        assertTrue(logged("iap_pay_fail"));
        // After destroy, querySkuDetailsAsync here answers SERVICE_DISCONNECTED, so pay logs
        // iap_pay_fail and replies -2 with the debug message.
        assertEquals(asList("sdk_gp.payed(\"-2,Service disconnected\")"), replies());
    }
}
