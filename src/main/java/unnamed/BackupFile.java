/*
 * Holds one backup job as a Gson-mapped object. Each public field is read and written under the
 * JSON key in its annotation. The constructor starts a new job waiting, with zero progress and a
 * creation timestamp.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import unnamed.PlaybackRecords.RecordStatus;

public class BackupFile {

    /**
     * Serialized under the key "identify". The adapter matches this value against the keys passed
     * to its mark, remove and progress methods.
     */
    @SerializedName("identify")
    public String identifier;

    @SerializedName("fileName")
    public String fileName;

    @SerializedName("capture")
    public String capture;

    @SerializedName("address")
    public String address;

    @SerializedName("channel")
    public int channel;

    @SerializedName("startTime")
    public int startTime;

    @SerializedName("endTime")
    public int endTime;

    @SerializedName("eventType")
    public int eventType;

    @SerializedName("progress")
    public int progress;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("record")
    public PlaybackRecords.RecordStatus recordStatus;

    public BackupFile(String identifier, String fileName, String capture, String address, int channel, int startTime, int endTime, int eventType) {
        this.identifier = identifier;
        this.fileName = fileName;
        this.capture = capture;
        this.address = address;
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventType = eventType;
        // Wall-clock millis at creation. The adapter uses it to order files whose statuses have
        // the same priority.
        this.createTime = System.currentTimeMillis();
        this.recordStatus = RecordStatus.RecordWait;
    }

}
