package com.google.android.gms.wallet;

/** Test-only control of the payment-service stand-in: readiness, the payment it returns, the last request. */
public final class PaymentServiceForTests {
    public static void reset() {
        PaymentsClient.readyToPay = false;
        PaymentsClient.payment = null;
        PaymentsClient.lastRequest = null;
    }

    public static void setReadyToPay() {
        PaymentsClient.readyToPay = true;
    }

    public static void payWith(String transactionId, String token, String cardNetwork, int cardClass) {
        PaymentsClient.payment = new PaymentData(transactionId, new PaymentMethodToken(token), new CardInfo(cardNetwork, cardClass, null), null);
    }

    /** gateway, merchant id, price, currency and card networks of the last request that started the sheet. */
    public static String lastRequest() {
        PaymentDataRequest request = PaymentsClient.lastRequest;
        return request.tokenizationParameters.parameters.get("gateway") + " " + request.tokenizationParameters.parameters.get("gatewayMerchantId")
                + " " + request.transactionInfo.totalPrice + " " + request.transactionInfo.currencyCode + " " + request.cardRequirements.allowedCardNetworks;
    }
}
