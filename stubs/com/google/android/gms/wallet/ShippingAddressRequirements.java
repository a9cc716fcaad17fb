/* Stand-in for Google Pay's shipping address requirements (play-services-wallet is not served). */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class ShippingAddressRequirements {
    /**
     * No getter here, unlike Play services' getAllowedCountryCodes().
     */
    final List<String> allowedCountryCodes = new ArrayList<>();

    public static Builder newBuilder() {
        return new ShippingAddressRequirements().new Builder();
    }

    public final class Builder {
        public Builder addAllowedCountryCode(String code) {
            allowedCountryCodes.add(code);
            return this;
        }

        public ShippingAddressRequirements build() {
            return ShippingAddressRequirements.this;
        }
    }
}
