/*
 * Wraps a geocoder Address for display in search results. getAddressName joins the address lines,
 * toString prefixes the feature name, and getAddress returns the wrapped object.
 */
package com.example.omimobileandroidv2;

import android.location.Address;

public class GeoSearchResult {
    private Address address;

    public GeoSearchResult(Address address) { this.address = address; }

    public String getAddressName() {
        String addressText = address.getAddressLine(0)+"\n";

        for (int i = 1; i <= address.getMaxAddressLineIndex(); i++)
            addressText += address.getAddressLine(i) + ", ";

        // Drops the ", " after the last extra line, or the "\n" when there is only one line.
        return addressText.substring(0, addressText.length() - (address.getMaxAddressLineIndex() > 0 ? 2 : 1));
    }

    @Override
    public String toString(){
        String fullAddress = "";

        if (address.getFeatureName() != null)
            fullAddress += address.getFeatureName() + ", ";

        // Address lines are joined here with no separator.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            fullAddress += address.getAddressLine(i);

        return fullAddress;
    }

    public Address getAddress(){
        return address;
    }
}
