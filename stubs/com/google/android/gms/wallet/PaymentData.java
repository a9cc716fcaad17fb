/* Stand-in for Google Pay's payment data (play-services-wallet is not served); travels in the result intent. */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

/**
 * Stored and read as a Serializable intent extra, unlike Play services' PaymentData, which is
 * Parcelable.
 */
public final class PaymentData implements Serializable {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String googleTransactionId;
    private final PaymentMethodToken paymentMethodToken;
    private final CardInfo cardInfo;
    private final UserAddress shippingAddress;

    PaymentData(String googleTransactionId, PaymentMethodToken paymentMethodToken, CardInfo cardInfo, UserAddress shippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.paymentMethodToken = paymentMethodToken;
        this.cardInfo = cardInfo;
        this.shippingAddress = shippingAddress;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null ? null : (PaymentData) data.getSerializableExtra(EXTRA);
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public UserAddress getShippingAddress() {
        return shippingAddress;
    }
}
