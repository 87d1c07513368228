/*
 * Wraps a payment's answer map, reading its status alone or turning the whole map into JSON text.
 */
package payment;

import org.json.JSONObject;

import java.util.Map;

/**
 * What PayTask.payV2 answers: resultStatus, result and memo.
 */
public class PayResult {
    private final Map<String, String> rawResult;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public String getResultStatus() {
        // Null when the map holds no resultStatus key.
        return rawResult.get("resultStatus");
    }

    /** The whole result as a JSON object, for the page. */
    @Override
    public String toString() {
        return new JSONObject(rawResult).toString();
    }
}
