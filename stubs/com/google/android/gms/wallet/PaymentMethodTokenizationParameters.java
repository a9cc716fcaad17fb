/* Stand-in for Google Pay's tokenization parameters (play-services-wallet is not served). */
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public final class PaymentMethodTokenizationParameters {
    /**
     * Kept in a HashMap with no getter; Play services returns these as a Bundle.
     */
    final Map<String, String> parameters = new HashMap<>();
    int tokenizationType;

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {
        public Builder addParameter(String name, String value) {
            parameters.put(name, value);
            return this;
        }

        public Builder setPaymentMethodTokenizationType(int type) {
            tokenizationType = type;
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
