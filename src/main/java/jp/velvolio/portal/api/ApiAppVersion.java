/*
 * App-version response: the latest and the forced version, both kept as plain strings.
 */
package jp.velvolio.portal.api;

public class ApiAppVersion {

    public String latest_version; //	最新バージョン
    public String force_version; //	強制アップデートバージョン
}
