/*
 * Fortune response: a status code and a single result rather than a list.
 */
package jp.velvolio.portal.api;

/**
 * 運勢取得API
 */

public class ApiFortune {

    public int status;
    public ApiFortuneResult result;
}
