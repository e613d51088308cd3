/*
 * Holds one process-wide set of look-and-feel settings for the payment screens: layout and
 * drawable resource ids, text colors, typefaces and font sizes, each starting from a built-in
 * default. Callers reach it through getInstance and change values with the setters. The gateway
 * window reads its background and button images when it builds its view, so those setters must run
 * before the window is created for their values to appear in it. Nothing is synchronized, and the
 * setters store whatever they are given with no range or null check.
 */
package com.obterex.sdk.payment.thirdparty.util;

import android.graphics.Color;
import android.graphics.Typeface;

import com.obterex.sdk.payment.thirdparty.R;

public class ThemeContext {
	/**
	 * The single shared instance, created eagerly when the class loads; the private constructor
	 * keeps other code from making more.
	 */
	public static ThemeContext instance = new ThemeContext();

	/**
	 * Resource ids from the library's generated R class; a replacement passed to a setter is
	 * stored and returned unchanged, with no check that it names a resource of the same kind.
	 */
	private int loadingWindowLayout=R.layout.fp__payment_thirdparty_loading_layout;
	private int loadingWindowBackgroundResource=R.drawable.fp__payment_loading_background_demo;
	
	private int paymentWindowBackgroundResource=R.drawable.fp__payment_gateway_background_demo;
	private int paymentWindowCloseBtnResource=R.drawable.fp__payment_close_demo;
	private int paymentWindowBackBtnResource=R.drawable.fp__payment_back_demo;
	
	/**
	 * Color.parseColor turns a six-digit hex string into an opaque ARGB int, so "#F2F2F2" becomes
	 * 0xFFF2F2F2; the color setters take such packed ints directly.
	 */
	private int paymentWindowTitleColor=Color.parseColor("#FFFFFF");
	private int paymentWindowSubtitleColor=Color.parseColor("#F2F2F2");
	private int paymentWindowSpecialColor=Color.parseColor("#F7BE81");
	private int paymentWindowDefaultGatewayIcon = R.drawable.fp__payment_placeholder_creditcard;
	private int paymentWindowDefaultPackageIcon=R.drawable.fp__payment_placeholder_packages;
	
	/**
	 * Typeface.DEFAULT is the platform's default typeface, so text keeps the system font unless a
	 * setter swaps one in; a null passed to a setter is stored as-is.
	 */
	private Typeface paymentWindowTitleFontTypeface=Typeface.DEFAULT;
	private Typeface paymentWindowSubtitleFontTypeface=Typeface.DEFAULT;
	private Typeface paymentWindowSpecialFontTypeface=Typeface.DEFAULT;
	/**
	 * Font sizes are plain ints with no unit conversion or bounds here; zero or negative values
	 * are accepted and returned unchanged.
	 */
	private int paymentWindowTitleFontSize=18;
	private int paymentWindowSubtitleFontSize=15;
	private int paymentWindowSpecialFontSize=15;

	/**
	 * Returns the same object every time, so every caller sees the values set by any other caller.
	 */
	public static ThemeContext getInstance() {

		return instance;
	}
	
	public int getLoadingWindowBackgroundResource() {
		return loadingWindowBackgroundResource;
	}
	public int getLoadingWindowLayout() {
		return loadingWindowLayout;
	}
	public int getPaymentWindowBackBtnResource() {
		return paymentWindowBackBtnResource;
	}

	public int getPaymentWindowBackgroundResource() {
		return paymentWindowBackgroundResource;
	}

	public int getPaymentWindowCloseBtnResource() {
		return paymentWindowCloseBtnResource;
	}

	public int getPaymentWindowDefaultGatewayIcon() {
		return paymentWindowDefaultGatewayIcon;
	}

	public int getPaymentWindowDefaultPackageIcon() {
		return paymentWindowDefaultPackageIcon;
	}

	public int getPaymentWindowSpecialColor() {
		return paymentWindowSpecialColor;
	}
	public int getPaymentWindowSpecialFontSize() {
		return paymentWindowSpecialFontSize;
	}
	public Typeface getPaymentWindowSpecialFontTypeface() {
		return paymentWindowSpecialFontTypeface;
	}

