package com.drasazo.boostwsvpn.Utils;

public class ApiProviderConstants {

    private static final String API_VERSION_STRING = "/api/v1";
    /**
     * Routes are relative. Http prepends the base URL from the stored app config and uses the
     * route as a full URL only when no config is stored. The system property api.base.url points
     * the first run at another address.
     */
    public static final String APP_BASE_CONFIG_API = System.getProperty("api.base.url", "https://api.example");



    ///
    ///  Api routes
    ///
    public static final String API_GET_DEVICE = API_VERSION_STRING + "/app/get/device";
    public static final String API_AUTH_CUSTOMER = API_VERSION_STRING + "/customer/login";
    public static final String API_GET_CUSTOMER_PROFILE = API_VERSION_STRING + "/customer/profile";
    public static final String API_COUNTRY_LIST = API_VERSION_STRING + "/app/country/list";
    public static final String API_COUNTRY_GET = API_VERSION_STRING + "/app/country/get";
    public static final String API_TARIFF_GET = API_VERSION_STRING + "/tariffs/get";
    /**
     * Unlike the other routes, this one ends with '/'.
     */
    public static final String API_TARIFF_SETUP = API_VERSION_STRING + "/app/tariff/setup/";
    public static final String API_GET_CUSTOMER_ONE_TIME_PASSWORD = API_VERSION_STRING + "/customer/oneTimePassword";
    public static final String API_SET_SPEND = API_VERSION_STRING + "/app/set/spend";
    public static final String API_TRACER = API_VERSION_STRING + "/tracer/trace";
}
