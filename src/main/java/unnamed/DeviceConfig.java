/*
 * Groups one device's settings: channel count, item headers, stream, alarm, motion, sensor, PTZ,
 * audio, video, network, user, recording and storage values. The numeric fields start at -1,
 * timeZone starts at -100, and the nested config objects start at null until assigned; only the
 * headers and actions lists are created up front.
 */
package unnamed;

import java.util.ArrayList;

class DeviceConfig implements Cloneable {
	public int channelCount;
	public ArrayList<ItemHeader> headers;

	public int deviceId=-1;
	public int port = -1;
	public int streamType = -1;

	public int width = -1;
	public int height = -1;
	public int frameRate = -1;
	public int bitrate = -1;
	public AlarmConfig alarmConfig = null;
	public ArrayList<ActionConfig> actions;
	public byte weekStart=-1, weekEnd=-1;
	public byte hourStart=-1, hourEnd=-1, minuteSpan=-1;

	public MotionConfig motionConfig = null;
	public int sensorLevel=-1;
	public int sensorType=-1;
	public int sensorMode=-1;

	public PtzConfig ptzConfigA = null;
	public PtzConfig ptzConfigB = null;
	public PtzConfig ptzConfigC = null;

	public AudioConfig audioConfig = null;
	public VideoConfig videoConfig = null;
	public NetworkConfig networkConfig = null;

	public int userId = -1;
	public int userLevel = -1;
	public int recordMode = -1;
	public int preRecord = -1;
	public int timeZone = -100;
	public int snapshotMode = -1;
	public int alarmOutput = -1;
	public StorageConfig storageConfig = null;
	public ScheduleHeader extraConfig = null;

	public DeviceConfig() {
		channelCount = -1;
		headers = new ArrayList<ItemHeader>();
		actions = new ArrayList<ActionConfig>();
	}

	/**
	 * Object.clone makes a shallow copy, so the headers and actions lists and every nested config
	 * object stay shared with the original.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
