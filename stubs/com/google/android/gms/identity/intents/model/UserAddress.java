/* Stand-in for Play services' user address (play-services-identity is not served): the getters the payment result reads. */
package com.google.android.gms.identity.intents.model;

import java.io.Serializable;

public final class UserAddress implements Serializable {
    /**
     * Nothing in this stub writes these fields, unlike Play services' UserAddress, which carries
     * the chosen address and is Parcelable, not Serializable.
     */
    private String name;
    private String phoneNumber;
    private String emailAddress;
    private String postalCode;
    private String countryCode;
    private String administrativeArea;
    private String locality;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    private String address5;
    private String sortingCode;
    private String companyName;
    private boolean postBox;

    public String getName() { return name; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getEmailAddress() { return emailAddress; }
    public String getPostalCode() { return postalCode; }
    public String getCountryCode() { return countryCode; }
    public String getAdministrativeArea() { return administrativeArea; }
    public String getLocality() { return locality; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getAddress3() { return address3; }
    public String getAddress4() { return address4; }
    public String getAddress5() { return address5; }
    public String getSortingCode() { return sortingCode; }
    public String getCompanyName() { return companyName; }
    public boolean isPostBox() { return postBox; }
}
