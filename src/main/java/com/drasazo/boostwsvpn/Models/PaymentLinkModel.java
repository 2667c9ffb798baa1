/*
 * Holds the single payment link an answer returns.
 */
package com.drasazo.boostwsvpn.Models;

public class PaymentLinkModel {
    String payment_link;

    public String getPayment_link() {
        return payment_link;
    }
}
