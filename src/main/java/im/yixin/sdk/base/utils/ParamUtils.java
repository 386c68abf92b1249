/*
 * Fluent builder collecting name/value pairs in insertion order; duplicates stay as separate
 * entries, and create returns a fresh copy, so later puts do not change lists already handed out.
 */
package im.yixin.sdk.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a list of name/value pairs: ParamUtils.build().put(k, v)...create().
 */
public class ParamUtils {

    private final List<NameValue> list = new ArrayList<NameValue>();

    private ParamUtils() {
    }

    public static ParamUtils build() {
        return new ParamUtils();
    }

    public ParamUtils put(String name, String value) {
        list.add(new NameValue(name, value));
        return this;
    }

    public List<NameValue> create() {
        return new ArrayList<NameValue>(list);
    }

    /**
     * Immutable pair; IntentUtils turns each one into a String extra on an Intent.
     */
    public static class NameValue {
        private final String name;
        private final String value;

        public NameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
