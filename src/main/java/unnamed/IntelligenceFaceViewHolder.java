/*
 * Fills one face-event row from a FaceData.FaceInfo: snapshot and matched-target images decoded
 * from raw bytes, plus name with confidence, camera, group, time and temperature. Which optional
 * views show is decided on each bind from the fields present, so a recycled row is set up again
 * every time. The snapshot image is only replaced when new bytes decode. Clicks go to the
 * adapter's OnFaceClickListener, held through a SoftReference, with the info and position captured
 * at bind time. getGroupName is a static helper that turns stored group keys into localized
 * labels.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;

import video.dvc.connect.R;

public class IntelligenceFaceViewHolder extends RecyclerView.ViewHolder {

    private AppCompatImageView snapView;
    private AppCompatImageView targetView;
    private TextView nameText;
    private TextView deviceText;
    private TextView groupText;
    private TextView timeText;
    ConstraintLayout tempLayout;
    TextView tempText;

    /**
     * Soft reference: once it is cleared, clicks on this row do nothing.
     */
    private SoftReference<IntelligenceFaceAdapter.OnFaceClickListener> faceClickListenerRef;

    public IntelligenceFaceViewHolder(View itemView, IntelligenceFaceAdapter.OnFaceClickListener faceClickListener) {
        super(itemView);
        faceClickListenerRef = new SoftReference<>(faceClickListener);

        bindViews(itemView);
    }

    private void bindViews(View itemView){
        View rootView = itemView;
        snapView = rootView.findViewById(R.id.ivIntelligenceSnap);
        targetView = rootView.findViewById(R.id.ivIntelligenceTarget);
        nameText = rootView.findViewById(R.id.tvIntelligenceInfoName);
        deviceText = rootView.findViewById(R.id.tvIntelligenceInfoDevice);
        groupText = rootView.findViewById(R.id.tvIntelligenceInfoGroup);
        timeText = rootView.findViewById(R.id.tvIntelligenceInfoTime);
        tempLayout = rootView.findViewById(R.id.clIntelligenceTemp);
        tempText = rootView.findViewById(R.id.tvIntelligenceTemp);
    }

    public void bind(final FaceData.FaceInfo faceInfo, final int position){
        if(faceInfo == null){
            return;
        }
        Resources res = itemView.getContext().getResources();

        // 大图
        if(faceInfo.snapImage != null && faceInfo.snapImage.data != null) {
            // decodeByteArray returns null for bytes it cannot decode, and then the view keeps
            // whatever a previous bind set.
            Bitmap snapBitmap = BitmapFactory.decodeByteArray(faceInfo.snapImage.data, 0, faceInfo.snapImage.data.length);
            if(snapBitmap != null){
                snapView.setImageBitmap(snapBitmap);
            }
        }

        // 底图
        if(faceInfo.targetImage != null && faceInfo.targetImage.data != null){
            Bitmap targetBitmap = BitmapFactory.decodeByteArray(faceInfo.targetImage.data, 0, faceInfo.targetImage.data.length);
            if(targetBitmap != null) {
                targetView.setImageBitmap(targetBitmap);
            }
            // Shown even when decoding failed, because visibility follows whether bytes are
            // present, not the decode result.
            targetView.setVisibility(View.VISIBLE);

            groupText.setVisibility(View.VISIBLE);

        }else{

            // Without target bytes, a target face gets the placeholder head drawable and a
            // non-target face hides the image; the group line is hidden either way.
            if (!faceInfo.isTarget){
                targetView.setVisibility(View.GONE);
            }else {
                targetView.setImageDrawable(res.getDrawable(R.drawable.smart_ai_head));
                targetView.setVisibility(View.VISIBLE);
            }
            groupText.setVisibility(View.GONE);
        }

        // 名字
        if (!TextUtils.isEmpty(faceInfo.name)){
            String nameAddPrefixValue = res.getString(R.string.FaceFeature_Name);

            // The percent sign is appended outside format so it is not parsed as a specifier, e.g.
            // prefix "Name", name "abc" and confidence 87 give "Name:abc (87%)".
            String nameString = String.format("%s:%s (%d", nameAddPrefixValue, faceInfo.name, faceInfo.confidence);
            nameString = nameString + "%)";
            nameText.setText(nameString);
            nameText.setVisibility(View.VISIBLE);

        }else {
            nameText.setVisibility(View.GONE);
        }

        // 设备
        String deviceNameAddPrefix = String.format("%s:%s", res.getString(R.string.Cammer), faceInfo.deviceName);
        deviceText.setText(deviceNameAddPrefix);

        // 分组
        String groupName = getGroupName(res, faceInfo.groupName);
        String groupAddPrefix = String.format("%s:%s", res.getString(R.string.Group), groupName);

        // The text is set on every bind, while whether the line shows was decided in the image
        // branch above.
        groupText.setText(groupAddPrefix);

        // 时间
        long timestamp = faceInfo.timestamp / 1000;
        Date date = Clock.toDate(timestamp);
        String dateString = Clock.formatDate(date);

        timeText.setText(dateString);


        //体温
        if(TextUtils.isEmpty(faceInfo.temperature) || faceInfo.temperature.equals("0.0")){
            tempLayout.setVisibility(View.GONE);
        }else{
            tempLayout.setVisibility(View.VISIBLE);
            // The value and the unit text are joined with no separator between them.
            tempText.setText(AppConfig.format("%s%s", new Object[]{faceInfo.temperature, FaceUtils.getTemperatureUnitText(faceInfo.temperatureUnit)}));
            if(!TextUtils.isEmpty(faceInfo.temperatureState)){
                String tsString = faceInfo.temperatureState;
                // A non-numeric temperatureState makes parseInt throw NumberFormatException; any
                // nonzero value marks the text selected.
                int ts = Integer.parseInt(tsString);
                tempText.setSelected(ts == 0 ? false : true);
            }
        }

        // A new listener is set on each bind so the callback reports this bind's faceInfo and
        // position, not those of an earlier use of the row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(faceClickListenerRef != null && faceClickListenerRef.get() != null){
                    faceClickListenerRef.get().onFaceClick(faceInfo, position);
                }
            }
        });
    }

    // 将分组名转换为显示文本
    public static String getGroupName(Resources res, String inputStr)
    {
        String group = inputStr;
        // A null Resources gives an empty label whatever inputStr is.
        if(null == res)return "";

        final String GROUP_NAME_WHITE = "whiteList";
        final String GROUP_NAME_BLACK = "blackList";

        // A null or empty name maps to the stranger label, and any non-empty name other than the
        // two keys is returned unchanged.
        if(TextUtils.isEmpty(group)){
            group = res.getString(R.string.Live_FaceFeature_Stranger);
        }
        else if(!TextUtils.isEmpty(group)){
            // compareTo returning 0 means an exact, case-sensitive match, so "WhiteList" passes
            // through as it is.
            if(GROUP_NAME_WHITE.compareTo(group) == 0){
                group = res.getString(R.string.Live_FaceFeature_Allow);
            }
            else if(GROUP_NAME_BLACK.compareTo(group) == 0){
                group = res.getString(R.string.Live_FaceFeature_Reject);
            }
        }else{
            group = "";
        }

        return group;
    }
}
