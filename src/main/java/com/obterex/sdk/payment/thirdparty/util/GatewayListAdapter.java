/*
 * Adapts a list of gateways to list rows showing each gateway's name, styled from the shared
 * theme, and its logo loaded asynchronously by Universal Image Loader.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterex.sdk.payment.thirdparty.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class GatewayListAdapter extends ArrayAdapter<Gateway> {
    /**
     * Static, so each new adapter rebuilds the options and every adapter then uses the latest
     * ones.
     */
    private static DisplayImageOptions loadImageOptions;

    private final Context context;
    private ArrayList<Gateway> gateways;

    public GatewayListAdapter(Context context, ArrayList<Gateway> gateways) {
        // The resource id -1 is never used, since getView inflates its own layout.
        super(context, -1, gateways);
        loadImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ThemeContext.getInstance().getPaymentWindowDefaultGatewayIcon())
                .displayer(new FadeInBitmapDisplayer(400))
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        this.context = context;
        this.gateways = gateways;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; the title and icon are set again below, so no earlier
        // row's text survives.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fp__payment_thirdparty_gateway_list_layout, parent, false);
        }
        TextView titleView = view.findViewById(R.id.fp__payment_thirdparty_gateway_title);
        ImageView iconView = view.findViewById(R.id.fp__payment_thirdparty_gateway_icon);
        titleView.setText(gateways.get(position).getName());
        titleView.setTextColor(ThemeContext.getInstance().getPaymentWindowTitleColor());
        titleView.setTypeface(ThemeContext.getInstance().getPaymentWindowTitleFontTypeface());
        titleView.setTextSize(ThemeContext.getInstance().getPaymentWindowTitleFontSize());
        // While the logo loads, the theme's default gateway icon shows, then the image fades in
        // over 400 ms; images are cached in memory only and scaled exactly to the view.
        ImageLoader.getInstance().displayImage(gateways.get(position).getLogo(), iconView, loadImageOptions);
        return view;
    }

}
