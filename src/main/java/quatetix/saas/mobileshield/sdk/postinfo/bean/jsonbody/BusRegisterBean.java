/*
 * Declares no fields, so an instance carries no data at all.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

public class BusRegisterBean {
}
