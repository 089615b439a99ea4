/* Stand-in for the meeting SDK's type for a roster entry of a large meeting; the UI view models only hold it. */
package com.valvirex.sdk.model;

public class BulkRoster {
}
