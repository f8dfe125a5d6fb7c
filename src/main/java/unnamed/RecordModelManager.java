/*
 * Keeps one shared, ordered table of fourteen recording-mode entries. Each entry has a key, a
 * localized label, an event type of "EVENT" or "INTENSIVE_EVENT" and a comma-joined modes string;
 * intensive entries also carry the label of the plain entry with the same modes. Initialize must
 * run with an Android context first; until then every lookup sees an empty list. Lookups find
 * entries by key, by event type plus required modes, or as basic lists without intelligent modes
 * and advanced lists with them. Results follow Initialize order, which also decides which entry
 * GetRecodeMode returns first.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

/**
 * The single enum constant means every caller shares the same table.
 */
public enum  RecordModelManager {
    INSTANCE;

    /**
     * Strings default to empty rather than null, so the equals and contains calls below do not
     * fail on entries built for unknown keys.
     */
    public static class ModelInfo {
        public String key = "";
        public String text = "";
        // 基本录像类型
        public String eventType = "";
        // 录像模式
        public String modes = "";
        // 增强录像对应的基础录像类型
        public String intensiveText = "";

        /**
         * Compares key, label, event type and modes but not intensiveText; a null argument yields
         * false.
         */
        public boolean isSameAs(ModelInfo src) {
            if (src == null) {
                return false;
            }
            if (key.equals(src.key)
                    && text.equals(src.text)
                    && eventType.equals(src.eventType)
                    && modes.equals(src.modes)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ordered list searched linearly by key and filled only by Initialize.
     */
    private List<ModelInfo> mModelInfoMap = new ArrayList<ModelInfo>();

    /**
     * Clears and rebuilds the list, so repeated calls replace the entries with labels from the
     * given context instead of adding duplicates. The key order fixes the result order of every
     * list query.
     */
    public void Initialize(Context ctx) {
        if (mModelInfoMap == null) {
            mModelInfoMap = new ArrayList<ModelInfo>();
        }
        mModelInfoMap.clear();
        String[] keys = new String[] {"MOTION", "ALARM", "MOTION_ALARM", "INTENSIVE_MOTION", "INTENSIVE_ALARM", "INTENSIVE_MOTION_ALARM",
                                      "INTELLIGENT", "MOTION_INTELLIGENT", "ALARM_INTELLIGENT", "MOTION_ALARM_INTELLIGENT",
                                      "INTENSIVE_INTELLIGENT", "INTENSIVE_MOTION_INTELLIGENT", "INTENSIVE_ALARM_INTELLIGENT", "INTENSIVE_MOTION_ALARM_INTELLIGENT"};
        for (String key : keys) {
            mModelInfoMap.add(GetRecodeModeInfo(key, ctx));
        }
    }

    /**
     * Returns 14 after Initialize and 0 before it.
     */
    public int GetRecordModelSize() {
        return mModelInfoMap.size();
    }

    /**
     * Linear scan that returns the first entry with an equal key, or null for a null or unknown
     * key.
     */
    public ModelInfo GetRecModelInfo(String key) {
        if (key == null) {
            return null;
        }
        for (ModelInfo info : mModelInfoMap) {
            if (info != null && info.key.equals(key)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same scan as GetRecModelInfo, but returns the label, and an empty string where that method
     * returns null.
     */
    public String GetRecModelSubText(String key) {
        if (key == null) {
            return "";
        }
        for (ModelInfo info : mModelInfoMap) {
            if (info != null && info.key.equals(key)) {
                return info.text;
            }
        }
        return "";
    }

    /**
     * Keeps event types containing "EVENT", so both "EVENT" and "INTENSIVE_EVENT" pass, and drops
     * the exact mode "INTELLIGENT". An entry is kept when its event type equals a kept type, its
     * modes contain any kept mode and its modes lack "INTELLIGENT". Example: evType ["EVENT"] with
     * evMode ["MOTION","INTELLIGENT"] yields MOTION and MOTION_ALARM. ALARM fails the mode test,
     * and MOTION_INTELLIGENT fails the INTELLIGENT test.
     */
    public List<ModelInfo> GetBasicRecModelList(List<String> evType, List<String> evMode) {
        List<String> evKey = new ArrayList<String>();
        for (String event : evType) {
            if (event != null && event.contains("EVENT")) {
                evKey.add(event);
            }
        }
        List<String> evModeKey = new ArrayList<String>();
        for (String mode : evMode) {
            if (mode != null && !mode.equals("INTELLIGENT")) {
                evModeKey.add(mode);
            }
        }
        List<ModelInfo> list = new ArrayList<ModelInfo>();
        for (ModelInfo info : mModelInfoMap) {
            if (info == null) {
                continue;
            }
            boolean evBefind = false;
            for (String ev : evKey) {
                if (ev != null && ev.equals(info.eventType)) {
                    evBefind = true;
                    break;
                }
            }
            boolean modebfind = false;
            for (String modeKey : evModeKey) {
                // contains is a substring test on the comma-joined string, so "MOTION" matches
                // "MOTION,ALARM".
                if (modeKey != null && info.modes.contains(modeKey) && !info.modes.contains("INTELLIGENT")) {
                    modebfind = true;
                    break;
                }
            }
            if (evBefind && modebfind) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Uses the same event filter as the basic list, but passes modes through unfiltered and
     * requires "INTELLIGENT" in the entry's modes. Example: evType ["EVENT"] with evMode
     * ["MOTION"] yields MOTION_INTELLIGENT and MOTION_ALARM_INTELLIGENT. With evMode
     * ["INTELLIGENT"] it yields all four intelligent entries of type "EVENT".
     */
    public List<ModelInfo> GetAdvancedRecModelList(List<String> evType, List<String> evMode) {
        List<String> evKey = new ArrayList<String>();
        for (String event : evType) {
            if (event != null && event.contains("EVENT")) {
                evKey.add(event);
            }
        }
        List<ModelInfo> list = new ArrayList<ModelInfo>();
        for (ModelInfo info : mModelInfoMap) {
            if (info == null) {
                continue;
            }
            boolean evBefind = false;
            for (String ev : evKey) {
                if (ev != null && ev.equals(info.eventType)) {
                    evBefind = true;
                    break;
                }
            }
            boolean modebfind = false;
            for (String modeKey : evMode) {
                if (modeKey != null && info.modes.contains(modeKey) && info.modes.contains("INTELLIGENT")) {
                    modebfind = true;
                    break;
                }
            }
            if (evBefind && modebfind) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Returns the first entry, in Initialize order, whose event type equals evType and whose modes
     * contain every requested mode as a substring. Smaller mode sets come first, so evType "EVENT"
     * with ["MOTION"] gives MOTION rather than MOTION_ALARM. With ["ALARM","MOTION"] it gives
     * MOTION_ALARM. An empty mode list matches the first entry of that type, and null arguments
     * give null.
     */
    public ModelInfo GetRecodeMode(String evType, List<String> evModes) {
        if (evType == null || evModes == null) {
            return null;
        }
        for (ModelInfo info : mModelInfoMap) {
            if (info == null || !info.eventType.equals(evType)) {
                continue;
            }
            boolean allFind = true;
            for (String mode : evModes) {
                if (!info.modes.contains(mode)) {
                    allFind = false;
                    break;
                }
            }
            if (allFind) {
                return info;
            }
        }
        return null;
    }

    /**
     * Maps each known key to its label resource, modes and event type. An unrecognized key gets
     * only its key, leaving the other fields empty.
     */
    private ModelInfo GetRecodeModeInfo(String key, Context ctx) {
        ModelInfo info = new ModelInfo();
        info.key = key;
        if (key.equals("MOTION")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Motion_Rec);
            info.modes = "MOTION";
            info.eventType = "EVENT";
        }
        else if (key.equals("ALARM")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Sensor_Rec);
            info.modes = "ALARM";
            info.eventType = "EVENT";
        }
        else if (key.equals("MOTION_ALARM")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
            info.modes = "MOTION,ALARM";
            info.eventType = "EVENT";
        }
        else if (key.equals("INTENSIVE_MOTION")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Motion_Rec);
            info.modes = "MOTION";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTENSIVE_ALARM")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Sensor_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Sensor_Rec);
            info.modes = "ALARM";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTENSIVE_MOTION_ALARM")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Motion_Sensor_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Motion_Sensor_Rec);
            info.modes = "MOTION,ALARM";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Rec);
            info.modes = "INTELLIGENT";
            info.eventType = "EVENT";
        }
        else if (key.equals("MOTION_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Motion_Rec);
            info.modes = "MOTION,INTELLIGENT";
            info.eventType = "EVENT";
        }
        else if (key.equals("ALARM_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Sensor_Rec);
            info.modes = "ALARM,INTELLIGENT";
            info.eventType = "EVENT";
        }
        else if (key.equals("MOTION_ALARM_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Motion_Sensor_Rec);
            info.modes = "MOTION,ALARM,INTELLIGENT";
            info.eventType = "EVENT";
        }
        else if (key.equals("INTENSIVE_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Intelligent_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Rec);
            info.modes = "INTELLIGENT";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTENSIVE_MOTION_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Intelligent_Motion_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Motion_Rec);
            info.modes = "MOTION,INTELLIGENT";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTENSIVE_ALARM_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Intelligent_Sensor_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Sensor_Rec);
            info.modes = "ALARM,INTELLIGENT";
            info.eventType = "INTENSIVE_EVENT";
        }
        else if (key.equals("INTENSIVE_MOTION_ALARM_INTELLIGENT")) {
            info.text = ctx.getString(R.string.Configure_NVMS_Record_Enhanced_Intelligent_Motion_Sensor_Rec);
            info.intensiveText = ctx.getString(R.string.Configure_NVMS_Record_Intelligent_Motion_Sensor_Rec);
            info.modes = "MOTION,ALARM,INTELLIGENT";
            info.eventType = "INTENSIVE_EVENT";
        }
        return info;
    }
}
