/*
 * Wraps the tariff answer as one list of tariffs.
 */
package com.drasazo.boostwsvpn.Models;

import java.util.List;

public class TariffsModel {
    List<TariffModel> tariffModelList;

    public List<TariffModel> getTariffModelList() {
        return tariffModelList;
    }
}
