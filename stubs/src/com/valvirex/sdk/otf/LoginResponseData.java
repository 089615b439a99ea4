/* Stand-in for the meeting SDK's login result (see NemoSDK.loginExternalAccount). */
package com.valvirex.sdk.otf;

import com.valvirex.sdk.model.TokenInfo;

public class LoginResponseData {
    private final TokenInfo tokenInfo;

    public LoginResponseData(TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
