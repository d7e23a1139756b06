// Stand-in for the host platform's ResManager: user text in the default language, its {0} placeholders filled with the arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    /**
     * resId and project are ignored in this stub, so the given text comes back as written; the
     * platform looks the text up by resId in the user's language.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }

    public static LocaleString getLocaleString(String text, String resId, String project) {
        return new LocaleString(text);
    }
}
