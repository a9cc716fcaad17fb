/* Stand-in for Google Pay's payment data request (play-services-wallet is not served). */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services' PaymentDataRequest, the stub has no getters, so only code in this package
 * can read what the builder set.
 */
public final class PaymentDataRequest {
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    boolean shippingAddressRequired;
    boolean emailRequired;
    boolean phoneNumberRequired;
    TransactionInfo transactionInfo;
    CardRequirements cardRequirements;
    ShippingAddressRequirements shippingAddressRequirements;
    PaymentMethodTokenizationParameters tokenizationParameters;

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public final class Builder {
        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            emailRequired = required;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo info) {
            transactionInfo = info;
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            cardRequirements = requirements;
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            shippingAddressRequirements = requirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            tokenizationParameters = parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
