/*
 * Response of the access-data request: a status code and one nested result object.
 */
package jp.velvolio.portal.api;

public class ApiAccess {

    public int status;
    public ApiAccessResult result;
}
