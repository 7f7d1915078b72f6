/*
 * Composition response: a status code and a list of template entries.
 */
package jp.velvolio.portal.api;

import java.util.List;

/**
 * 定型文取得API
 */

public class ApiComposition {
    public int status;
    public List<ApiCompositionResult> result;
}
