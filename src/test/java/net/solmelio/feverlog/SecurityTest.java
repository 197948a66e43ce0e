/*
 * Checks Security.verifyPurchase against an RSA key pair generated during the test. Data signed
 * with the private key verifies against the Base64 public key. Altered data, a signature made over
 * other data, and an empty key each return false, while bytes that are not a key throw
 * IOException. A second test passes a purchase whose signature fails the check to
 * MainActivity.onPurchasesUpdated and expects an invalid-purchase toast, the main screen visible
 * again after the wait screen, the free edition, and IABFAILED left at 0.
 */
package net.solmelio.feverlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

/** Job 16: the purchase check accepts only data signed with the key, and refuses the rest. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest extends AppTestSupport {

    /**
     * The signed text is this exact JSON string, so any change to it, even a trailing space, makes
     * the signature fail.
     */
    private static final String PURCHASE =
            "{\"productId\":\"standard_version\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}";

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and encodes the result as Base64 without line breaks,
     * the form the tests pass to verifyPurchase.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void verifyPurchaseAcceptsOnlyDataSignedWithTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit key pair is made on each run, so the test stores no key.
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String signature = sign(keys, PURCHASE);

        assertTrue(Security.verifyPurchase(publicKey, PURCHASE, signature));

        assertFalse(Security.verifyPurchase(publicKey, PURCHASE.replace("standard", "premium"), signature));
        assertFalse(Security.verifyPurchase(publicKey, PURCHASE, sign(keys, PURCHASE + " ")));
        // An empty key returns false rather than throwing, unlike the non-key on the next two
        // lines.
        assertFalse(Security.verifyPurchase("", PURCHASE, signature));
        String notAKey = Base64.encodeToString("not a key".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // This Base64 decodes to bytes that are no valid public key, and verifyPurchase throws
        // IOException instead of returning false.
        assertThrows(IOException.class, () -> Security.verifyPurchase(notAKey, PURCHASE, signature));
    }

    @Test
    public void purchaseFailingTheCheckIsRefusedAndEditionStaysFree() throws Exception {
        MainActivity main = launchMain();
        main.setWaitScreen(true);

        // The billing result is OK, so only the signature check can turn the purchase away.
        main.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(PURCHASE, "c2lnbmF0dXJl")));

        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_main).getVisibility());
        assertEquals(DEFINES.EDITION_FREE, new getappedition(main).getEdition());
        assertEquals(0, context.getSharedPreferences(DEFINES.APP_PREFERENCES, 0).getInt(DEFINES.IABFAILED, 0));
    }
}
