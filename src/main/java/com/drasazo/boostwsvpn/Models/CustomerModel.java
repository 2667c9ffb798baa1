/*
 * Customer profile: id, email, a premium flag kept as an Integer rather than a boolean, and trial
 * use.
 */
package com.drasazo.boostwsvpn.Models;

public class CustomerModel {
    String id;
    String email;
    Integer isPremium;
    boolean useTrial;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public Integer getIsPremium() {
        return isPremium;
    }

    public boolean getUseTrial() {
        return useTrial;
    }
}
