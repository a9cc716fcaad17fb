/*
 * Connects script code to the Google Play services Wallet API: it checks whether the device can
 * pay, and it builds and launches a payment-data request from script tables. getInstance hands out
 * a shared instance. That instance holds a PaymentsClient plus builders for card, shipping,
 * tokenization and transaction settings, which loadPaymentData fills from the request table before
 * building one PaymentDataRequest. checkReadyToPay registers the manager as the listener of its
 * task, so onComplete delivers the Boolean to the script. The static pendingLoadTask blocks a
 * second load while one runs. onPaymentDataResult and notifyError clear it and drop the shared
 * instance, so the next getInstance starts with empty builders and no callbacks.
 */
package com.solvavo.js.api;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

import app.segment.ArgUtils;

/**
 * Acts as the completion listener for the ready-to-pay task registered in checkReadyToPay.
 */
public final class GooglePayManager implements OnCompleteListener {
  /**
   * Task of the current payment-data load. While it is non-null and incomplete, loadPaymentData
   * ignores new calls and getInstance keeps returning the existing instance.
   */
  private static Task pendingLoadTask = null;
  /**
   * Wallet environment passed to WalletOptions. The constructor overwrites the initial 3 with 1
   * before the client is built.
   */
  private static int environment = 3;
  /**
   * Filled once in the static initializer and read by PaymentDataTable to name the selected card's
   * network for scripts.
   */
  static Hashtable networkNames;
  private PaymentsClient paymentsClient;
  /**
   * Last isReadyToPay task. While it is still running, further checkReadyToPay calls are dropped.
   */
  private Task readyCheckTask = null;
  /**
   * These builders are filled field by field in loadPaymentData and built only at the end. Values
   * added to them stay until clearInstance lets a new instance start with empty ones.
   */
  private CardRequirements.Builder cardRequirementsBuilder;
  private ShippingAddressRequirements.Builder shippingAddressBuilder;
  private PaymentDataRequest.Builder paymentDataRequestBuilder;
  private PaymentMethodTokenizationParameters.Builder tokenizationBuilder;
  /**
   * Script callbacks: loadCallback gets the PaymentDataTable, errorCallback gets numeric codes
   * from notifyError, and readyCallback gets the ready-to-pay Boolean.
   */
  private Function loadCallback;
  private Function errorCallback;
  private Function readyCallback;
  private TransactionInfo.Builder transactionInfoBuilder;
  private static GooglePayManager sharedInstance = null;

  static {
    networkNames = new Hashtable();
    networkNames.put("MASTERCARD", "KONY_PAYMENT_NETWORK_MASTERCARD");
    networkNames.put("VISA", "KONY_PAYMENT_NETWORK_VISA");
    networkNames.put("DISCOVER", "KONY_PAYMENT_NETWORK_DISCOVER");
    networkNames.put("AMEX", "KONY_PAYMENT_NETWORK_AMEX");
    networkNames.put("INTERAC", "KONY_PAYMENT_NETWORK_INTERAC");
    networkNames.put("JCB", "KONY_PAYMENT_NETWORK_JCB");
  }

  /**
   * Package-private, so it is reached through getInstance. Creates the PaymentsClient for the
   * application context from KonyMain with the environment value, then starts every request
   * builder empty.
   */
  GooglePayManager() {
    environment = 1;
    Wallet.WalletOptions walletOptions =
        new Wallet.WalletOptions.Builder().setEnvironment(environment).build();
    this.paymentsClient =
        Wallet.getPaymentsClient(KonyMain.getAppContext(), walletOptions);
    this.cardRequirementsBuilder = CardRequirements.newBuilder();
    this.shippingAddressBuilder = ShippingAddressRequirements.newBuilder();
    this.paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
    this.tokenizationBuilder = PaymentMethodTokenizationParameters.newBuilder();
    this.transactionInfoBuilder = TransactionInfo.newBuilder();
  }

  // Maps a script-side card network or payment method code to the wallet value; -1 if unknown.
  private static int toWalletConstant(int input) {
    // Inputs 2, 4 and 6 keep this default of 2 because their case only breaks. For example, 0
    // gives 4, 5 gives 6, 3 and 7 both give 1, and 9 falls to default and gives -1.
    int output = 2;
    switch (input) {
      case 0: {
        output = 4;
        break;
      }
      case 1: {
        output = 5;
        break;
      }
      case 2:
      case 4:
      case 6: {
        break;
      }
      case 3: {
        output = 1;
        break;
      }
      case 5: {
        output = 6;
        break;
      }
      case 7: {
        output = 1;
        break;
      }
      default: {
        output = -1;
        break;
      }
    }
    return output;
  }

