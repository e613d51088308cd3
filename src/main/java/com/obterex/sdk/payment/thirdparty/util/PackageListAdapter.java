/*
 * Adapts a gateway's packages to list rows with the name as title, the real price and currency as
 * subtitle, a badge line for discount or savings, and an icon. Text styles and the fallback icon
 * come from the theme singleton; icon URLs are loaded with Universal Image Loader.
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
import com.obterex.sdk.utils.ContextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PackageListAdapter extends ArrayAdapter<Package> {
    /**
     * Static and rebuilt by each constructor, so all package adapters share the options of the
     * last one created.
     */
    private static DisplayImageOptions loadImageOptions;

    private final Context context;
    private ArrayList<Package> packages;

    public PackageListAdapter(Context context, ArrayList<Package> packages) {
        // -1 is never used as a layout, because getView inflates its own row.
        super(context, -1, packages);
        loadImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ThemeContext.getInstance().getPaymentWindowDefaultPackageIcon())
                .displayer(new FadeInBitmapDisplayer(400))
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
        this.context = context;
        this.packages = packages;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each call, including empty badge text
        // and a reset icon.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fp__payment_thirdparty_package_list_layout, parent, false);
        }
        TextView titleView = view.findViewById(R.id.fp__payment_thirdparty_package_title);
        TextView subtitleView = view.findViewById(R.id.fp__payment_thirdparty_package_subtitle);
        TextView specialView = view.findViewById(R.id.fp__payment_thirdparty_package_special);
        ImageView iconView = view.findViewById(R.id.fp__payment_thirdparty_package_icon);
        titleView.setText(packages.get(position).getName());
        titleView.setTextColor(ThemeContext.getInstance().getPaymentWindowTitleColor());
        titleView.setTypeface(ThemeContext.getInstance().getPaymentWindowTitleFontTypeface());
        titleView.setTextSize(ThemeContext.getInstance().getPaymentWindowTitleFontSize());
        // For example real "4.99" and currency "USD" show as "4.99 USD".
        subtitleView.setText(packages.get(position).getRealAmount() + " " + packages.get(position).getCurrency());
        subtitleView.setTextColor(ThemeContext.getInstance().getPaymentWindowSubtitleColor());
        subtitleView.setTypeface(ThemeContext.getInstance().getPaymentWindowSubtitleFontTypeface());
        subtitleView.setTextSize(ThemeContext.getInstance().getPaymentWindowSubtitleFontSize());
        if (packages.get(position).getShowDiscountStatus() == Package.DiscountStatus.DISABLED) {
            // Cleared explicitly so a recycled row does not keep the previous package's badge.
            specialView.setText("");
        } else if (packages.get(position).getShowDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
            // The off string is formatted with the discount percentage computed in Gateway, such
            // as "17".
            specialView.setText(String.format(ContextUtils.getCurrentActivity().getResources().getString(
                    R.string.fp__payment_thirdparty_off), packages.get(position).getDiscount()));
        } else if (packages.get(position).getShowDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
            // The save string takes two arguments, the savings amount then the currency.
            specialView.setText(String.format(ContextUtils.getCurrentActivity().getResources().getString(
                    R.string.fp__payment_thirdparty_save), packages.get(position).getSavings(),
                    packages.get(position).getCurrency()));
        }
        specialView.setTextColor(ThemeContext.getInstance().getPaymentWindowSpecialColor());
        specialView.setTypeface(ThemeContext.getInstance().getPaymentWindowSpecialFontTypeface());
        specialView.setTextSize(ThemeContext.getInstance().getPaymentWindowSpecialFontSize());
        // The default icon is set first, so a row whose package has no image URL shows it rather
        // than the previous row's image.
        iconView.setImageResource(ThemeContext.getInstance().getPaymentWindowDefaultPackageIcon());
        // Packages parsed without icon_url keep the empty default and skip the loader entirely.
        if (!packages.get(position).getImageUrl().equals("")) {
            ImageLoader.getInstance().displayImage(packages.get(position).getImageUrl(), iconView, loadImageOptions);
        }
        return view;
    }

}
