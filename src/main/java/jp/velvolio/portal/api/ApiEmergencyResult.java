/*
 * One emergency message: link URL, body text, and posting start and end as strings.
 */
package jp.velvolio.portal.api;

public class ApiEmergencyResult {
    public String url;
    public String body;
    public String post_start_date;
    public String post_end_date;
}
