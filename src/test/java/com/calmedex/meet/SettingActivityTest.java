/*
 * Tests the settings screen. It checks that the VIP-only switches are disabled for other members
 * and that toggled switches stay toggled after the screen is reopened. It also checks how the
 * values are stored, by reading them back with the getUserSetting action through ServerTest.post.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends ServerTest {

    @Test
    public void aToggledSettingStaysToggledAndTheWatermarkIsStoredInverted() throws Exception {
        login("aung@example.com", "aung1234");
        SettingActivity settings = open();
        Switch likes = (Switch) settings.findViewById(R.id.email_like);
        Switch watermark = (Switch) settings.findViewById(R.id.privacy_watermark);
        boolean likesBefore = likes.isChecked(), watermarkBefore = watermark.isChecked();
        // Not VIP: the chat and privacy switches can't be used.
        assertFalse(watermark.isEnabled());
        assertFalse(settings.findViewById(R.id.chat_photo).isEnabled());
        assertTrue(likes.isEnabled());

        // toggle() changes a disabled switch too, so the watermark's change still reaches the
        // screen even though the member could not tap it.
        likes.toggle();
        watermark.toggle();
        SettingActivity reopened = open();
        assertEquals(!likesBefore, ((Switch) reopened.findViewById(R.id.email_like)).isChecked());
        assertEquals(!watermarkBefore, ((Switch) reopened.findViewById(R.id.privacy_watermark)).isChecked());

        // Reads Aung's settings, as user 1, straight from the server, without going through the
        // screen.
        JSONObject stored = new JSONObject(post("getUserSetting", "userId", "1"))
                .getJSONObject("data").getJSONObject("UserSetting");
        // privacy_watermark is stored as 0 when its switch is on and 1 when it is off, while
        // email_like is stored as 1 when on.
        assertEquals(watermark.isChecked() ? "0" : "1", stored.getString("privacy_watermark"));
        assertEquals(likes.isChecked() ? "1" : "0", stored.getString("email_like"));
    }

    @Test
    public void aVipMemberCanUseTheChatAndPrivacySwitches() {
        login("kyaw@example.com", "kyaw1234");
        SettingActivity settings = open();
        assertTrue(settings.findViewById(R.id.chat_photo).isEnabled());
        assertTrue(settings.findViewById(R.id.privacy_watermark).isEnabled());
    }

    private static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The progress dialog closes once the settings reply has been applied, so after this wait
        // the switches hold the server's values.
        Async.waitFor(() -> !settings.progressDialog.isShowing());
        return settings;
    }
}
