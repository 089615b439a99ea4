/* Stand-in for the meeting SDK's login token (see NemoSDK.loginExternalAccount); the app only keeps it. */
package com.valvirex.sdk.model;

public class TokenInfo {
}
