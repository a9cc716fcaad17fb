/* Stand-in for Google Pay's card requirements (play-services-wallet is not served). */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * No getters here, unlike Play services' CardRequirements, so the fields can be read only inside
 * this package.
 */
public final class CardRequirements {
    final List<Integer> allowedCardNetworks = new ArrayList<>();
    boolean allowPrepaidCards;
    boolean billingAddressRequired;
    int billingAddressFormat;

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCardNetwork(int network) {
            allowedCardNetworks.add(network);
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            allowPrepaidCards = allow;
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            billingAddressRequired = required;
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            billingAddressFormat = format;
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
