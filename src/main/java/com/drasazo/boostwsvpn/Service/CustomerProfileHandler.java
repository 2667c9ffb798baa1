/*
 * Callback for updateCustomerProfile: the raw profile response JSON, or a failure message that may
 * be empty.
 */
package com.drasazo.boostwsvpn.Service;

public interface CustomerProfileHandler {
    void onLoaded(String accountJson);

    void onLoadedFailed(String message);
}