  /**
   * While no load task is recorded, each call replaces the shared instance with a new one, so
   * callers between loads get fresh builders and callbacks. While a load is recorded, the instance
   * that started it is returned.
   */
  public static GooglePayManager getInstance() {
    if (pendingLoadTask == null) {
      sharedInstance = new GooglePayManager();
    }
    return sharedInstance;
  }

  /**
   * Resetting both fields ends the current load attempt and forces the next getInstance to build a
   * new manager.
   */
  public static void clearInstance() {
    pendingLoadTask = null;
    sharedInstance = null;
  }

  /**
   * Wraps the returned PaymentData in a PaymentDataTable and passes it to the load callback
   * asynchronously; exceptions are printed, not rethrown. The pending task and shared instance are
   * cleared even when no callback is set, so a new load can start.
   */
  public final void onPaymentDataResult(PaymentData paymentData) {
    try {
      if (this.loadCallback instanceof Function) {
        PaymentDataTable resultTable = new PaymentDataTable(this, paymentData);
        this.loadCallback.executeAsync(new Object[] {resultTable});
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    pendingLoadTask = null;
    clearInstance();
  }

  /**
   * If an earlier check is still running, the call does nothing, and the new callback is not
   * stored either.
   */
  public final void checkReadyToPay(Function callback, LuaTable options) {
    if ((this.readyCheckTask == null) || (this.readyCheckTask.isComplete())) {
      this.readyCallback = callback;
      IsReadyToPayRequest.Builder builder = IsReadyToPayRequest.newBuilder();
      // With an options table, an existing payment method is required, and the allowed methods and
      // networks come from its lists. A list that is missing falls back to fixed defaults.
      if (options != null) {
        builder.setExistingPaymentMethodRequired(true);
        Object pmCombined = options.getTable("paymentMethodType");
        if (pmCombined instanceof LuaTable) {
          // Only numeric entries are used, and each Double is truncated by intValue, so 1.9 counts
          // as 1.
          for (Object o : ((LuaTable) pmCombined).list) {
            if (o instanceof Double) {
              int pType = ((Double) o).intValue();
              builder.addAllowedPaymentMethod(toWalletConstant(pType));
            }
          }
        } else {
          builder.addAllowedPaymentMethod(2);
          builder.addAllowedPaymentMethod(1);
        }

        pmCombined = options.getTable("paymentCardNetworks");
        if (pmCombined instanceof LuaTable) {
          for (Object o : ((LuaTable) pmCombined).list) {
            if (o instanceof Double) {
              int pType = ((Double) o).intValue();
              builder.addAllowedCardNetwork(toWalletConstant(pType));
            }
          }
        } else {
          builder.addAllowedCardNetwork(4);
          builder.addAllowedCardNetwork(5);
          builder.addAllowedCardNetwork(2);
          builder.addAllowedCardNetwork(1);
        }
      } else {
        builder.addAllowedPaymentMethod(2);
        builder.addAllowedPaymentMethod(1);
      }

      IsReadyToPayRequest request = builder.build();
      // Because the manager is the listener, the Boolean result arrives in onComplete.
      this.readyCheckTask = paymentsClient.isReadyToPay(request);
      this.readyCheckTask.addOnCompleteListener(this);
    }
  }

  /**
   * Validates the request table, copies it into the builders and launches the payment sheet.
   * Nothing happens while an earlier load is incomplete. A load callback that is not a function
   * raises LuaError 101, and the error callback is optional. A failed check calls notifyError and
   * sets requestV to null, which skips all later steps and leaves pdRequest null, so no task
   * starts.
   */
  public final void loadPaymentData(Object requestObj, Object loadCb, Object errCb) {
    if ((pendingLoadTask == null) || (pendingLoadTask.isComplete())) {
      if (loadCb instanceof Function) {
        this.loadCallback = (Function) loadCb;
      } else {
        throw new LuaError(101, "Error", "Invalid type of arguments to getPaymentData()");
      }
      if (errCb instanceof Function) {
        this.errorCallback = (Function) errCb;
      }
      PaymentDataRequest pdRequest = null;
      // A request that is not a table leaves pdRequest null: the callbacks are stored but no load
      // is started.
      if (requestObj instanceof LuaTable) {
        LuaTable requestV = (LuaTable) requestObj;
        boolean hasTokenizationData = false;
        if (requestV != null) {
          Object merchInfo = requestV.getTable("merchantInfo");
          LuaTable merchantInfo = (merchInfo instanceof LuaTable) ? (LuaTable) merchInfo : null;
          boolean hasGatewayName = false;
          boolean hasGatewayId = false;
          boolean hasPublicKey = false;
          // Defaults to 1. merchantInfo.tokenizationType equal to 15 switches it to 3, and any
          // other value or a missing field keeps 1.
          int tokenizationType = 1;
          if (merchantInfo instanceof LuaTable) {
            Object tokenizationTypeObj = merchantInfo.getTable("tokenizationType");
            if ((tokenizationTypeObj instanceof Double) &&
                (((Double) tokenizationTypeObj).intValue() == 15)) {
              tokenizationType = 3;
            }
            // The publicKey, merchantName and merchantID strings become the tokenization
            // parameters publicKey, gateway and gatewayMerchantId. The flags record which were
            // given, for the checks below.
            Object pkeyObj = merchantInfo.getTable("publicKey");
            if (pkeyObj instanceof String) {
              String pubKey = (String) pkeyObj;
              this.tokenizationBuilder.addParameter("publicKey", pubKey);
              hasPublicKey = true;
            }
            pkeyObj = merchantInfo.getTable("merchantName");
            if (pkeyObj instanceof String) {
              String gatewayName = (String) merchantInfo.getTable("merchantName");
              this.tokenizationBuilder.addParameter("gateway", gatewayName);
              hasGatewayName = true;
            }
            pkeyObj = merchantInfo.getTable("merchantID");
            if (pkeyObj instanceof String) {
              String gateId = (String) pkeyObj;
              this.tokenizationBuilder.addParameter("gatewayMerchantId", gateId);
              hasGatewayId = true;
            }
            // Every pair in additionalParameters whose key and value are both strings is added as
            // an extra tokenization parameter; other pairs are skipped.
            pkeyObj = merchantInfo.getTable("additionalParameters");
            if (pkeyObj instanceof LuaTable) {
              LuaTable extraParams = (LuaTable) pkeyObj;
              Enumeration paramList = extraParams.map.keys();
              while (paramList.hasMoreElements()) {
                Object key = paramList.nextElement();
                if (key instanceof String) {
                  String ekey = (String) key;
                  Object ekValue = extraParams.map.get(ekey);
                  if (ekValue instanceof String) {
                    String value = (String) ekValue;
                    this.tokenizationBuilder.addParameter(ekey, value);
                  }
                }
              }
            }
          } // merchantInfo instanceof LuaTable

          this.tokenizationBuilder.setPaymentMethodTokenizationType(tokenizationType);
          // Type 1 needs both gateway fields and checks the merchant ID first: a missing ID
          // reports 104, otherwise a missing name reports 103. Type 3 needs a public key, else it
          // reports 107.
          if (tokenizationType == 1) {
            if (!hasGatewayId) {
              notifyError(104);
              requestV = null;
            } else if (!hasGatewayName) {
              this.notifyError(103);
              requestV = null;
            }
            // The flag is set even after a failed check; the null requestV is what stops the
            // request.
            hasTokenizationData = true;
          } else if (tokenizationType == 3) {
            if (!hasPublicKey) {
              this.notifyError(107);
              requestV = null;
            }
            hasTokenizationData = true;
          }
          if (hasTokenizationData && requestV != null) {
            Object psummary = requestV.getTable("paymentSummary");
            boolean hasTotalPrice = false;
            boolean hasCurrency = false;
            LuaTable paymentSummary = (psummary instanceof LuaTable) ? (LuaTable) psummary : null;
            // Defaults to 3. priceDetails.priceStatus 13 maps to 1 and 11 maps to 2; any other
            // number or a missing field keeps 3.
            int priceStatus = 3;
            if (paymentSummary instanceof LuaTable) {
              Object currencyObj = paymentSummary.getTable("currencyCode");
              if (currencyObj instanceof String) {
                hasCurrency = true;
                this.transactionInfoBuilder.setCurrencyCode((String) currencyObj);
              }
              Object priceObj = paymentSummary.getTable("priceDetails");
              if (priceObj instanceof LuaTable) {
                LuaTable priceDetails = (LuaTable) priceObj;
                Object totalPriceObj = priceDetails.getTable("price");
                if (totalPriceObj instanceof Double) {
                  hasTotalPrice = true;
                  // The price is sent as the Java string form of the Double, so 9.5 becomes "9.5"
                  // and 10 becomes "10.0".
                  this.transactionInfoBuilder.setTotalPrice(((Double) totalPriceObj).toString());
                }
                Object priceStatusObj = priceDetails.getTable("priceStatus");
                int priceStat = -1;
                if (priceStatusObj instanceof Double) {
                  priceStat = ((Double) priceStatusObj).intValue();
                }
                if (priceStat == 13) {
                  priceStatus = 1;
                } else if (priceStat == 11) {
                  priceStatus = 2;
                }
              } // priceObj instanceof LuaTable
            } // paymentSummary instanceof LuaTable
            this.transactionInfoBuilder.setTotalPriceStatus(priceStatus);
            // A price may be left out only when the status is 1; for example, status 3 without a
            // price reports 101. A currency is then required, else 102. Only the first failing
            // check is reported.
            if ((priceStatus != 1) &&
                (!hasTotalPrice)) {
              this.notifyError(101);
              requestV = null;
            } else if (!hasCurrency) {
              this.notifyError(102);
              requestV = null;
            }
            if (requestV != null) {
              Object paymentCardsInfo = requestV.getTable("paymentCardsInfo");
              LuaTable cardsInfo = (paymentCardsInfo instanceof LuaTable) ? (LuaTable) paymentCardsInfo : null;
              boolean hasNetwork = false;
              boolean hasCardType = false;
              // Networks and method types come from paymentCardsInfo, and codes that
              // toWalletConstant maps to -1 are dropped. Method type 8 is not mapped; it turns on
              // prepaid cards instead.
              if (cardsInfo != null) {
                Object pmCombined = cardsInfo.getTable("paymentCardNetworks");
                if (pmCombined instanceof LuaTable) {
                  for (Object o : ((LuaTable) pmCombined).list) {
                    if (o instanceof Double) {
                      int pType = ((Double) o).intValue();
                      int network = toWalletConstant(pType);
                      if (network != -1) {
                        hasNetwork = true;
                        this.cardRequirementsBuilder.addAllowedCardNetwork(network);
                      }
                    }
                  }
                }
                pmCombined = cardsInfo.getTable("paymentMethodType");
                if (pmCombined instanceof LuaTable) {
                  for (Object o : ((LuaTable) pmCombined).list) {
                    if (o instanceof Double) {
                      int pType = ((Double) o).intValue();
                      if (pType == 8) {
                        this.cardRequirementsBuilder.setAllowPrepaidCards(true);
                      } else {
                        int cardType = toWalletConstant(pType);
                        if (cardType != -1) {
                          hasCardType = true;
                          this.paymentDataRequestBuilder.addAllowedPaymentMethod(cardType);
                        }
                      }
                    }
                  }
                }
              }
              // When no usable network or method type was given, these fixed defaults are added
              // instead.
              if (!hasNetwork) {
                this.cardRequirementsBuilder.addAllowedCardNetwork(4);
                this.cardRequirementsBuilder.addAllowedCardNetwork(5);
                this.cardRequirementsBuilder.addAllowedCardNetwork(1);
                this.cardRequirementsBuilder.addAllowedCardNetwork(2);
              }
              if (!hasCardType) {
                this.paymentDataRequestBuilder.addAllowedPaymentMethod(1);
                this.paymentDataRequestBuilder.addAllowedPaymentMethod(2);
              }

              Object shippingInfo = requestV.getTable("shippingAddressInfo");
              LuaTable shippingAddressInfo = (shippingInfo instanceof LuaTable) ? (LuaTable) shippingInfo : null;
              // By default name and address are requested, but not email or phone. Each given
              // field goes through ArgUtils.toBoolean and is kept only if that yields a Boolean.
              Boolean reqShippingName = true;
              Boolean reqShippingAddr = true;
              Boolean reqShippingEmail = false;
              Boolean reqShippingPhone = false;

              if (shippingAddressInfo != null) {
                Object copyValue = ArgUtils.toBoolean(shippingAddressInfo.getTable("name"));
                if (copyValue instanceof Boolean) {
                  reqShippingName = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(shippingAddressInfo.getTable("postalAddress"));
                if (copyValue instanceof Boolean) {
                  reqShippingAddr = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(shippingAddressInfo.getTable("email"));
                if (copyValue instanceof Boolean) {
                  reqShippingEmail = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(shippingAddressInfo.getTable("phoneNumber"));
                if (copyValue instanceof Boolean) {
                  reqShippingPhone = (Boolean) copyValue;
                }
                Object countryList = shippingAddressInfo.getTable("allowedShippingCountryCodes");
                if (countryList instanceof LuaTable) {
                  for (Object countryObj : ((LuaTable) countryList).list) {
                    if (countryObj instanceof String) {
                      this.shippingAddressBuilder.addAllowedCountryCode((String) countryObj);
                    }
                  }
                }
              }
              // A shipping address is required unless both name and postalAddress are false, so
              // name alone being true still requires it.
              if ((!reqShippingName) && (!reqShippingAddr)) {
                this.paymentDataRequestBuilder.setShippingAddressRequired(false);
              } else {
                this.paymentDataRequestBuilder.setShippingAddressRequired(true);
              }
              // The billing email and phone settings below are applied after these and replace
              // them, so the built request carries the billing choices.
              this.paymentDataRequestBuilder.setEmailRequired(reqShippingEmail);
              this.paymentDataRequestBuilder.setPhoneNumberRequired(reqShippingPhone);

              Object billingInfo = requestV.getTable("billingAddressInfo");
              LuaTable billingAddressInfo = (billingInfo instanceof LuaTable) ? (LuaTable) billingInfo : null;
              Boolean reqBillingName = true;
              Boolean reqBillingAddr = true;
              Boolean reqBillingEmail = false;
              Boolean reqBillingPhone = false;

              if (billingAddressInfo != null) {
                Object copyValue = ArgUtils.toBoolean(billingAddressInfo.getTable("name"));
                if (copyValue instanceof Boolean) {
                  reqBillingName = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(billingAddressInfo.getTable("postalAddress"));
                if (copyValue instanceof Boolean) {
                  reqBillingAddr = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(billingAddressInfo.getTable("email"));
                if (copyValue instanceof Boolean) {
                  reqBillingEmail = (Boolean) copyValue;
                }
                copyValue = ArgUtils.toBoolean(billingAddressInfo.getTable("phoneNumber"));
                if (copyValue instanceof Boolean) {
                  reqBillingPhone = (Boolean) copyValue;
                }
                // billingAddressFormat 10 becomes 1, other numbers pass through, and a missing or
                // non-numeric value gives 0. The format is set only when billingAddressInfo is a
                // table.
                copyValue = billingAddressInfo.getTable("billingAddressFormat");
                int fmt;
                if (copyValue instanceof Double) {
                  fmt = ((Double) copyValue).intValue();
                  if (fmt == 10) {
                    fmt = 1;
                  }
                } else {
                  fmt = 0;
                }
                this.cardRequirementsBuilder.setBillingAddressFormat(fmt);
              }
              if ((!reqBillingName) && (!reqBillingAddr)) {
                this.cardRequirementsBuilder.setBillingAddressRequired(false);
              } else {
                this.cardRequirementsBuilder.setBillingAddressRequired(true);
              }
              this.paymentDataRequestBuilder.setEmailRequired(reqBillingEmail);
              this.paymentDataRequestBuilder.setPhoneNumberRequired(reqBillingPhone);

              // Each sub-builder is built and attached only here, after every field has been
              // filled.
              PaymentDataRequest.Builder builder = this.paymentDataRequestBuilder;
              builder.setTransactionInfo(this.transactionInfoBuilder.build());
              builder.setCardRequirements(this.cardRequirementsBuilder.build());
              builder.setShippingAddressRequirements(this.shippingAddressBuilder.build());
              builder.setPaymentMethodTokenizationParameters(this.tokenizationBuilder.build());
              pdRequest = builder.build();
            }
          } // hasTokenizationData
        } else // option table exists?
          pdRequest = this.paymentDataRequestBuilder.build();
      }

      // Storing the task in the static field marks a load as pending. AutoResolveHelper then shows
      // the payment UI on the current activity and returns its result to that activity under
      // request code 991.
      if (pdRequest instanceof PaymentDataRequest) {
        pendingLoadTask = paymentsClient.loadPaymentData(pdRequest);
        AutoResolveHelper.resolveTask(
            pendingLoadTask, KonyMain.getActivityContext(), 991);
      }
    }
  }

  /**
   * Passes the code to the error callback if one is set, then clears the pending task and the
   * shared instance, just as a result does, ending this load attempt.
   */
  public final void notifyError(int error) {
    if (this.errorCallback instanceof Function) {
      try {
        this.errorCallback.executeAsync(new Object[] {error});
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    pendingLoadTask = null;
    clearInstance();
  }

  /**
   * getResult rethrows a task failure as ApiException, and failures are only printed, so the ready
   * callback then never runs. readyCallback is cleared in every case, so each check needs a new
   * callback.
   */
  public final void onComplete(@NonNull Task task) {
    try {
      Boolean callbackResult = (Boolean) task.getResult(ApiException.class);
      if (this.readyCallback instanceof Function) {
        this.readyCallback.executeAsync(new Object[] {callbackResult});
      }
    } catch (ApiException ex) {
      ex.printStackTrace();
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    this.readyCallback = null;
  }
}
