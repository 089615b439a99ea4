package quatetix.saas.mobileshield.sdk;

/**
 * Address of the management server. When set (also through the JVM property "post_url") it overrides the
 * resource string post_url.
 */
public class AddressConfig {
    public static String post_url = System.getProperty("post_url");
}
