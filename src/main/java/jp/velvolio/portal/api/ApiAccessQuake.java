/*
 * Quake block of the access result, holding a JSON URL and an lp URL as strings.
 */
package jp.velvolio.portal.api;

public class ApiAccessQuake {

    public String json_url;
    public String lp_url;
}
