/*
 * An interface with no methods, usable only as a type marker.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ISignInfoListReturnListener {
}
