/*
 * Presents a Wallet PaymentData result to script code as a table whose fields are computed when
 * they are looked up. getTable handles five keys: the transaction ID, the payment token string, a
 * table with the selected card's network and class, and tables for the shipping address and the
 * card's billing address. GooglePayManager creates it from the load result and passes it to the
 * load callback.
 */
package com.solvavo.js.api;

import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.solvavo.vm.LuaTable;

final class PaymentDataTable extends JSTable {
  private PaymentData paymentData = null;

  PaymentDataTable(GooglePayManager gpm, PaymentData data) {
    this.paymentData = data;
  }

  @Override
  public final Object getTable(Object key) {
    // Interning lets the == comparisons below match any key with equal content. A key that is not
    // a String throws ClassCastException.
    String k = ((String) key).intern();
    Object returnValue = null;
    if (k == "transactionID") {
      returnValue = this.paymentData.getGoogleTransactionId();
    } else if (k == "paymentToken") {
      PaymentMethodToken payMeth = this.paymentData.getPaymentMethodToken();
      // A result without a payment method token yields null instead of failing.
      returnValue = ((payMeth != null) ? payMeth.getToken() : null);
    } else if (k == "selectedCardInfo") {
      CardInfo cardInfo = this.paymentData.getCardInfo();
      if (cardInfo != null) {
        LuaTable returnTable = new LuaTable();
        returnValue = returnTable;
        // The network name is looked up in GooglePayManager.networkNames with the value that
        // getCardNetwork returns.
        returnTable.setTable("cardNetwork",
                             GooglePayManager.networkNames.get(cardInfo.getCardNetwork()));
        String cardPMethodType = null;
        // Card classes 0 to 3 map to named method types; any other class leaves cardPaymentMethod
        // null.
        switch (cardInfo.getCardClass()) {
          case 1: {
            cardPMethodType = "KONY_METHODTYPE_CREDIT";
            break;
          }
          case 2: {
            cardPMethodType = "KONY_METHODTYPE_DEBIT";
            break;
          }
          case 3: {
            cardPMethodType = "KONY_METHODTYPE_PREPAID";
            break;
          }
          case 0: {
            cardPMethodType = "KONY_METHODTYPE_UNKNOWN";
            break;
          }
        }
        returnTable.setTable("cardPaymentMethod", cardPMethodType);
      }
    } else if (k == "shippingAddressInfo") {
      UserAddress address = this.paymentData.getShippingAddress();
      if (address != null) {
        LuaTable returnTable = new LuaTable();
        returnValue = returnTable;
        returnTable.setTable("name", address.getName());
        returnTable.setTable("phoneNumber", address.getPhoneNumber());
        returnTable.setTable("email", address.getEmailAddress());
        returnTable.setTable("postalCode", address.getPostalCode());
        returnTable.setTable("country", address.getCountryCode());
        returnTable.setTable("administrativeArea", address.getAdministrativeArea());
        returnTable.setTable("locality", address.getLocality());
        String fullAddress = (address.getAddress1() + ' ' + address.getAddress2() + ' ' +
                              address.getAddress3() + ' ' + address.getAddress4() + ' ' +
                              address.getAddress5()).trim();
        returnTable.setTable("area", fullAddress);
        returnTable.setTable("sortingCode", address.getSortingCode());
        returnTable.setTable("companyName", address.getCompanyName());
        returnTable.setTable("isPostBox", address.isPostBox());
      }
    } else if (k == "billingAddressInfo") {
      // The billing address is read through the card info, so this key needs the result to carry
      // card info.
      UserAddress address = this.paymentData.getCardInfo().getBillingAddress();
      if (address != null) {
        LuaTable returnTable = new LuaTable();
        returnValue = returnTable;
        returnTable.setTable("name", address.getName());
        returnTable.setTable("phoneNumber", address.getPhoneNumber());
        returnTable.setTable("email", address.getEmailAddress());
        returnTable.setTable("postalCode", address.getPostalCode());
        returnTable.setTable("country", address.getCountryCode());
        returnTable.setTable("administrativeArea", address.getAdministrativeArea());
        returnTable.setTable("locality", address.getLocality());
        String fullAddress = (address.getAddress1() + ' ' + address.getAddress2() + ' ' +
                              address.getAddress3() + ' ' + address.getAddress4() + ' ' +
                              address.getAddress5()).trim();
        returnTable.setTable("area", fullAddress);
        returnTable.setTable("sortingCode", address.getSortingCode());
        returnTable.setTable("companyName", address.getCompanyName());
        returnTable.setTable("isPostBox", address.isPostBox());
      }
    }
    // Other keys give null, as do missing card info for selectedCardInfo and missing addresses.
    return returnValue;
  }
}
