/*
 * Shows a popup over the current activity that lists payment gateways fetched from the server and,
 * for gateways that have packages, a second grid of packages, with back and close buttons
 * switching between the two. The constructor builds the themed view, wires the listeners, shows
 * the gateway grid and starts the load; the whole view stays invisible until the loader reports
 * back, and a load error closes the popup. Choices are written into the shared OrderContext. Once
 * a gateway without packages, or a package, is picked, the popup closes and WindowManager opens
 * the web page.
 */
package com.obterex.sdk.payment.thirdparty.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.util.Gateway;
import com.obterex.sdk.payment.thirdparty.util.GatewayListAdapter;
import com.obterex.sdk.payment.thirdparty.util.OrderContext;
import com.obterex.sdk.payment.thirdparty.util.PLog;
import com.obterex.sdk.payment.thirdparty.util.Package;
import com.obterex.sdk.payment.thirdparty.util.PackageListAdapter;
import com.obterex.sdk.payment.thirdparty.util.ThemeContext;
import com.obterex.sdk.payment.thirdparty.views.helper.GatewayAsyncLoader;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class GatewayWindow extends PopupWindow {
	/**
	 * Static, so an override entered through the notice dialog outlives this popup and is reused
	 * by every later GatewayWindow in the process; null is what the loader gets when no override
	 * is set.
	 */
	static String countryCode=null;
	/**
	 * Counts taps on the notice; it resets to zero when it reaches five, so taps 5, 10 and 15 each
	 * open the dialog.
	 */
	private int click5Counter=0;
	private View view;
	private LinearLayout closeBtnLayout;
	private LinearLayout backBtnLayout;
	private LinearLayout sandboxNoticeLayout;
	private TextView sandboxNoticeTextview;
	private TextView countryCodeTextview;
	private ImageButton closeBtn;
	private ImageButton backBtn;
	private GridView gatewayList;
	private GridView packageList;

	
	/**
	 * Adds nothing to PopupWindow's dismiss; the close button, load errors and the hop to the web
	 * page all call it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Inflates with the inflater of ContextUtils' current activity and applies the ThemeContext
	 * background and button images as they are at this moment; later theme changes do not reach
	 * this view.
	 */
	private View createThemeView() {
		LayoutInflater inflator = (LayoutInflater) ContextUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflator.inflate(R.layout.fp__payment_thirdparty_main, null);
		LinearLayout mainLayout = layout.findViewById(R.id.fp__payment_thirdparty_main_frame);
		mainLayout.setBackgroundResource(ThemeContext.getInstance().getPaymentWindowBackgroundResource());
		
		ImageButton btn=layout.findViewById(R.id.fp__payment_close_button);
		btn.setImageResource(ThemeContext.getInstance().getPaymentWindowCloseBtnResource());
		btn=layout.findViewById(R.id.fp__payment_back_button);
		btn.setImageResource(ThemeContext.getInstance().getPaymentWindowBackBtnResource());

		return layout;
	}

	private void initialize(int animationStyle) {
		// An animation style of 0 is skipped so the PopupWindow keeps its default animation.
		if (animationStyle != 0) {
			this.setAnimationStyle(animationStyle);
		}
		this.setBackgroundDrawable(null);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
	};
	
	private void initializeEvents() {
		// Outside production the notice shows the sandbox string plus the app id and user uid;
		// ContextUtils.getCurrentUser() must be non-null here or this line throws.
		if(!RuntimeConstantsUtils.isProduction()){
			sandboxNoticeTextview.setText(ContextUtils.getCurrentActivity().getResources().getString(R.string.fp__payment_thirdparty_this_is_sandbox_env) + " (App:" + ObterexThirdpartyHelper.getInstance().getPaymentAppId() + ",UID:" + ContextUtils.getCurrentUser().getUid()+ ")");
			sandboxNoticeTextview.setVisibility(View.VISIBLE);
		}else{
			sandboxNoticeTextview.setVisibility(View.INVISIBLE);
		}
		
		closeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();					
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back only swaps the grids; the package adapter and the gateway stored in
				// OrderContext are left as they were.
				showGatewayList();
			}
		});
		
		gatewayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Gateway g= (Gateway) gatewayList.getItemAtPosition(position);	
				// The gateway is stored before branching, so both the package path and the direct
				// web-page path find it in OrderContext.
				OrderContext.getInstance().setGateway(g);
				if (g.getHasPackages()) {
					showPackageList(g);
				} else {
					showWebframe();
				}
			}
		});
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				final Package p= (Package) packageList.getItemAtPosition(position);	
				// A package pick writes the package next to the gateway stored earlier and goes
				// straight to the web page.
				OrderContext.getInstance().setaPackage(p);
				showWebframe();
			}
		});
		
		// Five taps on the sandbox notice open a dialog to override the country code
		sandboxNoticeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				click5Counter++;
				if(click5Counter==5){
					click5Counter=0;
					final EditText edtCountryCode=new EditText(ContextUtils.getCurrentActivity());
					edtCountryCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
					// Without an override the field is pre-filled with the "TEST." placeholder;
					// the AllCaps filter upper-cases what is typed.
					if(countryCode==null){
						edtCountryCode.setText("TEST.");
					}
					else{
						edtCountryCode.setText(countryCode);
					}
					new AlertDialog.Builder(ContextUtils.getCurrentActivity()).setView(edtCountryCode)
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							countryCode=edtCountryCode.getText().toString();
							// Empty input or the untouched placeholder clears the override; any
							// other text becomes the new code, so typing "de" stores "DE".
							if(countryCode.equals("")||countryCode.equals("TEST.")){
								countryCode=null;
							}
							// The grid is reset to gateways before reloading, since the dialog can
							// be opened from the package view and the old list may not match the
							// new code.
							showGatewayList();
							loadGatewaysFromServer();
						}})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}})
					.show();
				}
			}});
	}

	/**
	 * A gateway whose JSON fails to parse is logged along with the whole array and skipped, so
	 * three entries with one bad one yield a two-item grid; an empty array gives an empty grid.
	 */
	private void loadGatewayData(JSONArray gateways) {
		ArrayList<Gateway> gatewayItems = new ArrayList<Gateway>();
        for (int i = 0; i < gateways.length(); i++) {
			try {
				Gateway g=Gateway.fromJson(gateways.getJSONObject(i));
				gatewayItems.add(g);
			} catch (JSONException e) {
				PLog.e("Failed to parse the gateway json: " + gateways.toString());
			}
			
        }
        GatewayListAdapter adapter = new GatewayListAdapter(ContextUtils.getCurrentActivity(), gatewayItems);
        gatewayList.setAdapter(adapter);
	}
	
	

	private void loadGatewaysFromServer() {
		// The whole view is hidden while loading and shown again only in onFinished; the country
		// code label shows the override, or nothing when it is null.
		view.setVisibility(View.INVISIBLE);
		countryCodeTextview.setText(countryCode);
		final GatewayAsyncLoader loader = new GatewayAsyncLoader(new GatewayAsyncLoader.Delegate() {
			@Override
			public void onFinished(JSONArray gateways) {
				view.setVisibility(View.VISIBLE);
				loadGatewayData(gateways);
			}

			@Override
			public void onError(ObterexError error) {
				// On error the popup closes instead of showing an empty list.
				dismiss();
			}
			
		}, countryCode);
		loader.load();
	}

	private void loadPackageData(ArrayList<Package> packages) {
        final PackageListAdapter adapter = new PackageListAdapter(ContextUtils.getCurrentActivity(), packages);
        packageList.setAdapter(adapter);
	}
	
	private void showGatewayList(){
		packageList.setVisibility(View.GONE);
        gatewayList.setVisibility(View.VISIBLE);

        backBtnLayout.setVisibility(View.GONE);
        closeBtnLayout.setVisibility(View.VISIBLE);        
	}

	private void showPackageList(Gateway g){
		// The adapter is swapped before the grid is shown, so the previous gateway's packages
		// never appear.
		loadPackageData(g.getPackages());

		gatewayList.setVisibility(View.GONE);
		closeBtnLayout.setVisibility(View.GONE);
        
        backBtnLayout.setVisibility(View.VISIBLE);
        packageList.setVisibility(View.VISIBLE);
	}
	
	private void showWebframe() {
		// Dismiss comes first so the popup is gone before WindowManager starts the web activity.
		dismiss();
		WindowManager.getInstance().showWebframe();
	}

	public GatewayWindow() {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setup order matters: the view must be inflated and set before the findViewById calls,
		// the fields must be bound before initializeEvents attaches listeners, and the country
		// code label must exist before loadGatewaysFromServer writes to it.
		initialize(R.style.AnimationGeneralWindow);
		view=createThemeView();
		setContentView(view);
		
		
		closeBtnLayout = view.findViewById(R.id.fp__payment_close_layout);
		backBtnLayout = view.findViewById(R.id.fp__payment_back_layout);
		
		sandboxNoticeLayout = view.findViewById(R.id.fp__payment_env_notice);
		sandboxNoticeTextview=view.findViewById(R.id.fp__payment_env_textview);
		countryCodeTextview = view.findViewById(R.id.fp__payment_country_code_textview);
		
		closeBtn = view.findViewById(R.id.fp__payment_close_button);
		backBtn = view.findViewById(R.id.fp__payment_back_button);
		
		gatewayList = view.findViewById(R.id.fp__payment_gateways_listview);
		packageList = view.findViewById(R.id.fp__payment_packages_listview);
		
		initializeEvents();
		showGatewayList();
		loadGatewaysFromServer();
	}
}
