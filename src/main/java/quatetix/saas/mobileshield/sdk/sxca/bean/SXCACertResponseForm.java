/*
 * Wraps the issued certificates in one field named Data, with a capital D.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

public class SXCACertResponseForm {
    public SXCACertResponseStr Data;
}
