/*
 * Activity that shows the order's redirect URL in a WebView, with the order name as title and a
 * loading panel during page loads. onCreate inflates and binds the view, installs the WebView
 * client and loads the URL. Any pause finishes the activity. On destroy, the temporary cargo entry
 * saved by WindowManager is wiped and the order's throughCargo is passed to doPurchaseFinished, so
 * the close button and pausing both end the purchase flow the same way.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

public class WebviewWindow extends Activity {
	private WebView mainWebView;
	private TextView titleTextview;
	private ImageButton closeBtn;
	private RelativeLayout loadingPanel;
	private View view;

	/**
	 * Inflates with the current activity's inflater from ContextUtils rather than this activity's
	 * own.
	 */
	private View createThemeView() {
		LayoutInflater inflator = (LayoutInflater) ContextUtils
				.getCurrentActivity().getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflator.inflate(R.layout.fp__payment_thirdparty_webbrowser,
				null);
	}

	private void initialize() {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mainWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingPanel.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The panel is shown on each page start and hidden on finish, which also covers
				// redirects inside the gateway page.
				loadingPanel.setVisibility(View.VISIBLE);
			}
		});
		
		mainWebView.getSettings().setJavaScriptEnabled(true);
	}

	public void dismiss() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = createThemeView();
		setContentView(view);

		mainWebView = view.findViewById(R.id.webView);
		titleTextview = view.findViewById(R.id.textView_webtitle);
		closeBtn = view
				.findViewById(R.id.fp__payment_close_button);
		loadingPanel = view
				.findViewById(R.id.fp__payment_thirdparty_loadingpanel);
		
		initialize();
		reload();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LocalStorageUtils.wipe("fp__payment_thirdparty_through_cargo_tmp");
		ObterexThirdpartyHelper.getInstance().doPurchaseFinished(
				OrderContext.getInstance().getThroughCargo());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that leaving the screen, even briefly, closes it and triggers
		// the purchase-finished callback in onDestroy.
		finish();
	}

	public void reload() {
		titleTextview.setText(OrderContext.getInstance().getOrderName());
		// The URL and title are read from OrderContext each time reload runs, so they reflect the
		// current order state.
		String url= OrderContext.getInstance().getRedirectUrl();
		PLog.v("Open Webview for gateway at "+url);
		mainWebView.loadUrl(url);		
	}
}
