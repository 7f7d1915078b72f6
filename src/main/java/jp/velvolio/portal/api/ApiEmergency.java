/*
 * Emergency response: a status code and a list of messages.
 */
package jp.velvolio.portal.api;

import java.util.List;

public class ApiEmergency {
    public int status;
    public List<ApiEmergencyResult> result;
}
