/*
 * Declares nothing; SXCACertBaseListener extends it to add the request callbacks.
 */
package quatetix.saas.mobileshield.sdk.cert.base.listener;

public interface ICertBaseListener {
}
