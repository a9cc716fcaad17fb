/*
 * Stand-in for Google Pay's payment service (play-services-wallet is not served). Like any billing
 * stand-in it answers unpaid: not ready to pay, and the payment sheet comes back without a payment.
 * Only code in this package (the tests' helper) can make it ready or give it a payment to return.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    static boolean readyToPay;
    static PaymentData payment;
    static PaymentDataRequest lastRequest;
    final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay && !request.allowedPaymentMethods.isEmpty());
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastRequest = request;
        return payment == null ? Tasks.forCanceled() : Tasks.forResult(payment);
    }
}
