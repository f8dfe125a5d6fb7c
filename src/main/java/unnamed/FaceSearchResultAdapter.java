/*
 * Backs a list of face search results in which each row shows the camera name, snap time, either
 * an alarm description or a similarity figure, a photo and an optional temperature. Results arrive
 * in batches through addResults. Photos, similarity and temperature are patched into existing
 * entries by index through the setters, and each setter triggers a redraw. When a row without a
 * photo is bound, the adapter asks the inherited listener for that photo once per position and
 * records the position in selectedPositions. The caller is then expected to answer with setPhoto
 * for that index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class FaceSearchResultAdapter extends FaceListAdapter<XmlUtils.FaceMessage.FaceInfo> {

    private Context context;
    /**
     * Compared with 0x00000102 in bindViewHolder; together with flag it decides whether rows show
     * an alarm description or a similarity figure.
     */
    private int searchType;
    private boolean flag;
    /**
     * While true, rows without a photo show the placeholder but send no photo request and record
     * no position, so those rows are requested on a later bind after selectable turns false.
     */
    private boolean selectable;
    /**
     * Positions whose photo has already been requested from the listener. Only bindViewHolder adds
     * to it and nothing in this class removes entries, so each position is requested at most once.
     */
    private List<Integer> selectedPositions;

    public FaceSearchResultAdapter(Context context, List<XmlUtils.FaceMessage.FaceInfo> items, int searchType, boolean flag) {
        this.context = context;
        // The given list is kept rather than copied, so addResults appends into the caller's list.
        this.items = items;
        this.searchType = searchType;
        this.flag = flag;
        selectedPositions = new ArrayList<>();
    }

    /**
     * Appends after the existing results, so earlier indexes, and the positions recorded in
     * selectedPositions, keep pointing at the same items.
     */
    public void addResults(List<XmlUtils.FaceMessage.FaceInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setPhoto(int index, byte[] photoBytes) {
        // An index outside 0..getCount()-1 is ignored, but the list is still redrawn.
        if (getCount() > index && index >= 0) {
            XmlUtils.FaceMessage.FaceInfo item = this.items.get(index);
            // The decoded bitmap is stored on the item, so later binds show it and make no further
            // request for this row.
            Bitmap photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
            item.image = photo;
            this.items.set(index, item);
        }
        notifyDataSetChanged();
    }

    public void setSimilarity(int index, int simlarity) {
        if (getCount() > index && index >= 0) {
            XmlUtils.FaceMessage.FaceInfo item = this.items.get(index);
            // Stored as text because binding parses it back with Integer.parseInt; -1 means no
            // similarity and is shown as --.
            item.similarity = String.valueOf(simlarity);
            this.items.set(index, item);
        }
        notifyDataSetChanged();
    }

    public void setTemperature(int index, String temperature, int highTempFlag, String temperatureUnit) {
        if (getCount() > index && index >= 0) {
            XmlUtils.FaceMessage.FaceInfo item = this.items.get(index);
            item.temperature = temperature;
            item.highTempFlag = highTempFlag;
            // The unit code is converted to display text once here, so binding only appends it
            // after the value.
            item.temperatureUnit = FaceUtils.getTemperatureUnitText(temperatureUnit);
            this.items.set(index, item);
        }
        notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.face_search_result_item_view;
    }

    @Override
    void bindViewHolder(ViewHolder holder, final int position) {
        final XmlUtils.FaceMessage.FaceInfo item = getItem(position);
        holder.nameView.setText(item.cameraName);
        // Drops everything from the last colon onward before converting, e.g. a time ending in
        // 12:30:45 becomes 12:30.
        holder.timeView.setText(Clock.toLocalTime(item.snapTime.substring(0, item.snapTime.lastIndexOf(":"))));
        // Alarm searches (searchType 0x00000102 with flag false) label the row with the alarm
        // type, and PTZ-triggered ones get the PTZ trigger label as a prefix. Every other search
        // shows similarity instead.
        if (searchType == 0x00000102 && !flag) {
            if (item.ptzTrigger) {
                holder.similarView.setText(String.format("%s:%s", context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type),
                        describePtzType(item.alarmType)));
            } else {
                holder.similarView.setText(describeAlarmType(item.alarmType));
            }
        } else {
            if (Integer.parseInt(item.similarity) == -1) { //无相似度
                holder.similarView.setText(String.format("%s:--", context.getString(R.string.FaceFeature_Simulator)));
            } else {
                // %% yields a literal percent sign, e.g. similarity 87 gives label:87%.
                holder.similarView.setText(String.format("%s:%s%%", context.getString(R.string.FaceFeature_Simulator), item.similarity));
            }
            holder.similarView.setVisibility(item.similarityVisible ? View.VISIBLE : View.GONE);
        }
        if (item.image != null) {
            holder.imageView.setImageBitmap(item.image);
        } else {
            // The placeholder is decoded from resources on every bind of a row that has no photo.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_msg_face_match_defalut);
            holder.imageView.setImageBitmap(defaultBitmap);
            // request the photo of each position only once
            if (!selectable && listener != null) {
                boolean exist = false;
                for (Integer selectedPosition : selectedPositions) {
                    // The Integer is unboxed here, so this compares values, not references.
                    if (selectedPosition == position) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // The position is recorded right after the request, before any reply, so
                    // rebinding while the photo is loading does not request it again.
                    listener.requestPhoto(item, position);
                    selectedPositions.add(position);
                }
            }
        }

        // A missing or empty temperature, or exactly "0.0", hides the temperature area; "36.5"
        // would show as 36.5 followed by the unit text.
        if (!TextUtils.isEmpty(item.temperature) && !item.temperature.equals("0.0")) {
            holder.tempLayout.setVisibility(View.VISIBLE);
            holder.tempView.setText(AppConfig.format("%s%s", item.temperature, item.temperatureUnit));
            // The selected state follows the high-temperature flag: any nonzero highTempFlag
            // selects the view.
            holder.tempView.setSelected(item.highTempFlag != 0);
        } else {
            holder.tempLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps alarmType to display text; values without a case, such as 5, give an empty string.
     */
    private String describeAlarmType(int alarmType) {
        String typeInfo = "";
        switch (alarmType) {
            case 0x00000001:
                typeInfo = context.getResources().getString(R.string.FaceFeature_Alarm_Face_Detection);
                break;
            case 0x00000002:
                // For 2 the suffix depends on TouchGestureListener's mode checks, tested in this
                // order, with the allow text as the fallback.
                if (TouchGestureListener.isMatchThanMode()) {
                    typeInfo = context.getResources().getString(
                            R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_than);
                } else if (TouchGestureListener.isRecognitionMode()) {
                    typeInfo = context.getResources().getString(
                            R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_Recognition_Success);
                } else {
                    typeInfo = context.getResources().getString(
                            R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Allow);
                }
                break;
            case 0x00000003:
                typeInfo = context.getResources().getString(
                        R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Reject);
                break;
            case 0x00000004:
                if (TouchGestureListener.isMatchThanMode()) {
                    typeInfo = context.getResources().getString(
                            R.string.Face_Match) + "-" + context.getResources().getString(R.string.Face_Missed);
                } else {
                    typeInfo = context.getResources().getString(
                            R.string.Face_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Stranger);
                }
                break;
            case 0x00000006:
                typeInfo = context.getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
                break;
            case 0x00000007:
                typeInfo = context.getResources().getString(R.string.PushConfigure_Message_PEA);
                break;
            case 0x00000008:
                typeInfo = context.getResources().getString(R.string.Face_Pass_Line);
                break;
            case 0x00000009:
                typeInfo = context.getResources().getString(R.string.Face_Smart_Entry);
                break;
            case 0x0000000A:
                typeInfo = context.getResources().getString(R.string.Face_Smart_Leave);
                break;
            case 0x0000000B:
                typeInfo = context.getResources().getString(R.string.Face_Plate_Detection);
                break;
            case 0x0000000C:
                typeInfo = context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Face_Recognition_Success);
                break;
            case 0x0000000D:
                typeInfo = context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Live_FaceFeature_Reject);
                break;
            case 0x0000000E:
                typeInfo = context.getResources().getString(R.string.Face_Plate_Match) + "-" + context.getResources().getString(R.string.Face_Strange_Plate);
                break;
            default:
                break;
        }
        return typeInfo;
    }

    /**
     * Maps PTZ trigger codes 1, 2, 4, 8 and 0x10 to labels; any other value gets the same stranger
     * text as 0x10.
     */
    private String describePtzType(int type) {
        String typeInfo;
        switch (type) {
            case 0x00000001:
                typeInfo = context.getResources().getString(R.string.FaceFeature_Alarm_Face_Detection);
                break;
            case 0x00000002:
                typeInfo = context.getResources().getString(R.string.VIP);
                break;
            case 0x00000004:
                typeInfo = context.getResources().getString(R.string.Live_FaceFeature_Allow);
                break;
            case 0x00000008:
                typeInfo = context.getResources().getString(R.string.Live_FaceFeature_Reject);
                break;
            case 0x00000010:
                typeInfo = context.getResources().getString(R.string.Live_FaceFeature_Stranger);
                break;
            default:
                typeInfo = context.getResources().getString(R.string.Live_FaceFeature_Stranger);
                break;

        }
        return typeInfo;
    }
}
