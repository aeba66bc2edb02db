/*
 * Connects the app to Google Play Billing, Facebook login and sharing, and Play Store pages
 * through one singleton whose fields every entry point shares. vinit must run first: it stores the
 * context, starts the billing connection and registers the Facebook login and share callbacks. A
 * purchase goes from pullUpPay to onSkuDetailsResponse, which launches the billing flow, and then
 * to onPurchasesUpdated, which either reports a subscription or consumes the item through
 * consumePurchase. stuckOrder and repairOrder work on the purchases that refreshPurchasesAsync
 * collects. Results go out as comma-separated strings through SDKWrapper.n7calltojs, and most of
 * them start with a status code where 0 means success.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.note7g.merge.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import log.JLog;

import org.json.JSONObject;

/**
 * Acts as its own billing state, purchase-update and SKU-details listener, so every billing
 * callback arrives on the one instance and reads the request fields stored on it.
 */
public class JGooglePlay implements pf_interface,BillingClientStateListener,PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * The static entry points dereference this field directly, so getInstance and vinit must have
     * run before any of them is called.
     */
    public static JGooglePlay mInstace;
    public Context context = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    public static JGooglePlay getInstance() {
        if(mInstace==null) mInstace = new JGooglePlay();
        return mInstace;
    }
    private static boolean showToasts;
    /**
     * When true, subscription requests use subTestId instead of the requested SKU, and refreshes
     * look for subTestId instead of subFormalId.
     */
    public boolean test_subs = false;
    /**
     * Purchase time in epoch milliseconds of the first matching subscription that a refresh found;
     * 0 means none was found, which query reports as "1,".
     */
    public long subsTime = 0;
    /**
     * Rebuilt by each refreshPurchasesAsync call, one slot per valid purchased SKU, with
     * Arrays.copyOf growing it by one element each time.
     */
    public String[] unconsumedSkus = new String[0];
    /**
     * repairOrder consumes every entry, and repairLen is compared with this length to decide when
     * to send the repair success reply.
     */
    public Purchase[] repaireOrderList = new Purchase[0];
    /**
     * Counts successful repair consumes; the success reply is sent only when this value equals
     * repaireOrderList.length.
     */
    public int repairLen = 0;
    /**
     * Together with the cap below, the delay runs 1000, 2000, 4000 ms and so on, doubling up to
     * 900000 ms (15 minutes).
     */
    private final long RECONNECT_TIMER_START_MILLISECONDS = 1000L; // 1秒重连
    /**
     * Bound to the main looper, so delayed reconnect attempts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    private final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L;
    /**
     * Static so that the static share method can reach it; it stays null until __initShare has
     * run.
     */
    public static ShareDialog shareDialog;
    private BillingClient mBillingClient;
    private String subTestId="subcribe_test", subFormalId="subcribe_4.99";
    /**
     * _productId and _fname keep the SKU and flow tag of the latest pullUpPay, and later callbacks
     * read them, so a new request made before the previous one finishes replaces them. _isf holds
     * the raw "isf" string from a pay request.
     */
    private String _productId = "",_isf,_fname="";
    /**
     * These tags are passed around as _fname values and compared with equals to choose the reply
     * channel for each flow.
     */
    private final String _subsed = "subsed",_payed="payed";
    private final String _repairOrder="repairOrder",_stuckOrder="stuckOrder";
    /**
     * context must be set first because msgbox and the billing builder read it, and __initLogin
     * must run before __initShare because the share dialog registers on mFBCallback, which
     * __initLogin creates.
     */
    private void onCreate(Context activity) {
        context = activity;
        msgbox("onCreate");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        // Asks the Facebook SDK for deferred app-link data; the completion handler ignores the
        // result.
        AppLinkData.fetchDeferredAppLinkData(activity,new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {}
        });
        initBillingClient();
        __initLogin();
        __initShare();
    }
    private void initBillingClient() {
        // Registers this object for purchase updates. startConnection then reports back through
        // onBillingSetupFinished, or through onBillingServiceDisconnected if the connection drops.
        mBillingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases().build();
        mBillingClient.startConnection(this);
    }
    /**
     * Clears both lists and then fills them from the INAPP query. A purchase with several SKUs is
     * added once per SKU, both to unconsumedSkus and to repaireOrderList.
     */
    public void refreshPurchasesAsync(String _fname_) {
        // Because both arrays are cleared before the async reply arrives, a repairOrder call made
        // in between finds an empty list and does nothing.
        unconsumedSkus = new String[0];
        repaireOrderList = new Purchase[0];
        msgbox("refreshPurchases._fname_: "+_fname_);
        // The INAPP and SUBS queries are issued together and their callbacks can finish in either
        // order; the INAPP callback fills the arrays and the SUBS callback fills subsTime.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    msgbox("refreshPurchases.Problem.purchases: "+billingResult.getDebugMessage());
                }else{
                    for (Purchase purchase : purchases) {
                        for (String purchaseSku : purchase.getSkus()) {
                            // Purchases in any state other than PURCHASED, such as pending ones,
                            // are left out of both lists.
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                if (!isSignatureValid(purchase)) {
                                    msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                                    // continue moves on to the next SKU of the same purchase, but
                                    // the signature check does not depend on the SKU, so every SKU
                                    // of an invalid purchase is skipped.
                                    continue;
                                }
                                unconsumedSkus = Arrays.copyOf(unconsumedSkus,unconsumedSkus.length + 1);
                                unconsumedSkus[unconsumedSkus.length-1] = purchaseSku;

                                msgbox("refreshPurchases.productId: "+_productId+" purchaseSku: "+purchaseSku);
                                //修复订单
                                repaireOrderList = Arrays.copyOf(repaireOrderList,repaireOrderList.length + 1);
                                repaireOrderList[repaireOrderList.length-1] = purchase;
                                // In the pay flow only the SKU last requested through pullUpPay is
                                // consumed at once, and its consume callback then sends the payed
                                // reply; this is how an ITEM_ALREADY_OWNED result from a pay
                                // attempt is completed.
                                if (_fname_.equals(_payed)) {
                                    if (_productId.equals(purchaseSku) && !_fname_.equals("")) {
                                        consumePurchase(purchase, _fname_);
                                    }
                                }
                            }
                        }
                    }
                    // The stuck-order reply is sent from inside the INAPP callback so that unconsumedSkus
                    // is complete. It sends "0,sku1,sku2," when unconsumed SKUs exist and "1,"
                    // when there are none.
                    if (_fname_.equals(_stuckOrder)){
                        if (mInstace.unconsumedSkus.length > 0) {
                            String unconsumePurchaseSkuList="0,";
                            for (String s : mInstace.unconsumedSkus) {
                                unconsumePurchaseSkuList+=s+",";
                            }
                            SDKWrapper.n7calltojs("sdk_gp.stuckOrdered",unconsumePurchaseSkuList);
                        }else{
                            SDKWrapper.n7calltojs("sdk_gp.stuckOrdered", "1,");
                        }
                    }
                }
            }
        });
        // Subscriptions are only checked for a start time here and are never consumed.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener () {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK){
                    msgbox("refreshPurchases.Problem.subscriptions: "+billingResult.getDebugMessage());
                }else{
                    for (Purchase purchase : list) {
                        for (String purchaseSku : purchase.getSkus()) {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                if (!isSignatureValid(purchase)) {
                                    msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                                    continue;
                                }
                                // For example, with test_subs false only a purchase of
                                // "subcribe_4.99" sets subsTime.
                                String subsId = test_subs ? subTestId : subFormalId;
                                if (purchaseSku.equals(subsId)) {
                                    // Only the first match is stored; nothing in this class sets
                                    // subsTime back to 0, so later refreshes do not replace it.
                                    if (mInstace.subsTime == 0) {
                                        mInstace.subsTime = purchase.getPurchaseTime();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Logged right after both queries are issued, before either reply has arrived.
        msgbox("Refreshing purchases started.");
    }
    private boolean isSignatureValid(@NonNull Purchase purchase) {
        // Checks the purchase JSON and signature against the public key stored in the gp_publickey
        // string resource.
        return Security.verifyPurchase(context.getResources().getString(R.string.gp_publickey), purchase.getOriginalJson(), purchase.getSignature());
    }
    public void __initShare() {
        // Casts context to Activity, so vinit must be given an Activity. A successful share
        // replies "0,success", an error replies "1,<error>", and a cancel sends nothing.
        shareDialog = new ShareDialog((Activity)context);
        shareDialog.registerCallback(mFBCallback, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                msgbox("FBShare success");
                SDKWrapper.n7calltojs("sdk_gp.shareed", "0,success");
            }
            @Override
            public void onCancel() {
                msgbox("FBShare cancel");
            }
            @Override
            public void onError(FacebookException error) {
                msgbox("FBShare onError");
                SDKWrapper.n7calltojs("sdk_gp.shareed", "1,"+error);
            }
        });
    }
    /**
     * Created in __initLogin and shared by the login and share callbacks; onActivityResult
     * forwards activity results to it so that the Facebook SDK can finish those flows.
     */
    public CallbackManager mFBCallback = null;
    private void __initLogin() {
        //初始化
        mFBCallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFBCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // _loginResult decides the reply from the current access token, not from the
                // LoginResult; the string passed here is sent only when no valid token exists.
                _loginResult("1,success but error");
            }
            @Override
            public void onCancel() {
                _loginResult("10,user cancel");
            }
            @Override
            public void onError(FacebookException exception) {
                // A "different Facebook user" error logs out and starts a new login without
                // replying; any other error replies "11,<message>".
                String errorMsg = exception.getMessage();
                SDKWrapper.n7jlog("FBLogin error:"+errorMsg);
                if (errorMsg.equals("User logged in as different Facebook user.")) {
                    msgbox("FBLogin logout");
                    LoginManager.getInstance().logOut();
                    __login();
                    return;
                }

                SDKWrapper.n7calltojs("sdk_gp.logined", "11,"+errorMsg);
            }
        });
    }
    private void _loginResult(String errorMsg) {
        // Replies "0,<name>,<userId>" when a non-expired token exists and otherwise sends the
        // given error string as it is; a missing profile or an empty name becomes "quick", so a
        // null profile gives "0,quick,<userId>".
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        SDKWrapper.n7jlog("FBLogin Result:"+isLoggedIn);

        if (!isLoggedIn) {
            SDKWrapper.n7jlog("FBLogin Result error:"+errorMsg);
            SDKWrapper.n7calltojs("sdk_gp.logined", errorMsg);
            return;
        }

        Profile profile = Profile.getCurrentProfile();

        String uname = profile == null ? "quick" : profile.getName();
        if (uname == null || uname.length() < 1) uname = "quick";

        String uid = accessToken.getUserId();

        SDKWrapper.n7jlog("FBLogin Result:"+uname+"  id:"+uid );
        SDKWrapper.n7calltojs("sdk_gp.logined", "0,"+uname+","+uid);
    }
    @Override//父接口
    public void vinit(Context activity) {
        // Must run before every static entry point, because it sets context and creates the
        // billing client they use.
        onCreate(activity);
    }
    public static void login(String p) {
        // p is only logged.
        SDKWrapper.n7jlog("FBLogin:"+p);
        getInstance().__login();
    }
    private void __login() {
        // The login result comes back through onActivityResult into mFBCallback and then to the
        // callbacks registered in __initLogin.
        Activity activity = (Activity)getInstance().context;
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
    @Override//父接口
    public void onDestroy() {
        // endConnection is called only while connected; a reconnect already posted on handler is
        // not cancelled here.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }
    @Override//父接口
    public void onActivityResult(Context activity, int requestCode,int resultCode, Intent data) {
        SDKWrapper.n7jlog("JGooglePlay:onActivityResult:"+requestCode+","+resultCode);
        //切记,需要调用FB的
        if (mFBCallback != null) {
            // Without this forwarding the Facebook login and share callbacks would never fire.
            mFBCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
    public static void query(String info) {
        // Reports "0,<subsTime>", for example "0,123", or "1," when no subscription was found. The
        // value comes from the last completed refresh; this method runs no new query, and info is
        // ignored.
        msgbox("auth_ok:"+mInstace.subsTime);
        if (mInstace.subsTime != 0) {
            String _str = "0," + mInstace.subsTime;
            msgbox("auth_ok_MethodActivity:" + _str);
            SDKWrapper.n7calltojs("sdk_gp.queryed", _str);
        }else{
            SDKWrapper.n7calltojs("sdk_gp.queryed", "1,");
        }
    }
    public static void subs(String info) {
        // Starts the subscription flow; the outcome arrives on sdk_gp.subsed.
        pullUpPay(mInstace._subsed, info);
    }
    public static void pay(String info) {
        // Starts the one-time purchase flow; the outcome arrives on sdk_gp.payed.
        pullUpPay(mInstace._payed, info);
    }
    public static void stuckOrder(String info) {
        // Runs a refresh in stuck-order mode; the reply is sent from the INAPP query callback once
        // the list is complete.
        mInstace.refreshPurchasesAsync(mInstace._stuckOrder);
    }
    public static void repairOrder(String info) {
        // Uses the purchases collected by the last refresh, so a stuckOrder refresh should finish
        // first. Each consume runs asynchronously: each failure sends its own "1,<message>", and
        // success is sent once repairLen reaches the list length. An empty list, or a billing
        // client that is not ready, sends no reply.
        for (Purchase repairOrder : mInstace.repaireOrderList) {
            mInstace.consumePurchase(repairOrder,mInstace._repairOrder);
        }
    }
    @Override//父接口
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        msgbox("startConnection.BillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // Success resets the backoff, so a later disconnect starts again at 1 s; any other code
        // schedules a retry.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
        }else{
            retryBillingServiceConnectionWithExponentialBackoff();
        }
    }
    @Override//父接口
    public void onBillingServiceDisconnected() {
        retryBillingServiceConnectionWithExponentialBackoff();
    }
    private void retryBillingServiceConnectionWithExponentialBackoff()
    {
        // The retry uses the current delay, and the delay doubles only after it is posted, so
        // three failures in a row wait 1 s, 2 s and 4 s, and the next would wait 8 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(JGooglePlay.this);
            }
        }, reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }
    /**
     * info is JSON with "sku", and for a pay request also "isf". A missing field throws
     * JSONException, which is caught and reported as "-1,<message>" on the matching channel. The
     * stored _productId is what onSkuDetailsResponse matches against.
     */
    public static void pullUpPay(final String _fname,String info) {
        String sku="";
        try {
            JSONObject payInfoJson = new JSONObject(info);
            sku = payInfoJson.getString("sku");
            // In test mode the requested SKU is replaced, so the analytics event and _productId
            // both use the test id.
            if(_fname.equals(mInstace._subsed) && mInstace.test_subs) sku = mInstace.subTestId;

            JLog.onGAEvent("iap_sku_click",new String[]{"product_id",sku});
            mInstace._productId = sku;
            mInstace._fname = _fname;

            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            if (_fname.equals(mInstace._payed)) {
                mInstace._isf = payInfoJson.getString("isf");
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }else if (_fname.equals(mInstace._subsed)) {
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            }
            // The reply comes back to this same singleton in onSkuDetailsResponse.
            mInstace.mBillingClient.querySkuDetailsAsync(params.build(),mInstace);
        } catch (Exception e) {
            msgbox("PayMethodActivity:pay:ERROR:"+info);
            if (_fname.equals(mInstace._payed)) {
                SDKWrapper.n7calltojs("sdk_gp.payed", "-1,"+e.getMessage());
            }else if (_fname.equals(mInstace._subsed)) {
                SDKWrapper.n7calltojs("sdk_gp.subsed", "-1,"+e.getMessage());
            }
        }
    }
    @Override//父接口
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> list) {
        // Only OK opens the purchase screen; the listed failure codes reply "-2,<message>" on
        // sdk_gp.payed whatever the flow.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                msgbox("onSkuDetailsResponse: " + responseCode + " " + debugMessage);

                // An empty result is only logged, and no reply is sent to the caller.
                if (list == null || list.isEmpty()) {
                    msgbox("onSkuDetailsResponse: Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                    break;
                }
                for (SkuDetails skuDetails : list) {
                    String sku = skuDetails.getSku();

                    // Only details whose SKU equals the last requested one open the billing flow;
                    // any other details returned are ignored.
                    if (_productId.equals(sku)) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        mBillingClient.launchBillingFlow((Activity)mInstace.context, billingFlowParams);
                    }
                }
                break;
            // A cancel here is only logged and sends no reply.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msgbox("onSkuDetailsResponse.user_cancled: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msgbox("onSkuDetailsResponse.error: " + responseCode + " " + debugMessage);
                JLog.onGAEvent("iap_pay_fail",new String[]{"product_name",_productId,"respondcode",debugMessage});
                SDKWrapper.n7calltojs("sdk_gp.payed", "-2," + debugMessage);
                break;
            default:
                msgbox("onSkuDetailsResponse.default: " + responseCode + " " + debugMessage);
                break;
        }
    }
    @Override//父接口
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // The OK branch gets its results from the purchases list, so a null list ends the
                // callback without a reply.
                if (purchases == null) {
                    msgbox("Null Purchase List Returned from OK response!");
                    return;
                }
                for (Purchase purchase : purchases) {
                    if (!isSignatureValid(purchase)) {
                        msgbox("Invalid signature on purchase. Check to make sure your public key is correct.");
                        continue;
                    }
                    msgbox("onPurchasesUpdated.success: "+purchase);
                    // Subscriptions are reported with their order id and token and are not
                    // consumed; every other purchase is consumed, and the consume callback sends
                    // the reply.
                    if (_fname.equals(mInstace._subsed)) {
                        SDKWrapper.n7calltojs("sdk_gp.subsed","0,"+purchase.getOrderId()+","+purchase.getPurchaseToken());
                    } else {
                        consumePurchase(purchase,_fname);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                msgbox("onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // For a non-subscription flow the owned item is found and consumed by a refresh in
                // the current mode; an owned subscription is only logged.
                if (!_fname.equals(mInstace._subsed)) {
                    refreshPurchasesAsync(mInstace._fname);
                }
                msgbox("onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                msgbox("onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.");
                // Developer errors are reported only in the subscription flow; other flows get no
                // reply here.
                if (_fname.equals(mInstace._subsed)) {
                    SDKWrapper.n7calltojs("sdk_gp.subsed", "-2,"+billingResult.getDebugMessage());
                }
                break;
            default:
                msgbox("BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
        }
    }
    private void consumePurchase(Purchase purchase,String _fname) {
        // When the client is missing or not connected nothing happens and no reply is sent. The
        // _fname parameter, not the field, chooses the reply channel.
        if (mBillingClient != null && mBillingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    msgbox("consumePurchase: " + billingResult.getResponseCode() + " state: "+purchase.getPurchaseState());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (_fname.equals(mInstace._payed)) {
                            // isFirstPay is true only when _isf is present and at most 0: "0"
                            // gives true, "2.5" gives false, and null gives false. A value that is
                            // not a number makes parseFloat throw inside the callback.
                            boolean isFirstPay = !(_isf == null || Float.parseFloat(_isf) > 0);
                            JLog.onGAEvent("iap_pay_success", new String[]{"product_id", _productId, "state", purchase.getPurchaseState() + "", "isFirstPay", isFirstPay ? "1" : "0"});

                            // Success reply is "0,<orderId>,<token>,<sku>", where only the first
                            // SKU of the purchase is included.
                            String _str = "0," + purchase.getOrderId() + "," + purchase.getPurchaseToken() + "," + purchase.getSkus().get(0);
                            msgbox("PayMethodActivity:Problem setting up In-app Billing:" + _str);
                            SDKWrapper.n7calltojs("sdk_gp.payed", _str);
                        } else if (_fname.equals(mInstace._repairOrder)) {
                            // Each successful repair consume adds one, so a list of three
                            // purchases sends "0," only after the third one succeeds.
                            repairLen++;
                            msgbox("repairOrder:"+repairLen+" repaireOrderList.len:"+repaireOrderList.length);
                            if (repairLen == repaireOrderList.length) {
                                SDKWrapper.n7calltojs("sdk_gp.repairOrdered", "0,");
                            }
                        }
                    } else {
                        // Failures reply "-2,<message>" in the pay flow and "1,<message>" in the
                        // repair flow; the stuck-order flow gets nothing.
                        if (_fname.equals(mInstace._payed)) {
                            SDKWrapper.n7calltojs("sdk_gp.payed", "-2,"+billingResult.getDebugMessage());
                        } else if (_fname.equals(mInstace._repairOrder)) {
                            SDKWrapper.n7calltojs("sdk_gp.repairOrdered", "1,"+billingResult.getDebugMessage());
                        }
                    }
                    msgbox("End consumption flow.");
                }
            });
        }
    }
    /**
     * When showToasts is set, messages show as toasts on the UI thread because billing callbacks may
     * arrive on other threads. Otherwise they go to the log.
     */
    private static void msgbox(String _msg_) {
        // With toasts enabled, context must be an Activity, because the message is posted through
        // runOnUiThread.
        final String msg = "JP:"+_msg_;
        if (showToasts) {
            final Activity activity = (Activity) JGooglePlay.getInstance().context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else SDKWrapper.n7jlog(msg);
    }
    public static void logout(String p) {
        // p is ignored.
        LoginManager.getInstance().logOut();
    }
    public static void evaluateApp(String info) {
        // Opens this app's own store page; info is ignored.
        _evaluateApp(JGooglePlay.getInstance().context.getPackageName(),"");
    }
    public static void jumpApp(String info) {
        // info has the form "<packageId>|<label>", and the label is optional; for example,
        // "a.b.c|menu" opens a.b.c and passes "menu" to the fallback analytics event.
        String[] parts = info.split("\\|");
        msgbox("jumpapp.json:"+parts);
        _evaluateApp(parts[0], parts.length > 1 ? parts[1] : "");
    }
    //评价游戏
    public static void _evaluateApp(String app_id,String paramString) {
        msgbox("jumpapp:"+app_id+paramString);
        // Uses the shared context, so vinit must have run.
        Context activity = JGooglePlay.getInstance().context;
        try {
            // Tries the Play Store app first with a market URI limited to its package. If nothing
            // can handle that intent, it falls back to the https store page in any handler, and if
            // neither resolves, nothing opens.
            Uri uri = Uri.parse("market://details?id="+app_id);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            // Lets startActivity work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                JLog.onGAEvent("eaginrad_",new String[]{"name ",paramString,"respondcode","0"});
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+app_id));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the caller gets no reply.
            SDKWrapper.n7jlog("GoogleMarket Intent not found");
        }
    }
    /**
     * The "url" field is a package id added to the Play Store link, and "title" becomes the
     * hashtag. It needs shareDialog from __initShare. When the dialog cannot show, no reply is sent;
     * errors reply "3|<message>".
     */
    public static void share(String p) {
        SDKWrapper.n7jlog("share:param:"+p);
        try {
            JSONObject json = new JSONObject(p);
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // Each JSON field is optional; "text" becomes the quote shown with the link.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                if (json.has("url")) {
                    builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+json.getString("url")));
                }
                if (json.has("title")) {
                    ShareHashtag shareHashtag = new ShareHashtag.Builder()
                            .setHashtag(json.getString("title"))
                            .build();
                    builder.setShareHashtag(shareHashtag);
                }
                if (json.has("text")) {
                    builder.setQuote(json.getString("text"));
                }
                shareDialog.show(builder.build());
            }
        } catch (Exception e) {
            // This reply goes to sdk_facebook.shared and uses "|" as its separator, unlike the
            // comma-separated sdk_gp replies.
            SDKWrapper.n7calltojs("sdk_facebook.shared", "3|"+e.getMessage());
        }
    }
}
