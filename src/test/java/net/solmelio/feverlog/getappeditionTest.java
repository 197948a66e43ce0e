/*
 * Checks the free edition's main screen: the upgrade button and the ad are shown, and the upgrade
 * attempts all end back on the main screen. watchAppearing records which root children become
 * visible, so the tests can see the wait screen come and go even within one call. The tests cover
 * the billing library with no store present, no network connection, and answers fed straight to
 * onPurchasesUpdated; each time the edition stays free.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Job 16: the free edition shows the upgrade button and the ad; the upgrade button, with the real
 * billing library and no store on the machine, ends back on the main screen and leaves the edition
 * free.
 */
@RunWith(RobolectricTestRunner.class)
public class getappeditionTest extends AppTestSupport {

    /**
     * Records, in order, the children of the main screen's root that become visible, even when
     * they are hidden again within the same call. A LayoutTransition reports only in a window
     * shown to the user, which Robolectric's window manager never announces, so it is told here.
     */
    private static List<Integer> watchAppearing(MainActivity main) {
        ViewGroup root = main.findViewById(R.id.screen_background);
        root.getViewRootImpl().dispatchAppVisibility(true);
        idle();
        List<Integer> appeared = new ArrayList<>();
        // The transition exists only to report changes; APPEARING fires for each child made
        // visible in the root.
        LayoutTransition watch = new LayoutTransition();
        watch.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition t, ViewGroup container, View view, int type) {
                if (type == LayoutTransition.APPEARING) {
                    appeared.add(view.getId());
                }
            }

            @Override
            public void endTransition(LayoutTransition t, ViewGroup container, View view, int type) {
            }
        });
        // Installed after the idle, so changes made earlier during startup are not recorded.
        root.setLayoutTransition(watch);
        return appeared;
    }

    private static void assertMainScreenShown(MainActivity main) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.screen_wait).getVisibility());
    }

    @Test
    public void freeEditionShowsAdAndUpgradeThatEndsOnTheMainScreen() throws Exception {
        MainActivity main = launchMain();

        View upgrade = main.findViewById(R.id.upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        ViewGroup ad = main.getFragmentManager().findFragmentByTag("subject").getView().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad container holds the AdView as its first child.
        assertTrue(ad.getChildAt(0) instanceof AdView);

        List<Integer> appeared = watchAppearing(main);
        upgrade.performClick();
        idle();

        // No store answers: billing 4.0.0 calls onBillingSetupFinished at once with
        // BILLING_UNAVAILABLE; onBillingServiceDisconnected never comes.
        assertEquals(List.of(R.id.screen_wait, R.id.screen_main), appeared);
        assertEquals("Error Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertMainScreenShown(main);
        // A new getappedition reads the edition again, after the failed upgrade.
        assertEquals(DEFINES.EDITION_FREE, new getappedition(main).getEdition());
        assertEquals(View.VISIBLE, upgrade.getVisibility());
    }

    @Test
    public void upgradeWithoutNetworkSaysItNeedsAConnection() throws Exception {
        MainActivity main = launchMain();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Integer> appeared = watchAppearing(main);

        main.findViewById(R.id.upgrade).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.IDS_NEEDACTIVECONNECTION), shadowOf(dialog).getMessage().toString());
        // Nothing became visible: the dialog appears before any wait screen is shown.
        assertTrue(appeared.isEmpty());
        assertMainScreenShown(main);
    }

    @Test
    public void everyPurchaseAnswerBringsTheMainScreenBack() throws Exception {
        MainActivity main = launchMain();
        // The same purchase is passed with every response code.
        Purchase pending = new Purchase(
                "{\"productId\":\"standard_version\",\"purchaseState\":4,\"purchaseToken\":\"t\"}", "");
        int[] codes = {BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ERROR,
                BillingClient.BillingResponseCode.OK};
        // Toasts match the codes by index; the ERROR text ends in a space.
        String[] toasts = {"Purchase Canceled", "Error ", "Purchase is Pending. Please complete Transaction"};

        for (int i = 0; i < codes.length; i++) {
            // The wait screen is turned on before each answer, so showing the main screen
            // afterwards is that answer's doing.
            main.setWaitScreen(true);
            main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(codes[i]).build(),
                    Collections.singletonList(pending));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertMainScreenShown(main);
        }
        // Even the OK answer with this purchase leaves the edition free.
        assertEquals(DEFINES.EDITION_FREE, new getappedition(main).getEdition());
    }
}
