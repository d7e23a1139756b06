// Stand-in for the host platform's UrlService: the address of this installation, from the system property "domain.contextUrl", default http://localhost:8080/ierp.
package kd.bos.url;

/**
 * 访问地址 (addresses of the installation).
 */
public class UrlService {

    private static final String SETTING = "domain.contextUrl";

    private static final String DEFAULT_URL = "http://localhost:8080/ierp";

    /** 应用访问地址，不带结尾斜杠 (the context address, without a trailing slash). */
    public static String getDomainContextUrl() {
        String url = System.getProperty(SETTING, DEFAULT_URL).trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
