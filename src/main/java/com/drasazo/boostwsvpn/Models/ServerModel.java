package com.drasazo.boostwsvpn.Models;

/**
 * The selected server: a country row saved as JSON and read back under this name.
 */
public class ServerModel extends VpnCountryModel {
}
