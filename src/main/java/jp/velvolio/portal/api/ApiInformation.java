/*
 * Information response: a status code and a list of notice entries.
 */
package jp.velvolio.portal.api;

import java.util.List;

/**
 * インフォメーション取得API
 */
public class ApiInformation {
    public int status;
    public List<ApiInformationResult> result;
}