	public int getPaymentWindowSubtitleColor() {
		return paymentWindowSubtitleColor;
	}

	public int getPaymentWindowSubtitleFontSize() {
		return paymentWindowSubtitleFontSize;
	}

	public Typeface getPaymentWindowSubtitleFontTypeface() {
		return paymentWindowSubtitleFontTypeface;
	}

	public int getPaymentWindowTitleColor() {
		return paymentWindowTitleColor;
	}

	public int getPaymentWindowTitleFontSize() {
		return paymentWindowTitleFontSize;
	}

	public Typeface getPaymentWindowTitleFontTypeface() {
		return paymentWindowTitleFontTypeface;
	}

	/**
	 * Setters overwrite the shared value at once; with no locking, a value set on one thread is
	 * not guaranteed to be visible to another without outside synchronization.
	 */
	public void setLoadingWindowBackgroundResource(
			int loadingWindowBackgroundResource) {
		this.loadingWindowBackgroundResource = loadingWindowBackgroundResource;
	}
	public void setLoadingWindowLayout(int loadingWindowLayout) {
		this.loadingWindowLayout = loadingWindowLayout;
	}
	public void setPaymentWindowBackBtnResource(int paymentWindowBackBtnResource) {
		this.paymentWindowBackBtnResource = paymentWindowBackBtnResource;
	}

	public void setPaymentWindowBackgroundResource(
			int paymentWindowBackgroundResource) {
		this.paymentWindowBackgroundResource = paymentWindowBackgroundResource;
	}

	public void setPaymentWindowCloseBtnResource(
			int paymentWindowCloseBtnResource) {
		this.paymentWindowCloseBtnResource = paymentWindowCloseBtnResource;
	}

	public void setPaymentWindowDefaultGatewayIcon(
			int paymentWindowDefaultGatewayIcon) {
		this.paymentWindowDefaultGatewayIcon = paymentWindowDefaultGatewayIcon;
	}

	public void setPaymentWindowDefaultPackageIcon(
			int paymentWindowDefaultPackageIcon) {
		this.paymentWindowDefaultPackageIcon = paymentWindowDefaultPackageIcon;
	}

	public void setPaymentWindowSpecialColor(int paymentWindowSpecialColor) {
		this.paymentWindowSpecialColor = paymentWindowSpecialColor;
	}
	public void setPaymentWindowSpecialFontSize(int paymentWindowSpecialFontSize) {
		this.paymentWindowSpecialFontSize = paymentWindowSpecialFontSize;
	}
	public void setPaymentWindowSpecialFontTypeface(
			Typeface paymentWindowSpecialFontTypeface) {
		this.paymentWindowSpecialFontTypeface = paymentWindowSpecialFontTypeface;
	}
	public void setPaymentWindowSubtitleColor(int paymentWindowSubtitleColor) {
		this.paymentWindowSubtitleColor = paymentWindowSubtitleColor;
	}
	public void setPaymentWindowSubtitleFontSize(
			int paymentWindowSubtitleFontSize) {
		this.paymentWindowSubtitleFontSize = paymentWindowSubtitleFontSize;
	}

	public void setPaymentWindowSubtitleFontTypeface(
			Typeface paymentWindowSubtitleFontTypeface) {
		this.paymentWindowSubtitleFontTypeface = paymentWindowSubtitleFontTypeface;
	}
	public void setPaymentWindowTitleColor(int paymentWindowTitleColor) {
		this.paymentWindowTitleColor = paymentWindowTitleColor;
	}

	public void setPaymentWindowTitleFontSize(int paymentWindowTitleFontSize) {
		this.paymentWindowTitleFontSize = paymentWindowTitleFontSize;
	}

	public void setPaymentWindowTitleFontTypeface(
			Typeface paymentWindowTitleFontTypeface) {
		this.paymentWindowTitleFontTypeface = paymentWindowTitleFontTypeface;
	}

	/**
	 * Private, so the static instance above stays the one copy.
	 */
	private ThemeContext(){}
}
