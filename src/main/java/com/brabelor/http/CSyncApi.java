package com.brabelor.http;

/**
 * Base URLs of the AdSync API.
 */
public class CSyncApi {
    /**
     * Retrofit needs the base URL to end in a slash so that relative paths such as sdk/check.php
     * join under it.
     */
    public static final String API_HOST = "https://api.adsync.example/";
    public static final String API_HOST_DEV = "https://dev-api.adsync.example/";
}
