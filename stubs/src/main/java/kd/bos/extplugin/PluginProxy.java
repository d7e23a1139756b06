// Stand-in for the host platform's PluginProxy: calls the extension plug-ins installed for an extension point; none is installed here, so callReplace returns an empty list.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 扩展插件代理 (proxy over the plug-ins of one extension point).
 * Installed plug-ins are the implementations of the extension interface that
 * java.util.ServiceLoader finds (META-INF/services/&lt;interface name&gt;); the module ships none.
 * When none is installed, the default plug-in (if one was given) is used.
 *
 * @param <T> 扩展接口 (extension interface)
 */
public class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /**
     * @param defaultPlugin 缺省插件，可为 null (used when no plug-in is installed; may be null)
     * @param type          扩展接口 (extension interface)
     * @param pointName     扩展点名称 (extension point name)
     * @param filter        插件过滤，可为 null (keeps only the plug-ins it accepts; may be null)
     */
    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String pointName, Predicate<T> filter) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            if (filter == null || filter.test(plugin)) {
                plugins.add(plugin);
            }
        }
        if (plugins.isEmpty() && defaultPlugin != null) {
            plugins.add(defaultPlugin);
        }
        return new PluginProxy<>(plugins);
    }

    /** 依次调用各插件，收集结果 (calls each plug-in in turn and collects the results). */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
