/*
 * Robolectric tests for GooglePayManager use PaymentServiceForTests in place of the wallet payment
 * service. Its static state and the manager singleton are reset before a KonyMain activity is
 * built for each test. Results and errors reach the tests through script Functions that record
 * their first argument, and the main looper is idled after each call so that posted callbacks run
 * before the assertions. The tests cover the ready-to-pay flag, the validation of payment
 * requests, and the conversion of a returned payment into a LuaTable.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wallet.PaymentServiceForTests;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    private final List<Object> results = new ArrayList<>();
    private final List<Object> errors = new ArrayList<>();

    @Before
    public void setUp() {
        // These resets clear static state that earlier tests may have left in the payment service
        // and the singleton.
        PaymentServiceForTests.reset();
        GooglePayManager.clearInstance();
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    private static Function collector(List<Object> into) {
        return new Function() {
            @Override
            public Object[] execute(Object[] args) {
                into.add(args[0]);
                return null;
            }
        };
    }

    private static LuaTable table(Object... pairs) {
        LuaTable table = new LuaTable();
        for (int i = 0; i < pairs.length; i += 2) {
            table.setTable(pairs[i], pairs[i + 1]);
        }
        return table;
    }

    /**
     * Passing null for a field leaves that key out of the table, which is how the validation test
     * builds incomplete requests; merchantID is always m1.
     */
    private static LuaTable request(String merchantName, Double price, String currency) {
        LuaTable priceDetails = price == null ? table() : table("price", price);
        LuaTable summary = currency == null ? table("priceDetails", priceDetails) : table("priceDetails", priceDetails, "currencyCode", currency);
        LuaTable merchant = merchantName == null ? table("merchantID", "m1") : table("merchantID", "m1", "merchantName", merchantName);
        return table("merchantInfo", merchant, "paymentSummary", summary);
    }

    private void load(LuaTable request) {
        GooglePayManager.getInstance().loadPaymentData(request, collector(results), collector(errors));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readyToPayIsFalseUntilATestSetsIt() {
        // The error callback is null because only the boolean result is checked.
        GooglePayManager.getInstance().checkReadyToPay(collector(results), null);
        shadowOf(Looper.getMainLooper()).idle();
        PaymentServiceForTests.setReadyToPay();
        GooglePayManager.getInstance().checkReadyToPay(collector(results), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The call made before setReadyToPay reports false, and the call made after it reports
        // true.
        assertEquals(List.of(false, true), results);
    }

    @Test
    public void incompleteRequestsAreRefusedAndACompleteOneStartsTheSheet() {
        load(request(null, 10.0, "USD"));
        load(request("gw", null, "USD"));
        load(request("gw", 10.0, null));
        // Missing merchant name, missing price and missing currency give error codes 103, 101 and
        // 102, matching the order of the three loads.
        assertEquals(List.of(103, 101, 102), errors);
        load(request("gw", 10.0, "USD"));
        // The recorded request lists merchant name, merchant id, price and currency, followed by a
        // list that is compared as it stands.
        assertEquals("gw m1 10.0 USD [4, 5, 1, 2]", PaymentServiceForTests.lastRequest());
        // With no payment configured, the sheet returns without data and the error callback
        // receives 0.
        assertEquals("the sheet came back without payment", List.of(103, 101, 102, 0), errors);
        assertTrue(results.isEmpty());
    }

    @Test
    public void paymentComesBackThroughRequest991AsATable() {
        // payWith configures the next sheet to return these values; the final 1 is expected to
        // come back as KONY_METHODTYPE_CREDIT.
        PaymentServiceForTests.payWith("tx-1", "token-1", "VISA", 1);
        load(request("gw", 10.0, "USD"));
        // Idling a second time runs work that was posted while the first idle handled the sheet's
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        LuaTable result = (LuaTable) results.get(0);
        assertEquals("tx-1", result.getTable("transactionID"));
        assertEquals("token-1", result.getTable("paymentToken"));
        LuaTable card = (LuaTable) result.getTable("selectedCardInfo");
        // The card network and the method type come back as script-side constant names rather than
        // raw values.
        assertEquals("KONY_PAYMENT_NETWORK_VISA", card.getTable("cardNetwork"));
        assertEquals("KONY_METHODTYPE_CREDIT", card.getTable("cardPaymentMethod"));
        assertTrue(errors.isEmpty());
    }
}
