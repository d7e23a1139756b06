// Stand-in for the host platform's IPageCache: text values kept per page.
package kd.bos.form;

/**
 * 页面缓存 (text values kept for one page).
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
