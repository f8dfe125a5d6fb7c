/*
 * Builds one detail page for a camera-side face search result. The page shows the photo, camera
 * name, snap time, face id, similarity and, when present, body temperature. Photo bytes are
 * decoded once and then dropped from the item, and tapping the photo passes the page position to
 * the inherited listener if one is set. Whether the similarity shows follows the item's own
 * similarityVisible flag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class IpcSearchDetailFactory extends FaceDetailPagerAdapter {

    public IpcSearchDetailFactory(boolean support90, boolean personGroup, boolean similarityVisible) {
        super(support90, personGroup, similarityVisible);
    }

    @Override
    View createView(ViewGroup parent, final int position, XmlUtils.FaceMessage.FaceInfo item) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.face_ipc_search_detail_item_view, parent, false);
        ImageView ivFaceDetailItemImg = (ImageView) view.findViewById(R.id.ivFaceDetailItemImg);
        TextView tvFaceDetailItemCamera = (TextView) view.findViewById(R.id.tvFaceDetailItemCamera);
        TextView tvFaceDetailItemTime = (TextView) view.findViewById(R.id.tvFaceDetailItemTime);
        TextView tvFaceDetailItemID = (TextView) view.findViewById(R.id.tvFaceDetailItemID);
        TextView tvFaceDetailItemSimilar = (TextView) view.findViewById(R.id.tvFaceDetailItemSimilar);
        TextView tvFaceDetailItemTemperature = (TextView) view.findViewById(R.id.tvFaceDetailItemTemperature);

        if(item.photoBytes != null){
            Bitmap photo = BitmapFactory.decodeByteArray(item.photoBytes, 0, item.photoBytes.length);
            ivFaceDetailItemImg.setImageBitmap(photo);
            // Releasing the bytes means a page rebuilt for this item falls back to the placeholder
            // image.
            item.photoBytes = null;
        }else {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_msg_face_match_defalut);
            ivFaceDetailItemImg.setImageBitmap(defaultBitmap);
        }

        ivFaceDetailItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Reports the page position captured when the view was built, not the item.
                    listener.onPositionClick(position);
                }
            }
        });

        tvFaceDetailItemCamera.setText(AppConfig.format("%s:%s", context.getString(R.string.Configure_Live_CamearName),
                item.cameraName));
        tvFaceDetailItemTime.setText(AppConfig.format(
                "%s:%s", context.getString(R.string.FaceFeature_Snap_Time),
                Clock.toLocalTime(item.snapTime.substring(0, item.snapTime.lastIndexOf(":")))));
        tvFaceDetailItemID.setText(AppConfig.format("%s:%s", context.getString(R.string.FaceFeature_FaceID), String.valueOf(item.faceId)));
        // A similarity of -1 prints label:--; other values print with a percent sign, e.g.
        // label:92%.
        if (Integer.parseInt(item.similarity) == -1) { //无相似度
            tvFaceDetailItemSimilar.setText(AppConfig.format(
                    "%s:--", context.getString(R.string.FaceFeature_Simulator)));
        } else {
            tvFaceDetailItemSimilar.setText(AppConfig.format(
                    "%s:%s%%", context.getString(R.string.FaceFeature_Simulator), item.similarity));
        }
        // Hidden for a missing, empty or exactly "0.0" temperature; "36.5" shows as label:36.5
        // followed by the unit text.
        if (!TextUtils.isEmpty(item.temperature) && !item.temperature.equals("0.0")) {
            tvFaceDetailItemTemperature.setVisibility(View.VISIBLE);
            tvFaceDetailItemTemperature.setText(AppConfig.format(
                    "%s:%s%s", context.getString(R.string.Body_Temperature), item.temperature, item.temperatureUnit));
        } else {
            tvFaceDetailItemTemperature.setVisibility(View.GONE);
        }
        // Applied after the text is set, so a hidden similarity view still carries its formatted
        // text.
        tvFaceDetailItemSimilar.setVisibility(item.similarityVisible ? View.VISIBLE : View.GONE);
        return view;
    }
}
