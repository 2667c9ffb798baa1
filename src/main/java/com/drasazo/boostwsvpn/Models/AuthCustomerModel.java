/*
 * Holds the access and refresh tokens, or an error text, from an authentication answer.
 */
package com.drasazo.boostwsvpn.Models;

public class AuthCustomerModel {
    String access_token;
    String refresh_token;
    String error;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getError() {
        return error;
    }
}
