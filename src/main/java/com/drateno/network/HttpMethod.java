/*
 * The two request methods; NetworkExecutor hands the constant's name to HttpURLConnection.
 */
package com.drateno.network;

public enum HttpMethod {
    GET,
    POST
}
