/*
 * Tests the third-party payment window from buy to the finished order. buy opens a PopupWindow
 * held in WindowManager's static gatewayWindow field, and its gateway grid gets an adapter once
 * the gateways load. Choosing a gateway swaps in the package grid. Choosing a package closes the
 * window, stores the cargo and starts WebviewWindow. Closing that activity hands the cargo to the
 * delegate and removes the stored cargo. The helpers read the window by reflection and build grid
 * rows straight from the adapters, so cells can be checked without laying out the grid.
 */
package com.obterex.sdk.payment;

import static com.obterex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;
import com.obterex.sdk.payment.thirdparty.ObterexThirdpartyHelper;
import com.obterex.sdk.payment.thirdparty.R;
import com.obterex.sdk.payment.thirdparty.views.WebviewWindow;
import com.obterex.sdk.payment.thirdparty.views.WindowManager;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdpartyTest extends InstalledGame {

    private ObterexThirdpartyHelper thirdparty;
    /**
     * Cargo strings the delegate hears, in order.
     */
    private final List<String> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ObterexSdk.logUserLogin("100001");
        thirdparty = ObterexThirdpartyHelper.getInstance();
    }

    private PopupWindow window() throws Exception {
        // Reads the static field by reflection; it is null once the window is let go, as after
        // onPause.
        return (PopupWindow) SdkTestSupport.getStatic(WindowManager.class, "gatewayWindow");
    }

    private GridView grid(int id) throws Exception {
        return (GridView) window().getContentView().findViewById(id);
    }

    private String cell(GridView grid, int position, int id) {
        // Builds the row view straight from the adapter, so its text can be read without the grid
        // being laid out.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAPackageOpensTheWebViewAndClosingItFinishesThePurchase() throws Exception {
        thirdparty.setDelegate(finished::add);
        thirdparty.buy("cargo-7");
        GridView gateways = grid(R.id.fp__payment_gateways_listview);
        // The adapter is set only after the gateways arrive from the server, hence the wait.
        await(() -> gateways.getAdapter() != null);
        assertEquals(2, gateways.getAdapter().getCount());
        assertEquals("Wallet", cell(gateways, 1, R.id.fp__payment_thirdparty_gateway_title));

        // Clicking position 0 picks the first gateway: the two grids swap visibility, and the back
        // button swaps them back.
        gateways.performItemClick(null, 0, 0);
        GridView packages = grid(R.id.fp__payment_packages_listview);
        assertEquals(View.VISIBLE, packages.getVisibility());
        assertEquals(View.GONE, gateways.getVisibility());
        // The special cell is empty for the first package and shows a discount or a saving for the
        // next two.
        assertEquals("", cell(packages, 0, R.id.fp__payment_thirdparty_package_special));
        assertEquals("16% OFF", cell(packages, 1, R.id.fp__payment_thirdparty_package_special));
        assertEquals("Save 2.88 USD", cell(packages, 2, R.id.fp__payment_thirdparty_package_special));
        window().getContentView().findViewById(R.id.fp__payment_back_button).performClick();
        assertEquals(View.VISIBLE, gateways.getVisibility());

        gateways.performItemClick(null, 0, 0);
        // Picking package position 2 closes the window and starts the web view; the URL below
        // names that package as package_id 3.
        packages.performItemClick(null, 2, 0);
        assertFalse(window().isShowing());
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewWindow.class.getName(), web.getComponent().getClassName());
        // The cargo is stored before the web view opens, which lets a pending order be finished
        // later, as the last test shows.
        assertEquals("cargo-7", LocalStorageUtils.retrieve("fp__payment_thirdparty_through_cargo_tmp", null));

        // Built from the started intent, so the activity gets its extras and loads the order URL.
        ActivityController<WebviewWindow> controller = Robolectric.buildActivity(WebviewWindow.class, web).setup();
        WebviewWindow webview = controller.get();
        Uri url = Uri.parse(shadowOf((WebView) webview.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("game1001", url.getQueryParameter("appid"));
        assertEquals("100001", url.getQueryParameter("uid"));
        assertEquals("11", url.getQueryParameter("channel"));
        assertEquals("cargo-7", url.getQueryParameter("through_cargo"));
        assertEquals("3", url.getQueryParameter("package_id"));
        assertEquals("pkg_3", url.getQueryParameter("product_id"));
        // The title joins the package name, the price with its currency in parentheses, and the
        // gateway: "1300 gems(9.99USD) - Card".
        assertEquals("1300 gems(9.99USD) - Card",
                ((TextView) webview.findViewById(R.id.textView_webtitle)).getText().toString());
        webview.findViewById(R.id.fp__payment_close_button).performClick();
        assertTrue(webview.isFinishing());
        // Closing only marks the activity finishing; the delegate and the stored cargo are checked
        // after pause, stop and destroy have run.
        controller.pause().stop().destroy();
        assertEquals("[cargo-7]", finished.toString());
        assertNull(LocalStorageUtils.retrieve("fp__payment_thirdparty_through_cargo_tmp", null));
    }

    @Test
    public void fiveTapsOnTheSandboxNoticeReloadTheGatewaysForACountry() throws Exception {
        thirdparty.buy("cargo-8");
        GridView gateways = grid(R.id.fp__payment_gateways_listview);
        await(() -> gateways.getAdapter() != null);
        View notice = window().getContentView().findViewById(R.id.fp__payment_env_notice);
        // Five taps on the sandbox notice open a dialog whose view is the country code field.
        for (int tap = 0; tap < 5; tap++) {
            notice.performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText countryCode = (EditText) shadowOf(dialog).getView();
        countryCode.setText("TH");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With country TH the gateways reload to a single entry.
        await(() -> gateways.getAdapter().getCount() == 1);
        assertEquals("TrueMoney", cell(gateways, 0, R.id.fp__payment_thirdparty_gateway_title));

        // Pausing the game closes the window.
        ObterexSdk.onPause(activity);
        // After onPause the static window field is null.
        assertNull(window());
    }

    @Test
    public void aFailedLoadShowsTheAlertAndClosesTheWindow() throws Exception {
        // With the server stopped the gateway load fails: an alert shows the message and the
        // window is dismissed.
        server.stop();
        thirdparty.buy("cargo-9");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Payment is unavailable at the moment, please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(window().isShowing());
    }

    @Test
    public void theDelegateIsSetOnceAndHearsAPendingOrder() throws Exception {
        thirdparty.setDelegate(null);
        // A null delegate is logged as "null" under ThirdpartyPayment.
        assertTrue(SdkTestSupport.logged("ThirdpartyPayment", "null"));
        // An order whose web view never closed is finished once the delegate is there.
        LocalStorageUtils.save("fp__payment_thirdparty_through_cargo_tmp", "cargo-10");
        // The game is installed again and the player logs in before any delegate is set.
        SdkTestSupport.installGame(activity, server);
        ObterexSdk.logUserLogin("100001");
        thirdparty.setDelegate(finished::add);
        thirdparty.setDelegate(cargo -> finished.add("second delegate"));
        // Only the first delegate counts. It hears the stored cargo-10 at once, and the second
        // setDelegate neither replaces it nor adds "second delegate".
        assertEquals("[cargo-10]", finished.toString());
        // A later finished purchase goes to that first delegate as well.
        thirdparty.doPurchaseFinished("cargo-11");
        assertEquals("[cargo-10, cargo-11]", finished.toString());
    }
}
