/*
 * One tariff: id, name, description and price, every field kept as a string, price included.
 */
package com.drasazo.boostwsvpn.Models;

public class TariffModel {
    String id;
    String name;
    String description;
    String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
