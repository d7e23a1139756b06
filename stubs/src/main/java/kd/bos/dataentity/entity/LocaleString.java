// Stand-in for the host platform's LocaleString: a text per language, here a map whose default entry is zh_CN.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_LANG = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(DEFAULT_LANG, value);
    }

    public String getLocaleValue() {
        String value = get(DEFAULT_LANG);
        return value != null ? value : values().stream().findFirst().orElse(null);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
