package com.obterex.sdk.payment.thirdparty;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obterex.sdk.payment.BasePaymentHelper;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import org.json.JSONObject;

/**
 * Third-party payments: the game starts a purchase with a through cargo, the player chooses a
 * gateway (and a package) in the gateway window and pays in a web view, and the delegate hears the
 * purchase finish with that through cargo.
 */
public class ObterexThirdpartyHelper extends BasePaymentHelper {

    // Where WindowManager.showWebframe keeps the through cargo of the order being paid.
    private static final String KEY_THROUGH_CARGO_TMP = "fp__payment_thirdparty_through_cargo_tmp";
    private static final String API_VERSION = "1";

    private static final ObterexThirdpartyHelper instance = new ObterexThirdpartyHelper();

    private String paymentAppId;
    private String paymentServerUrl;
    private Delegate delegate;
    private String pendingThroughCargo;

    public interface Delegate {
        void onPurchaseFinished(String throughCargo);
    }

    public static ObterexThirdpartyHelper getInstance() {
        return instance;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public String getPaymentAppId() {
        return paymentAppId;
    }

    public String getPaymentServerUrl() {
        return paymentServerUrl;
    }

    @Override
    public boolean canMakePurchases() {
        return helperInitialized;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {
        if (isHelperInitialized()) {
            return;
        }
        PLog.i(PLog.onInitializing);
        if (!helperConfig.has("payment_app_id") || !helperConfig.has("payment_server_url")) {
            PLog.e(PLog.initialError);
            return;
        }
        paymentAppId = helperConfig.getString("payment_app_id");
        paymentServerUrl = helperConfig.getString("payment_server_url");
        Activity activity = ContextUtils.getCurrentActivity();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
        }
        this.helperConfig = helperConfig;
        helperInitialized = true;
        PLog.i(PLog.onInitialized);

        // An order whose web view did not close normally is finished again.
        pendingThroughCargo = LocalStorageUtils.retrieve(KEY_THROUGH_CARGO_TMP, null);
        if (pendingThroughCargo != null) {
            PLog.i(PLog.foundPendingOrder);
            finishPendingOrder();
        }
    }

    // Sets the delegate that hears each purchase finish: once, and never null.
    public void setDelegate(Delegate delegate) {
        if (!isHelperInitialized()) {
            PLog.e(PLog.notInitializedNoSetDelegate);
        } else if (delegate == null) {
            PLog.e(PLog.nullDelegateNotAllowed);
        } else if (this.delegate != null) {
            PLog.w(PLog.delegateAlreadySet);
        } else {
            this.delegate = delegate;
            PLog.i(PLog.delegateDone);
            finishPendingOrder();
        }
    }

    // Opens the gateway window for an order that carries this through cargo back to the game.
    public void buy(String throughCargo) {
        if (!isHelperInitialized()) {
            PLog.e(PLog.notInitialized);
            return;
        }
        if (throughCargo == null) {
            PLog.e(PLog.nullThroughCargoNotAllowed);
            return;
        }
        if (delegate == null) {
            PLog.w(PLog.delegateNotSet);
        }
        OrderContext.getInstance().reset();
        OrderContext.getInstance().setThroughCargo(throughCargo);
        WindowManager.getInstance().showGateway();
    }

    public void doPurchaseFinished(String throughCargo) {
        if (delegate == null) {
            PLog.w(PLog.delegateNotSet);
        } else {
            delegate.onPurchaseFinished(throughCargo == null ? "" : throughCargo);
        }
    }

    private void finishPendingOrder() {
        if (pendingThroughCargo != null && delegate != null) {
            String throughCargo = pendingThroughCargo;
            pendingThroughCargo = null;
            LocalStorageUtils.wipe(KEY_THROUGH_CARGO_TMP);
            doPurchaseFinished(throughCargo);
        }
    }

    @Override
    public void onPause() {
        WindowManager.getInstance().onPause();
    }
}
