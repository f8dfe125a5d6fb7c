/*
 * Builds each detail page for a face event. Every page gets an image, the camera name and the snap
 * time, then either the newer layout with type and target labels or the older layout with face ID,
 * grade and similarity, chosen by isOldVersion. Clicking the image reports the page position
 * through the inherited listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.XmlUtils.FaceMessage.FaceInfo;
import video.dvc.connect.R;

public class FaceEventDetailPagerAdapter extends FaceDetailPagerAdapter {

    public FaceEventDetailPagerAdapter(boolean isOldVersion, boolean showTypeDetail, boolean showSimilarity) {
        super(isOldVersion, showTypeDetail, showSimilarity);
    }

    @Override
    View createView(ViewGroup container, final int position, final FaceInfo item) {
        final Context context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.face_event_search_detail_item_view, container, false);
        ImageView imageView = view.findViewById(R.id.ivFaceDetailItemImg);
        TextView nameView = view.findViewById(R.id.tvFaceDetailItemCamera);
        TextView typeView = view.findViewById(R.id.tvFaceDetailItemType);
        TextView groupView = view.findViewById(R.id.tvFaceDetailItemTarget);
        TextView timeView = view.findViewById(R.id.tvFaceDetailItemTime);
        TextView numberView = view.findViewById(R.id.tvFaceDetailItemID);
        TextView levelView = view.findViewById(R.id.tvFaceDetailItemScore);
        TextView rateView = view.findViewById(R.id.tvFaceDetailItemSimilar);

        // Both containers are in the same inflated layout, and exactly one of them is made visible
        // below.
        ConstraintLayout newLayout = view.findViewById(R.id.clNewVersionContainer);
        ConstraintLayout oldLayout = view.findViewById(R.id.clOldVersionContainer);
        // The photo bytes are decoded once and then cleared on the item. A later rebuild of this
        // page, which happens on every notifyDataSetChanged, therefore shows the default drawable
        // instead.
        if (item.photoBytes != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.photoBytes, 0, item.photoBytes.length));
            item.photoBytes = null;
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_msg_face_match_defalut));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositionClick(position);
                }
            }
        });

        nameView.setText(AppConfig.format("%s:%s", context.getString(R.string.Configure_Live_CamearName), item.cameraName));

        // snapTime is cut at its last colon before conversion, so "12:30:45" becomes "12:30". A
        // value without a colon makes substring throw.
        timeView.setText(AppConfig.format("%s:%s", context.getString(R.string.FaceFeature_Snap_Time),
                Clock.toLocalTime(item.snapTime.substring(0, item.snapTime.lastIndexOf(":")))));

        if (!isOldVersion) {
            newLayout.setVisibility(View.VISIBLE);
            oldLayout.setVisibility(View.GONE);
            // showTypeDetail and showSimilarity only affect this newer-layout label.
            String faceLabel = FaceSearchView.LabelUtil.getFaceLabel(context, item.ptzType, showTypeDetail, showSimilarity);
            typeView.setText(AppConfig.format("%s:%s", context.getString(R.string.Configure_Alarm_Trigger_Ptz_Type), faceLabel));
            groupView.setText(AppConfig.format("%s:%s", context.getString(R.string.Face_Target),
                    FaceSearchView.LabelUtil.getTargetLabel(context, item.targetName)));
        } else {
            newLayout.setVisibility(View.GONE);
            oldLayout.setVisibility(View.VISIBLE);
            numberView.setText(AppConfig.format("%s:%s", context.getString(R.string.FaceFeature_FaceID), String.valueOf(item.faceId)));
            int grade = item.grade;
            levelView.setText(String.valueOf(item.grade));
            // A grade of 0 is replaced by gradeFallback when that is non-zero. For example, grade
            // 0 with fallback 85 shows 85, and grade 0 with fallback 0 shows 0.
            if (item.grade == 0 && item.gradeFallback != 0) {
                grade = item.gradeFallback;
            }
            levelView.setText(AppConfig.format("%s:%s", context.getString(R.string.FaceFeature_Face_Grade), String.valueOf(grade)));
            // similarity must parse as an integer. -1 shows "--"; any other value is shown as
            // given followed by a percent sign, so "87" shows as 87%.
            if (Integer.parseInt(item.similarity) == -1) {
                rateView.setText(AppConfig.format("%s:--", context.getString(R.string.FaceFeature_Simulator)));
            } else {
                rateView.setText(AppConfig.format("%s:%s%%", context.getString(R.string.FaceFeature_Simulator), item.similarity));
            }
        }
        return view;
    }

}
