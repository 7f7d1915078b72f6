// Stand-in for the ad SDK's com.socdm.d.adgeneration.ADGConsts.
package com.socdm.d.adgeneration;

public class ADGConsts {

    /**
     * 広告取得失敗の理由.
     */
    public enum ADGErrorCode {
        NO_AD,
        NEED_CONNECTION,
        EXCEED_LIMIT,
    }
}
