/*
 * Access result with a numeric timestamp, a device string and the nested quake URLs.
 */
package jp.velvolio.portal.api;

public class ApiAccessResult {

    public long timestamp;
    public String device;
    public ApiAccessQuake quake;
}
