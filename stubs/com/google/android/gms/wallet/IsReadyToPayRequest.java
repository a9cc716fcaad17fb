/* Stand-in for Google Pay's ready-to-pay request (play-services-wallet is not served). */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Play services' IsReadyToPayRequest has getters for these values; this stub has none, so only
 * this package can read them.
 */
public final class IsReadyToPayRequest {
    final List<Integer> allowedPaymentMethods = new ArrayList<>();
    final List<Integer> allowedCardNetworks = new ArrayList<>();
    boolean existingPaymentMethodRequired;

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public final class Builder {
        public Builder addAllowedPaymentMethod(int method) {
            allowedPaymentMethods.add(method);
            return this;
        }

        public Builder addAllowedCardNetwork(int network) {
            allowedCardNetworks.add(network);
            return this;
        }

        public Builder setExistingPaymentMethodRequired(boolean required) {
            existingPaymentMethodRequired = required;
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
