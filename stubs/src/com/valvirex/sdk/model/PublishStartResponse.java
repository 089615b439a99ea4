/* Stand-in for the meeting SDK's type for a vote result published in the meeting; the UI view models only hold it. */
package com.valvirex.sdk.model;

public class PublishStartResponse {
}
