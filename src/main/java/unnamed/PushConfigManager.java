/*
 * Builds and keeps two lists of per-device push settings: one made fresh from the device manager's
 * current device list, and one loaded from and written back to its store. The constructor builds
 * the current list and then merges the saved settings into it, so the user's choices carry over
 * onto the current channels. Later calls keep both lists in step: updateDevice and addNewDevices
 * follow device changes, replaceDevices and removeDevice edit both lists, and buildPushConfigXml
 * turns the current list into an XML request. Entries are matched by address, and channel entries
 * by their settings.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushConfigManager implements DeviceConfigSource {
	/**
	 * ChannelID written for device-wide event types such as disk or video loss, which are not tied
	 * to one channel.
	 */
	private static String noChannelId = "00000000000000000000000000000000";
	/**
	 * Rebuilt from the device manager's device list by initDeviceData. The list object is kept
	 * across rebuilds (cleared, not replaced), so holders of it see the new contents.
	 */
	public ArrayList<DevicePushConfig> devices = null;
	/**
	 * Last state loaded from the store; initDeviceData replaces this list object on every call,
	 * while mergeDevices, addNewDevices and replaceDevices change it in place.
	 */
	public ArrayList<DevicePushConfig> savedDevices = null;

	public PushConfigManager(Context context) {
		// The order is required: initDeviceData fills both lists, and mergeDevices returns at once
		// if either one is still null.
		initDeviceData();
		mergeDevices();
	}

	// Push configurations built from the current device list.
	public ArrayList<DevicePushConfig> getDevices() {
		// The live field is returned, not a copy, so a caller's changes reach the lists the other
		// methods work on.
		return devices;
	}

	// Saved push configurations.
	public ArrayList<DevicePushConfig> getSavedDevices() {
		return savedDevices;
	}

	// Loads the saved push configurations from the store.
	public ArrayList<DevicePushConfig> loadSavedDevices() {
		// Unlike initDeviceData, the loaded list is only returned and is not stored in
		// savedDevices.
		return AppConfig.deviceManager.loadPushConfig(true);
	}

	// Builds the push configurations from the current device list.
	public ArrayList<DevicePushConfig> initDeviceData() {
		LogFacade.info("InitDeviceData---->");
		// The saved list is reloaded on every call, so any unsaved changes to the old savedDevices
		// list are dropped here.
		savedDevices = AppConfig.deviceManager.loadPushConfig(true);
		if (savedDevices == null) {
			savedDevices = new ArrayList<DevicePushConfig>();
		}
		ArrayList<DeviceInfo> rosterDevices = AppConfig.deviceManager
				.getDeviceList();
		// Only the first call creates the list; later calls clear it in place, so references
		// handed out earlier stay valid.
		if (devices == null) {
			devices = new ArrayList<DevicePushConfig>();
		} else {
			devices.clear();
		}
		// With no devices the current list stays empty, while savedDevices still holds whatever
		// was loaded.
		if (rosterDevices == null || rosterDevices.size() == 0) {
			return devices;
		}

		for (int i = 0; i < rosterDevices.size(); i++) {
			DeviceInfo deviceInfo = rosterDevices.get(i);
			DevicePushConfig pushDevice = new DevicePushConfig();
			pushDevice.name = deviceInfo.name;
			pushDevice.address = deviceInfo.address;
			pushDevice.serialNumber = deviceInfo.serialNumber;
			pushDevice.model = deviceInfo.model;
			pushDevice.online = deviceInfo.online;

			// Without a client every entry list stays as the new DevicePushConfig holds it;
			// mergeDevices then fills empty lists from the saved copy. The lists are used without
			// being created here, so a new DevicePushConfig must already hold them.
			if (deviceInfo.client != null) {
				pushDevice.config = deviceInfo.client;
				// Motion config.
				List<PushConfig> pushMsgCfgs = pushDevice.config
						.getMotionConfigs();
				// Priority is the entry's position in the client's list, so three motion configs
				// get priorities 0, 1 and 2; every entry starts enabled until saved flags are
				// copied over.
				if (pushMsgCfgs != null) {
					for (int j = 0; j < pushMsgCfgs.size(); j++) {
						ConfigEntry msg = new ConfigEntry();
						PushConfig pushCfg = pushMsgCfgs.get(j);
						msg.settings = pushCfg.channel;
						msg.title = pushCfg.deviceName;
						msg.priority = j;
						msg.enabled = true;
						pushDevice.motionEntries.add(msg);
					}
				}

				// Sensor config.
				ArrayList<PushConfig> sensorMsgCfgs = pushDevice.config
						.getSensorConfigs();
				if (sensorMsgCfgs != null) {
					// The sensor list and the lists below it are cleared before filling; the
					// motion list above is filled without clearing.
					pushDevice.sensorEntries.clear();
					for (int j = 0; j < sensorMsgCfgs.size(); j++) {
						ConfigEntry sensorEntry = new ConfigEntry();
						PushConfig pushCfg = sensorMsgCfgs.get(j);
						sensorEntry.settings = pushCfg.channel;
						sensorEntry.title = pushCfg.deviceName;
						sensorEntry.priority = j;
						sensorEntry.enabled = true;
						pushDevice.sensorEntries.add(sensorEntry);
					}
				}

				// OSC config.
				ArrayList<ChannelItem> oscMsgCfgs = pushDevice.config
						.getOscChannels();
				if (oscMsgCfgs != null) {
					pushDevice.oscEntries.clear();
					for (int j = 0; j < oscMsgCfgs.size(); j++) {
						ConfigEntry oscEntry = new ConfigEntry();
						ChannelItem oscCfg = oscMsgCfgs.get(j);
						oscEntry.settings = oscCfg.channel;
						oscEntry.title = oscCfg.name;
						oscEntry.priority = j;
						oscEntry.enabled = true;
						pushDevice.oscEntries.add(oscEntry);
					}
				}

				// AVD config.
				ArrayList<ChannelItem> avdMsgCfgs = pushDevice.config
						.getAvdChannels();
				if (avdMsgCfgs != null) {
					pushDevice.avdEntries.clear();
					for (int j = 0; j < avdMsgCfgs.size(); j++) {
						ConfigEntry avdEntry = new ConfigEntry();
						ChannelItem avdCfg = avdMsgCfgs.get(j);
						avdEntry.settings = avdCfg.channel;
						avdEntry.title = avdCfg.name;
						avdEntry.priority = j;
						avdEntry.enabled = true;
						pushDevice.avdEntries.add(avdEntry);
					}
				}

				// Tripwire config.
				ArrayList<ChannelItem> tripwireMsgCfgs = pushDevice.config
						.getTripwireChannels();
				if (tripwireMsgCfgs != null) {
					pushDevice.tripwireEntries.clear();
					for (int j = 0; j < tripwireMsgCfgs.size(); j++) {
						ConfigEntry tripwireEntry = new ConfigEntry();
						ChannelItem tripwireCfg = tripwireMsgCfgs.get(j);
						tripwireEntry.settings = tripwireCfg.channel;
						tripwireEntry.title = tripwireCfg.name;
						tripwireEntry.priority = j;
						tripwireEntry.enabled = true;
						pushDevice.tripwireEntries.add(tripwireEntry);
					}
				}

				// PEA config.
				ArrayList<ChannelItem> peaMsgCfgs = pushDevice.config
						.getPeaChannels();
				if (peaMsgCfgs != null) {
					pushDevice.peaEntries.clear();
					for (int j = 0; j < peaMsgCfgs.size(); j++) {
						ConfigEntry peaEntry = new ConfigEntry();
						ChannelItem peaCfg = peaMsgCfgs.get(j);
						peaEntry.settings = peaCfg.channel;
						peaEntry.title = peaCfg.name;
						peaEntry.priority = j;
						peaEntry.enabled = true;
						pushDevice.peaEntries.add(peaEntry);
					}
				}

				// vfd config.
				List<ChannelItem> vfdMsgCfgs = pushDevice.config
						.getVfdChannels();
				if (vfdMsgCfgs != null) {
					pushDevice.vfdEntries.clear();
					for (int j = 0; j < vfdMsgCfgs.size(); j++) {
						ConfigEntry vfdEntry = new ConfigEntry();
						ChannelItem vfdCfg = vfdMsgCfgs.get(j);
						vfdEntry.settings = vfdCfg.channel;
						vfdEntry.title = vfdCfg.name;
						vfdEntry.priority = j;
						vfdEntry.enabled = true;
						pushDevice.vfdEntries.add(vfdEntry);
					}
				}

			}

			// A device is added even when it has no client, so the current list holds one entry
			// per device, in device-list order.
			devices.add(pushDevice);
		}
		return devices;
	}

	// Merge the two lists.
	public void mergeDevices() {
		// Both lists are filled by initDeviceData; a null list means the data was never built, and
		// nothing is merged.
		if (devices == null || savedDevices == null) {
			return;
		}

		boolean isDeviceListChanged = false;
		// For each current device the saved list is scanned in order, and the first saved device
		// with the same address wins.
		for (int i = 0; i < devices.size(); i++) {
			boolean isNewDevice = true;
			DevicePushConfig rosterDevice = devices.get(i);
			for (int j = 0; j < savedDevices.size(); j++) {
				DevicePushConfig savedDevice = savedDevices.get(j);
				// A null address on a saved device throws here; matching is by id only, so the
				// name or serial number may differ from what was saved.
				if (!savedDevice.address.equals(rosterDevice.address)) {
					continue;
				}
				isNewDevice = false;
				// Take over the saved push settings.
				rosterDevice.pushEnabled = savedDevice.pushEnabled;
				rosterDevice.pushTrigger = savedDevice.pushTrigger;
				rosterDevice.noDiskEnabled = savedDevice.noDiskEnabled;
				rosterDevice.diskRWErrorEnabled = savedDevice.diskRWErrorEnabled;
				rosterDevice.diskFullEnabled = savedDevice.diskFullEnabled;
				rosterDevice.illegalAccessEnabled = savedDevice.illegalAccessEnabled;
				rosterDevice.frontEndOfflineEnabled = savedDevice.frontEndOfflineEnabled;
				rosterDevice.videoLossEnabled = savedDevice.videoLossEnabled;
				rosterDevice.hddPullOutEnabled = savedDevice.hddPullOutEnabled;
				// Check the motion settings.
				if (rosterDevice.motionEntries.size() == 0) {
					rosterDevice.motionEntries.addAll(savedDevice.motionEntries);
				}
				// Check the sensor settings.
				if (rosterDevice.sensorEntries.size() == 0) {
					rosterDevice.sensorEntries.addAll(savedDevice.sensorEntries);
				}
				// Check the OSC settings.
				if (rosterDevice.oscEntries.size() == 0) {
					rosterDevice.oscEntries.addAll(savedDevice.oscEntries);
				}
				// Check the AVD settings.
				if (rosterDevice.avdEntries.size() == 0) {
					rosterDevice.avdEntries.addAll(savedDevice.avdEntries);
				}
				// Check the Tripwire settings.
				if (rosterDevice.tripwireEntries.size() == 0) {
					rosterDevice.tripwireEntries.addAll(savedDevice.tripwireEntries);
				}
				// Check the PEA settings.
				if (rosterDevice.peaEntries.size() == 0) {
					rosterDevice.peaEntries.addAll(savedDevice.peaEntries);
				}
				// Check the vfd settings.
				if (rosterDevice.vfdEntries.size() == 0) {
					rosterDevice.vfdEntries.addAll(savedDevice.vfdEntries);
				}
				// After the fill-in, each current entry takes the enabled flag of the saved entry
				// whose settings match. Entries with no match keep their default of enabled.
				copyEnableFlags(rosterDevice.motionEntries,
						savedDevice.motionEntries);
				copyEnableFlags(rosterDevice.sensorEntries,
						savedDevice.sensorEntries);
				copyEnableFlags(rosterDevice.oscEntries, savedDevice.oscEntries);
				copyEnableFlags(rosterDevice.avdEntries, savedDevice.avdEntries);
				copyEnableFlags(rosterDevice.tripwireEntries,
						savedDevice.tripwireEntries);
				copyEnableFlags(rosterDevice.peaEntries, savedDevice.peaEntries);
				copyEnableFlags(rosterDevice.vfdEntries, savedDevice.vfdEntries);
				rosterDevice.faceMatchEnabled = savedDevice.faceMatchEnabled;
				devices.set(i, rosterDevice);
				break;
			}

			// A device missing from the saved list is stored as a deep copy made by copyDevice, so
			// later changes to the current entry do not change the saved one.
			if (isNewDevice) {
				DevicePushConfig newDevice = copyDevice(rosterDevice);
				savedDevices.add(newDevice);
				isDeviceListChanged = true;
			}
		}
		// The store is written once, and only when at least one device was added to the saved
		// list. Saved devices that are no longer current stay in the saved list.
		if (isDeviceListChanged) {
			AppConfig.deviceManager.savePushConfig(savedDevices);
		}
	}

	/**
	 * Copies the enabled flag from sourceEntries onto entries, matching them by settings. For each
	 * entry the first matching source entry wins; entries with no match keep their flag. Each
	 * entry is checked against the whole source list, so the cost is entries times sources.
	 * Nothing happens when either list is null.
	 */
	public void copyEnableFlags(ArrayList<ConfigEntry> entries,
			ArrayList<ConfigEntry> sourceEntries) {
		if (entries == null || sourceEntries == null) {
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			ConfigEntry entry = entries.get(i);
			for (int j = 0; j < sourceEntries.size(); j++) {
				ConfigEntry tempMsg = sourceEntries.get(j);
				// Entries are matched by settings only, not by title or priority, so a channel
				// that is renamed still keeps its flag.
				if (entry.settings.matches(tempMsg.settings)) {
					entry.enabled = tempMsg.enabled;
					break;
				}
			}
		}
	} 

	/**
	 * Builds a separate DevicePushConfig with the identity fields, the device-wide event flags and
	 * the face-match flag copied over. Each entry list is rebuilt by copyMsgList, so the new
	 * device and the source share no list objects.
	 */
	public DevicePushConfig copyDevice(DevicePushConfig source) {
		DevicePushConfig target = new DevicePushConfig();
		target.name = source.name;
		target.address = source.address;
		target.serialNumber = source.serialNumber;
		target.model = source.model;
		target.noDiskEnabled = source.noDiskEnabled;
		target.diskRWErrorEnabled = source.diskRWErrorEnabled;
		target.diskFullEnabled = source.diskFullEnabled;
		target.illegalAccessEnabled = source.illegalAccessEnabled;
		target.frontEndOfflineEnabled = source.frontEndOfflineEnabled;
		target.videoLossEnabled = source.videoLossEnabled;
		target.hddPullOutEnabled = source.hddPullOutEnabled;
		target.motionEntries = copyMsgList(source.motionEntries);
		target.sensorEntries = copyMsgList(source.sensorEntries);
		target.oscEntries = copyMsgList(source.oscEntries);
		target.avdEntries = copyMsgList(source.avdEntries);
		target.tripwireEntries = copyMsgList(source.tripwireEntries);
		target.peaEntries = copyMsgList(source.peaEntries);
		target.vfdEntries = copyMsgList(source.vfdEntries);
		target.faceMatchEnabled=source.faceMatchEnabled;
		return target;
	}

	/**
	 * Returns a new list of new ConfigEntry objects holding each source's settings, title and
	 * enabled flag. Null or empty input gives an empty list, not null, so callers can add to the
	 * result.
	 */
	public ArrayList<ConfigEntry> copyMsgList(ArrayList<ConfigEntry> sources) {
		ArrayList<ConfigEntry> tempDest = new ArrayList<ConfigEntry>();
		if (sources == null || sources.size() == 0) {
			return tempDest;
		}

		for (int i = 0; i < sources.size(); i++) {
			ConfigEntry source = sources.get(i);
			ConfigEntry dest = new ConfigEntry();
			// The settings object itself is shared with the source entry; only the entry wrapper
			// is new.
			dest.settings = source.settings;
			dest.title = source.title;
			dest.enabled = source.enabled;
			tempDest.add(dest);
		}
		return tempDest;
	}

	/**
	 * Writes a DevPushCfgs XML string for every device when deviceId is null, or only for the
	 * first device whose address equals deviceId. A null list gives "". An empty list, or an id
	 * that matches nothing, gives just the opening and closing DevPushCfgs tags.
	 */
	public static String buildPushConfigXml(ArrayList<DevicePushConfig> devices, String deviceId) {
		try {
			if (devices == null) {
				return "";
			}
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("<DevPushCfgs>");
			boolean isAllDevice = false;
			// A null id means every device is written; any other value selects one device by
			// address.
			if (deviceId == null) {
				isAllDevice = true;
			}
			for (int i = 0; i < devices.size(); i++) {
				DevicePushConfig device = null;
				if (isAllDevice) {
					device = devices.get(i);
				} else {
					device = devices.get(i);
					// Addresses are compared with equals, so the match is exact and
					// case-sensitive.
					if (!device.address.equals(deviceId)) {
						continue;
					}
				}

				sBuilder.append("<DevPushCfg>");
				sBuilder.append("<DevSN>");
				// replaceAll treats its first argument as a regular expression, but "-" matches
				// only the hyphen itself, so "AB-12-CD" is written as "AB12CD".
				sBuilder.append(device.serialNumber.replaceAll("-", ""));
				sBuilder.append("</DevSN>");
				sBuilder.append("<DevName>");
				// The name is passed through PushMessageUtils.escapeXml, while channel ids from
				// getGuid are appended as they are.
				sBuilder.append(PushMessageUtils.escapeXml(device.name));

				sBuilder.append("</DevName>");
				sBuilder.append("<PushEnable>");
				// The flags are written as letters: pushEnabled gives "Y" or "N", and a
				// pushTrigger of 0 gives "LP" while any other value gives "PB".
				sBuilder.append((device.pushEnabled ? "Y" : "N"));
				sBuilder.append("</PushEnable>");
				sBuilder.append("<PushTrigger>");
				sBuilder.append((device.pushTrigger == 0 ? "LP"
						: "PB"));
				sBuilder.append("</PushTrigger>");

				sBuilder.append("<DevPushMsgCfgs>");
				// Motion configs.
				for (int j = 0; j < device.motionEntries.size(); j++) {
					ConfigEntry cfg = device.motionEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("motion");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// Sensor configs.
				for (int j = 0; j < device.sensorEntries.size(); j++) {
					ConfigEntry cfg = device.sensorEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("sensor");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// OSC configs.
				for (int j = 0; j < device.oscEntries.size(); j++) {
					ConfigEntry cfg = device.oscEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("osc");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// AVD configs.
				for (int j = 0; j < device.avdEntries.size(); j++) {
					ConfigEntry cfg = device.avdEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("avd");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// Tripwire configs.
				for (int j = 0; j < device.tripwireEntries.size(); j++) {
					ConfigEntry cfg = device.tripwireEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("tripwire");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// PEA configs.
				for (int j = 0; j < device.peaEntries.size(); j++) {
					ConfigEntry cfg = device.peaEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("pea");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				// VFD configs.
				for (int j = 0; j < device.vfdEntries.size(); j++) {
					ConfigEntry cfg = device.vfdEntries.get(j);
					if (cfg.enabled) {
						continue;
					}
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("vfd");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(cfg.settings.getGuid());
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}

				// Face matching and the device-wide events below have no channel, so each disabled
				// one is written with the shared noChannelId as its ChannelID.
				if(!device.faceMatchEnabled){
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("FaceMatch");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}

				// Each device-wide event flag that is off adds one element; an event that is on
				// adds nothing.
				if (!device.diskRWErrorEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("diskRWError");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.diskFullEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("diskFull");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.illegalAccessEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("illegalAccess");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.noDiskEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("noDisk");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.frontEndOfflineEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("frontEndOffline");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.videoLossEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("videoLoss");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}
				if ( !device.hddPullOutEnabled) {
					sBuilder.append("<DevPushMsgCfg>");
					sBuilder.append("<PushMsgType>");
					sBuilder.append("hddPullOut");
					sBuilder.append("</PushMsgType>");
					sBuilder.append("<ChannelID>");
					sBuilder.append(noChannelId);
					sBuilder.append("</ChannelID>");
					sBuilder.append("<PushEnable>");
					sBuilder.append("N");
					sBuilder.append("</PushEnable>");
					sBuilder.append("</DevPushMsgCfg>");
				}

				sBuilder.append("</DevPushMsgCfgs></DevPushCfg>");
				// When a single device was asked for, the loop ends after the first match, so
				// later devices with the same address are not written.
				if (isAllDevice) {
					continue;
				} else {
					break;
				}
			}

			sBuilder.append("</DevPushCfgs>");
			return sBuilder.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * For each device in devices, puts that same object into the slot with the same address in
	 * deviceList, in savedDevices and in this.devices. Devices found in none of them are not
	 * added. All three lists then hold the same object, so a later change to it shows in each
	 * list.
	 */
	public void replaceDevices(ArrayList<DevicePushConfig> devices, ArrayList<DevicePushConfig> deviceList) {
		if (devices == null || deviceList == null) {
			return;
		}
		for (int i = 0; i < devices.size(); i++) {
			DevicePushConfig device = devices.get(i);
			for (int j = 0; j < deviceList.size(); j++) {
				// Only the first slot with a matching address is replaced in each list; later
				// duplicates keep their old object.
				if (deviceList.get(j).address.equals(device.address)) {
					deviceList.set(j, device);
					break;
				}
			}
			for (int k = 0; k < savedDevices.size(); k++) {
				if (savedDevices.get(k).address.equals(device.address)) {
					savedDevices.set(k, device);
					break;
				}
			}
			for(int m=0;m<this.devices.size();m++){
				if (this.devices.get(m).address.equals(device.address)) {
					this.devices.set(m, device);
					break;
				}
			}
		}
		// Only deviceList is written to the store, and it is written even when no address matched.
		AppConfig.deviceManager.savePushConfig(deviceList);
	}
	/*
	 * Device status changed.
	 */
	synchronized public void updateDevice(DeviceInfo rosterDevice) {
		// Synchronized on this manager, like sortDevicesByName, so two updates cannot interleave
		// with each other or with a sort.
		if (rosterDevice == null) {
			return;
		}
		// With no current devices the whole list is rebuilt from the device list, and this update
		// is not applied on top of it. The saved list is also reloaded by that rebuild.
		if (devices.size() == 0) {
			initDeviceData();
			return;
		}
		for (int i = 0; i < devices.size(); i++) {
			DevicePushConfig device = devices.get(i);
			// A device with a null address throws here because equals is called on it.
			if (device == null || !device.address.equals(rosterDevice.address)) {
				continue;
			}

			// The online flag, client and serial number are always taken from the update; the
			// name, model and the device-wide flags are kept.
			device.online = rosterDevice.online;
			device.config = rosterDevice.client;
			device.serialNumber = rosterDevice.serialNumber;
			// The status is changed only for an online device, so an offline update leaves the
			// last known status in place.
			if (rosterDevice.online) {
				device.status = rosterDevice.statusFlag ? StatusFlag.FlagValues.YES : StatusFlag.FlagValues.NO;
			}
			if (device.config != null) {
				// Regenerate the motion settings,
				List<PushConfig> msgList = rosterDevice.client.getMotionConfigs();
				if (msgList != null) {
					ArrayList<ConfigEntry> msgList2 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						PushConfig pushCfg = msgList.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.deviceName;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList2.add(tempMsg);
					}
					// Flags are copied before the old list is cleared, because the clear would
					// empty the source that copyEnableFlags reads from.
					copyEnableFlags(msgList2, device.motionEntries);
					// The list is cleared and refilled, not replaced, so any other holder of this
					// list object sees the new entries.
					device.motionEntries.clear();
					device.motionEntries.addAll(msgList2);
				}

				// Regenerate the sensor MsgIds.
				ArrayList<PushConfig> msgList3 = rosterDevice.client
						.getSensorConfigs();
				if (msgList3 != null) {
					ArrayList<ConfigEntry> msgList4 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList3.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						PushConfig pushCfg = msgList3.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.deviceName;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList4.add(tempMsg);
					}
					copyEnableFlags(msgList4, device.sensorEntries);
					device.sensorEntries.clear();
					device.sensorEntries.addAll(msgList4);
				}

				// Regenerate the osc. MsgIds.
				ArrayList<ChannelItem> msgList5 = rosterDevice.client
						.getOscChannels();
				if (msgList5 != null) {
					ArrayList<ConfigEntry> msgList6 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList5.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						ChannelItem pushCfg = msgList5.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList6.add(tempMsg);
					}
					copyEnableFlags(msgList6, device.oscEntries);
					device.oscEntries.clear();
					device.oscEntries.addAll(msgList6);
				}

				// Regenerate the AVD msgIds.
				ArrayList<ChannelItem> msgList7 = rosterDevice.client
						.getAvdChannels();
				if (msgList7 != null) {
					ArrayList<ConfigEntry> msgList8 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList7.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						ChannelItem pushCfg = msgList7.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList8.add(tempMsg);
					}
					copyEnableFlags(msgList8, device.avdEntries);
					device.avdEntries.clear();
					device.avdEntries.addAll(msgList8);
				}

				// Regenerate the tripwire msgIds.
				ArrayList<ChannelItem> msgList9 = rosterDevice.client
						.getTripwireChannels();
				if (msgList9 != null) {
					ArrayList<ConfigEntry> msgList10 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList9.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						ChannelItem pushCfg = msgList9.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList10.add(tempMsg);
					}
					copyEnableFlags(msgList10, device.tripwireEntries);
					device.tripwireEntries.clear();
					device.tripwireEntries.addAll(msgList10);
				}

				// Regenerate the PEA msgIds.
				ArrayList<ChannelItem> msgList11 = rosterDevice.client
						.getPeaChannels();
				if (msgList11 != null) {
					ArrayList<ConfigEntry> msgList12 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList11.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						ChannelItem pushCfg = msgList11.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList12.add(tempMsg);
					}
					copyEnableFlags(msgList12, device.peaEntries);
					device.peaEntries.clear();
					device.peaEntries.addAll(msgList12);
				}

				// Regenerate the VFD msgIds.
				List<ChannelItem> msgList13 = rosterDevice.client
						.getVfdChannels();
				if (msgList13 != null) {
					ArrayList<ConfigEntry> msgList14 = new ArrayList<ConfigEntry>();
					for (int j = 0; j < msgList13.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						ChannelItem pushCfg = msgList13.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						msgList14.add(tempMsg);
					}
					copyEnableFlags(msgList14, device.vfdEntries);
					device.vfdEntries.clear();
					device.vfdEntries.addAll(msgList14);
				}
			}

			// Only the first device with a matching address is updated; the loop stops after it.
			devices.set(i, device);
			break;
		}

	}

	/*
	 * Removes the device from both lists.
	 */
	public void removeDevice(DeviceInfo rosterDevice) {
		// When nothing is saved the method returns at once, so the current list is left untouched
		// as well.
		if (savedDevices == null || savedDevices.size() == 0
				|| rosterDevice == null) {
			return;
		}
		int count = savedDevices.size();
		for (int i = 0; i < count; i++) {
			DevicePushConfig device = savedDevices.get(i);
			if (device == null || !device.address.equals(rosterDevice.address)) {
				continue;
			}
			// Removing and then breaking straight away means the shift of later indexes never
			// matters; only the first match in each list is removed.
			savedDevices.remove(i);
			break;
		}
		if (devices != null) {
			count = devices.size();
			for (int i = 0; i < count; i++) {
				DevicePushConfig device = devices.get(i);
				if (device == null || !device.address.equals(rosterDevice.address)) {
					continue;
				}
				devices.remove(i);
				break;
			}
		}
		AppConfig.deviceManager.savePushConfig(devices);
		return;
	}

	/*
	 * Adds the devices that are not in the list yet.
	 */
	public void addNewDevices() {
		// 1, Compare the saved and roster.
		ArrayList<DeviceInfo> rosterDevices = AppConfig.deviceManager
				.getDeviceList();
		// Without a device list nothing is added and the current list is not re-sorted.
		if (rosterDevices == null) {
			return;
		}

		for (DeviceInfo rosterDevice : rosterDevices) {
			// Find the new device.
			if (rosterDevice == null || !rosterDevice.confirmed) {
				continue;
			}
			boolean isFounded = false;
			// A device counts as known when any current entry has the same address, and then it is
			// left as it is.
			for (int j = 0; j < devices.size(); j++) {
				DevicePushConfig device = devices.get(j);
				if (device == null || !device.address.equals(rosterDevice.address)) {
					continue;
				}
				isFounded = true;
				break;
			}
			if (isFounded) {
				continue;
			}

			DevicePushConfig newDevice = new DevicePushConfig();
			newDevice.name = rosterDevice.name;
			newDevice.address = rosterDevice.address;
			newDevice.serialNumber = rosterDevice.serialNumber;
			newDevice.model = rosterDevice.model;
			newDevice.online = rosterDevice.online;

			// The entries are built as in initDeviceData, each one enabled with its position as
			// priority, since a new device has no saved flags to copy.
			if (rosterDevice.client != null) {
				newDevice.config = rosterDevice.client;
				// Get motion push message configs.
				List<PushConfig> pushMsgCfgs = newDevice.config
						.getMotionConfigs();
				if (pushMsgCfgs != null) {
					for (int j = 0; j < pushMsgCfgs.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						PushConfig pushCfg = pushMsgCfgs.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.deviceName;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						newDevice.motionEntries.add(tempMsg);
					}
				}

				// Get sensor configs.
				ArrayList<PushConfig> sensorMsgCfgs = newDevice.config
						.getSensorConfigs();
				if (sensorMsgCfgs != null) {
					newDevice.sensorEntries.clear();
					for (int j = 0; j < sensorMsgCfgs.size(); j++) {
						ConfigEntry tempMsg = new ConfigEntry();
						PushConfig pushCfg = sensorMsgCfgs.get(j);
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.deviceName;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						newDevice.sensorEntries.add(tempMsg);
					}
				}

				// Get osc. configs.
				ArrayList<ChannelItem> oscMsgCfgs = newDevice.config
						.getOscChannels();
				if (oscMsgCfgs != null) {
					newDevice.oscEntries.clear();
					// The enhanced for loops below keep their own counter so that priorities still
					// follow list order, as in the indexed loops above.
					int j = 0;
					for (ChannelItem item : oscMsgCfgs) {
						ConfigEntry oscEntry = new ConfigEntry();
						ChannelItem oscCfg = item;
						oscEntry.settings = oscCfg.channel;
						oscEntry.title = oscCfg.name;
						oscEntry.priority = j;
						oscEntry.enabled = true;
						j++;
						newDevice.oscEntries.add(oscEntry);
					}
				}

				// Get AVD configs.
				ArrayList<ChannelItem> avdMsgCfgs = newDevice.config
						.getAvdChannels();
				if (avdMsgCfgs != null) {
					newDevice.avdEntries.clear();
					int j = 0;
					for (ChannelItem pushCfg : avdMsgCfgs) {
						ConfigEntry tempMsg = new ConfigEntry();
						tempMsg.settings = pushCfg.channel;
						tempMsg.title = pushCfg.name;
						tempMsg.priority = j;
						tempMsg.enabled = true;
						j++;
						newDevice.avdEntries.add(tempMsg);
					}
				}

				// Get tripwire configs.
				ArrayList<ChannelItem> tripwireMsgCfgs = newDevice.config
						.getTripwireChannels();
				if (tripwireMsgCfgs != null) {
					newDevice.tripwireEntries.clear();
					int j = 0;
					for (ChannelItem pushCfg : tripwireMsgCfgs) {
						ConfigEntry sensorEntry = new ConfigEntry();
						sensorEntry.settings = pushCfg.channel;
						sensorEntry.title = pushCfg.name;
						sensorEntry.priority = j;
						sensorEntry.enabled = true;
						j++;
						newDevice.tripwireEntries.add(sensorEntry);
					}
				}

				// Get PEA configs.
				ArrayList<ChannelItem> peaMsgCfgs = newDevice.config
						.getPeaChannels();
				if (peaMsgCfgs != null) {
					newDevice.peaEntries.clear();
					int j = 0;
					for (ChannelItem pushCfg : peaMsgCfgs) {
						ConfigEntry peaEntry = new ConfigEntry();
						peaEntry.settings = pushCfg.channel;
						peaEntry.title = pushCfg.name;
						peaEntry.priority = j;
						peaEntry.enabled = true;
						j++;
						newDevice.peaEntries.add(peaEntry);
					}
				}
				// Get VFD configs.
				List<ChannelItem> vfdMsgCfgs = newDevice.config
						.getVfdChannels();
				if (vfdMsgCfgs != null) {
					newDevice.vfdEntries.clear();
					int j=0;
					for (ChannelItem pushCfg : vfdMsgCfgs) {
						ConfigEntry vfdEntry = new ConfigEntry();
						vfdEntry.settings = pushCfg.channel;
						vfdEntry.title = pushCfg.name;
						vfdEntry.priority = j;
						vfdEntry.enabled = true;
						j++;
						newDevice.vfdEntries.add(vfdEntry);
					}
				}
			}

			// The same object goes into both lists, so later edits to the current entry also
			// change the saved one.
			devices.add(newDevice);
			savedDevices.add(newDevice);
			// The store is written once for each device added, not once at the end.
			AppConfig.deviceManager.savePushConfig(savedDevices);
		}
		// Only the current list is re-sorted; the saved list keeps the order in which devices were
		// added.
		sortDevicesByName(devices);
	}

	synchronized public void sortDevicesByName(ArrayList<DevicePushConfig> devices) {
		// Reorders the list in place by name, ignoring case. The names are sorted first, then each
		// slot takes the first remaining device with exactly that name.
		if (devices == null || devices.size() <= 1) {
			return;
		}
		int length = devices.size();
		String[] deviceNameList = new String[length];
		for (int i = 0; i < length; i++) {
			DevicePushConfig device = devices.get(i);
			if (device == null) {
				continue;
			}
			deviceNameList[i] = device.name;
		}
		// Arrays.sort on objects is stable, so names that differ only in case keep their earlier
		// order: "beta", "Alpha", "alpha" sorts to "Alpha", "alpha", "beta".
		Arrays.sort(deviceNameList, String.CASE_INSENSITIVE_ORDER);
		List<DevicePushConfig> tempDevices = new ArrayList<DevicePushConfig>();
		tempDevices.addAll(devices);
		// tempDevices is a snapshot taken before any slot is overwritten, so set cannot lose a
		// device that is still waiting to be placed.
		for (int i = 0; i < deviceNameList.length; i++) {
			for (int j = 0; j < tempDevices.size(); j++) {
				DevicePushConfig device = tempDevices.get(j);
				if (device == null) {
					continue;
				}
				if (device.name == null) {
					continue;
				}

				// The match uses equals, which is case-sensitive, so "Alpha" and "alpha" each find
				// their own device even though the sort treated them as equal.
				if (device.name.equals(deviceNameList[i])) {
					devices.set(i, device);
					// Each device takes one slot, also when names repeat.
					tempDevices.remove(j);
					break;
				}
			}
		}
	}
}
