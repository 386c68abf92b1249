/*
 * Extracts resultStatus and result from the raw text once, in the constructor. Null input leaves
 * both values null, and so does a missing key.
 */
package im.yixin.sdk.services.alipay;

/**
 * Parses the payment library's answer "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        resultStatus = valueOf(raw, "resultStatus");
        result = valueOf(raw, "result");
    }

    // The text inside "key={...}"; the key must start the string or follow a ';'.
    private static String valueOf(String raw, String key) {
        String prefix = key + "={";
        int idx = raw.indexOf(prefix);
        // Skips matches buried inside another value, such as "result={" inside the memo text, by
        // requiring a ';' before any match that is not at index 0.
        while (idx > 0 && raw.charAt(idx - 1) != ';') {
            idx = raw.indexOf(prefix, idx + 1);
        }
        if (idx < 0) {
            return null;
        }
        int start = idx + prefix.length();
        // Example: in "resultStatus={s};memo={};result={r}", resultStatus ends at its "};" and
        // gives "s"; result is last and has no "};", so it ends at the final '}' and gives "r".
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf('}');
        }
        // When no closing brace follows start, the rest of the string is returned.
        if (end < start) {
            return raw.substring(start);
        }
        return raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
