/*
 * Holds an update-check result that Gson fills from the JSON keys currVersion, url, description
 * and updateType, and reports a forced update from updateType.
 */
package app.raldelin.io.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private static final long serialVersionUID = 19874543545465L;
    public int hasNewVersion = 0;

    @SerializedName("currVersion")
    public String version;

    @SerializedName(value = "url")
    public String downloadUrl;

    @SerializedName(value = "description")
    public String discription;

    @SerializedName(value = "updateType")
    public int updateType;

    /**
     * Only updateType 2 counts as forced; a missing key leaves it 0, so the update is then
     * optional.
     */
    public boolean isFouceUpdate() {
        return updateType == 2;
    }
}
