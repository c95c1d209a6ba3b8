/*
 * Checks the credits screens for the logged-in member. The tests cover the balance and price list,
 * the transaction history after a wink, and closing the loading dialog when the screen is
 * destroyed mid-load. They also cover the header links and a membership purchase that the server
 * refuses. The balance test copies the count from getNotification into preferences itself before
 * opening the screen. Screens are opened from the home menu through openCredits, which waits for
 * the list to load.
 */
package com.calmedex.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmedex.meet.utills.Constant;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class CreditsTest extends ServerTest {

    @Test
    public void theCreditsScreenShowsTheBalanceAndThePackages() throws Exception {
        HomeActivity home = login("aung@example.com", "aung1234");
        // The dashboard stores the balance from getNotification.
        JSONObject counts = new JSONObject(post("getNotification", "userId", prefs().getString(Constant.user_id, ""))).getJSONObject("data");
        // commit, unlike apply, writes synchronously, so the value is in place before the credits
        // screen reads it.
        prefs().edit().putString(Constant.creadit_count, counts.getString("creadit_count")).commit();

        MyCreditActivity credits = openCredits(home);
        // The balance shown is the stored creadit_count, 30 for this member.
        assertEquals("30", text(credits, R.id.total_credits));
        ListView list = (ListView) credits.findViewById(R.id.listView1);
        // One row more than the three packages; row 3, the last, is the 300-credit package at 4500
        // Ks.
        assertEquals(1 + 3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("300 credits", ((TextView) row.findViewById(R.id.credits)).getText().toString());
        assertEquals("Price: 4500 Ks", ((TextView) row.findViewById(R.id.rate)).getText().toString());
    }

    @Test
    public void theHistoryShowsASentWinkAsSpentCredits() throws Exception {
        HomeActivity home = login("aung@example.com", "aung1234");
        // The wink is posted straight to the server before any credits screen has loaded.
        post("WinkSend", "userId", prefs().getString(Constant.user_id, ""), "publicId", "2", "kissId", "2");
        MyCreditActivity credits = openCredits(home);
        credits.findViewById(R.id.view_transaction_history).performClick();
        MyCreditTransactionHistory history = next(credits, MyCreditTransactionHistory.class);
        ListView list = (ListView) history.findViewById(R.id.listView1);
        Async.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Spent credits show with a minus sign, 10 for this wink.
        assertEquals("-10", ((TextView) row.findViewById(R.id.credits)).getText().toString());
        assertEquals(history.getString(R.string.txt_sent_wink), ((TextView) row.findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void leavingTheScreenWhileItLoadsClosesItsDialog() {
        login("aung@example.com", "aung1234");
        // destroy() follows setup() with no wait, so the screen is destroyed before its load can
        // finish.
        MyCreditActivity credits = Robolectric.buildActivity(MyCreditActivity.class).setup().destroy().get();
        assertFalse(credits.progressDialog.isShowing());
    }

    @Test
    public void eachHeaderLinkOpensItsScreen() {
        MyCreditActivity credits = openCredits(login("thida@example.com", "thida1234"));
        int[] links = {R.id.invite_friends, R.id.verifiy_identitiy, R.id.upgrade_vip, R.id.view_transaction_history};
        Class<?>[] screens = {InviteFriends.class, VerifyIdentity.class, VIPActivity.class, MyCreditTransactionHistory.class};
        for (int i = 0; i < links.length; i++) {
            credits.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn reads only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aMembershipPurchaseIsRefusedAsUnpaidAndTheMemberStaysAsSheWas() {
        login("su@example.com", "su1234");
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        ListView plans = (ListView) vip.findViewById(R.id.plans);
        ListView history = (ListView) vip.findViewById(R.id.history);
        // Both lists fill asynchronously: the plans and the purchase history.
        Async.waitFor(() -> plans.getAdapter() != null && history.getAdapter() != null);
        View plan = plans.getAdapter().getView(0, null, plans);
        // Su's stored language is Burmese.
        assertEquals("VIP တစ်လ", ((TextView) plan.findViewById(R.id.package_name)).getText().toString());

        // The purchase ends in an alert reporting that the payment was not completed.
        assertEquals("Payment was not completed", clickForAlert(plan.findViewById(R.id.purchase_btn)));
        assertEquals(0, history.getAdapter().getCount());
        // varified_by stays 0 in preferences and again after a fresh login, so neither the app nor
        // the server granted the membership.
        assertEquals("0", prefs().getString(Constant.varified_by, ""));
        login("su@example.com", "su1234");
        assertEquals("0", prefs().getString(Constant.varified_by, ""));
    }

    private static MyCreditActivity openCredits(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_credits));
        MyCreditActivity credits = next(home, MyCreditActivity.class);
        Async.waitFor(() -> ((ListView) credits.findViewById(R.id.listView1)).getAdapter() != null);
        return credits;
    }
}
