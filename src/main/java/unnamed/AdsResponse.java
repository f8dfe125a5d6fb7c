/*
 * Gson model of the ad server's reply: a numeric code plus a results object whose adinfo holds the
 * ad record. Absent fields stay null or 0.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdsResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("results")
    public ResultsBody results;

    public int getCode() {
        return code;
    }

    public ResultsBody getResults() {
        return results;
    }

    public static class ResultsBody {
        @SerializedName("adinfo")
        public PushMessageHandler.PushMsgContent adinfo;

        public PushMessageHandler.PushMsgContent getAdinfo() {
            return adinfo;
        }
    }
}
