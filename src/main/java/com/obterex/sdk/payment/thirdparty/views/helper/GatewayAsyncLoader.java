/*
 * Fetches the list of payment channels from the payment server and hands it to a caller-supplied
 * Delegate. The constructor captures the context from ContextUtils.getCurrentActivity() and builds
 * the loading dialog right away. load() then builds the query URL, shows that dialog and queues a
 * Volley GET request through NetworkUtils. The listeners run later: each one dismisses the dialog,
 * then either passes data.channels to onFinished or shows an alert and calls onError.
 */
package com.obterex.sdk.payment.thirdparty.views.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.internal.ObterexJsonRequest;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayAsyncLoader {

    /**
     * Receives the outcome of load(); each response or error path calls exactly one of these two
     * methods after the loading dialog is dismissed.
     */
    public interface Delegate {

        void onFinished(JSONArray gateways);

        void onError(ObterexError obterexError);

    }

    /**
     * Taken once at construction and reused for both dialogs, so the dialogs attach to whatever
     * context was current then, even if load() runs later.
     */
    private Context context;

    private String countryCode;

    private Dialog loadingDialog;

    private Delegate delegate;

    /**
     * Leaves countryCode null, so load() sends no country_code parameter.
     */
    public GatewayAsyncLoader(Delegate delegate) {
        this(delegate, null);
    }

    public GatewayAsyncLoader(Delegate delegate, String countryCode) {
        this.context = ContextUtils.getCurrentActivity();
        this.countryCode = countryCode;
        this.delegate = delegate;
        this.loadingDialog = createThemeDialog();
    }

    private Dialog createThemeDialog() {
        // The window style comes from resources, while the layout and background come from the
        // ThemeContext singleton.
        Dialog d = new Dialog(this.context, R.style.StyleLoadingWindow);
        d.setContentView(ThemeContext.getInstance().getLoadingWindowLayout());
        d.getWindow().setBackgroundDrawableResource(ThemeContext.getInstance().getLoadingWindowBackgroundResource());
        // Pressing back cannot close the dialog; only dismissLoading() closes it, from the request
        // listeners.
        d.setCancelable(false);
        return d;
    }

    private void dismissLoading() {
        this.loadingDialog.dismiss();
    }

    /**
     * Every failure path shows this alert before calling delegate.onError; its single button only
     * closes the alert.
     */
    private void showError() {
        new AlertDialog.Builder(this.context).setTitle(R.string.fp__payment_thirdparty_oppps).setMessage(R.string.fp__payment_thirdparty_unavailable_at_this_moment).setPositiveButton(R.string.fp__payment_thirdparty_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showLoading() {
        this.loadingDialog.show();
    }

    /**
     * Query parameters are appended in the order appid, uid, api_version, then country_code, and
     * Uri.Builder encodes each value.
     */
    public void load() {
        Uri.Builder builder = Uri.parse(ObterexThirdpartyHelper.getInstance().getPaymentServerUrl()).buildUpon().appendQueryParameter("appid", ObterexThirdpartyHelper.getInstance().getPaymentAppId()).appendQueryParameter("uid", ContextUtils.getCurrentUser().getUid()).appendQueryParameter("api_version", ObterexThirdpartyHelper.getInstance().getApiVersion());
        // Only a null countryCode is skipped; an empty string is still sent as an empty
        // country_code value.
        if (countryCode != null) {
            builder.appendQueryParameter("country_code", countryCode);
        }
        final String getPackageURL = builder.toString();

        // Shown before the request is queued, so the dialog covers the whole wait, retries
        // included.
        this.showLoading();
        PLog.v("Loading gateways from " + getPackageURL);
        ObterexJsonRequest getPackagesRequest = new ObterexJsonRequest(Request.Method.GET, getPackageURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissLoading();
                try {
                    // Success needs status equal to 1 and a data object that contains channels. A
                    // missing or non-numeric status, or a channels value that is not an array,
                    // throws JSONException and takes the parse-error branch instead.
                    if (response.getInt("status") == 1 && response.has("data") && response.getJSONObject("data").has("channels")) {
                        delegate.onFinished(response.getJSONObject("data").getJSONArray("channels"));
                    } else {
                        PLog.e("Non-successful get_local_package response: " + response.toString());
                        showError();
                        delegate.onError(ObterexError.NonSuccessGetLocalPackagesResponse);
                    }
                } catch (JSONException e) {
                    PLog.e("Illegal get_local_package response: " + response.toString());
                    showError();
                    delegate.onError(ObterexError.ErrorParsingGetLocalPackagesResponse);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached when Volley gives up on the request, after the retries set below.
                dismissLoading();
                PLog.e("Failed to send get_local_package request: " + error.toString());
                showError();
                delegate.onError(ObterexError.ErrorSendingGetLocalPackagesRequest);
            }
        });

        // The initial timeout is Volley's default of 2500 ms, with 2 retries and the default
        // backoff multiplier.
        getPackagesRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously, so load() returns before either listener runs.
        NetworkUtils.add(getPackagesRequest);
    }

}
