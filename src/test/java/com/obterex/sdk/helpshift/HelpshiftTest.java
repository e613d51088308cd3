/*
 * Checks that the Helpshift support screens open with the game and player attached. The test logs
 * a player in, updates their info, then calls each helpshift API through ObterexSdk.callApi. Each
 * call starts an activity with the com.helpshift.SUPPORT action, a "screen" extra and a serialized
 * "config" map, which shown() reads back. shown() takes the next started activity from the
 * shadow's queue, so each API call must be followed by one shown() call, in the same order.
 */
package com.obterex.sdk.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.InstalledGame;
import com.obterex.sdk.SdkTestSupport;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftTest extends InstalledGame {

    /**
     * Takes the next started activity from the Robolectric shadow of the test activity, so each
     * call consumes one intent; when none was started the intent is null and getAction throws. The
     * config extra comes back as a Serializable, hence the unchecked cast to a map.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> shown(String screen) {
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.helpshift.SUPPORT", support.getAction());
        assertEquals(screen, support.getStringExtra("screen"));
        return (Map<String, Object>) support.getSerializableExtra("config");
    }

    @Test
    public void supportScreensCarryTheGameAndThePlayer() throws Exception {
        // isModuleEnabled reports false here, yet the calls below still produce support intents,
        // which the later assertions rely on.
        assertTrue(!ObterexSdk.isModuleEnabled("helpshift"));
        ObterexSdk.logUserLogin("100001");
        // Login hands the player id to Helpshift, seen in the test log as setUserIdentifier.
        assertTrue(SdkTestSupport.logged("Helpshift", "setUserIdentifier 100001"));
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("serverId", "s7");
        userInfo.put("userVipLevel", "3");
        userInfo.put("isPaidUser", "true");
        // Each field comes back in the metadata: serverId s7 as Game Server ID, isPaidUser true as
        // the Paid User tag and userVipLevel 3 as the vip3 tag.
        ObterexSdk.logUserInfoUpdate(userInfo);

        ObterexSdk.callApi("helpshift.showFAQs", null);
        Map<String, Object> faqs = shown("faqs");
        assertEquals("AFTER_VIEWING_FAQS", faqs.get("enableContactUs").toString());
        Map<String, Object> metadata = (Map<String, Object>) faqs.get("hs-custom-metadata");
        assertEquals("1001", metadata.get("Game ID"));
        assertEquals("100001", metadata.get("Obterex ID"));
        assertEquals("s7", metadata.get("Game Server ID"));
        // assertArrayEquals also checks order, so the tags must be the default locale's language
        // tag, then Paid User, then vip3.
        assertArrayEquals(new String[]{Locale.getDefault().toLanguageTag(), "Paid User", "vip3"},
                (String[]) metadata.get("hs-tags"));

        ObterexSdk.callApi("helpshift.showConversation", null);
        Map<String, Object> conversation = shown("conversation");
        // The conversation screen asks for an email and carries the same Obterex ID as the FAQ
        // screen.
        assertEquals(true, conversation.get("requireEmail"));
        assertEquals("100001", ((Map<String, Object>) conversation.get("hs-custom-metadata")).get("Obterex ID"));
    }
}
