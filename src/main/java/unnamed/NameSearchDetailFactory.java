/*
 * Builds one detail page for a name-search result, showing the searched person's name and group
 * along with the item's photo, camera, snap time and similarity. The name and group do not belong
 * to each item: onStatusUpdate stores them on the factory, and every page built afterwards uses
 * them. Photo bytes are decoded once and then dropped. Tapping the photo passes the page position
 * to the inherited listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class NameSearchDetailFactory extends FaceDetailPagerAdapter {

    /**
     * Set only by onStatusUpdate; pages built before the first call pass null to the formatter for
     * the name and group.
     */
    private String name;
    private String groupName;

    public NameSearchDetailFactory(boolean support90, boolean personGroup, boolean similarityVisible) {
        super(support90, personGroup, similarityVisible);
    }

    @Override
    View createView(ViewGroup parent, final int position, XmlUtils.FaceMessage.FaceInfo item) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.face_name_search_detail_item_view, parent, false);
        ImageView ivFaceDetailItemImg = (ImageView) view.findViewById(R.id.ivFaceDetailItemImg);
        TextView tvFaceDetailItemName = (TextView) view.findViewById(R.id.tvFaceDetailItemName);
        TextView tvFaceDetailItemGroup = (TextView) view.findViewById(R.id.tvFaceDetailItemGroup);
        TextView tvFaceDetailItemCamera = (TextView) view.findViewById(R.id.tvFaceDetailItemCamera);
        TextView tvFaceDetailItemSimilar = (TextView) view.findViewById(R.id.tvFaceDetailItemSimilar);
        TextView tvFaceDetailItemTime = (TextView) view.findViewById(R.id.tvFaceDetailItemTime);

        if(item.photoBytes != null){
            Bitmap photo = BitmapFactory.decodeByteArray(item.photoBytes, 0, item.photoBytes.length);
            ivFaceDetailItemImg.setImageBitmap(photo);
            // After this the item carries no bytes, so rebuilding its page shows the placeholder.
            item.photoBytes = null;
        }else {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.push_msg_face_match_defalut);
            ivFaceDetailItemImg.setImageBitmap(defaultBitmap);
        }

        ivFaceDetailItemImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onPositionClick(position);
                }
            }
        });
        // Reads the factory fields at build time, so pages already built keep the old name and
        // group after onStatusUpdate.
        tvFaceDetailItemName.setText(AppConfig.format("%s:%s", context.getString(R.string.FaceFeature_Name),
                name));
        tvFaceDetailItemGroup.setText(AppConfig.format("%s:%s", context.getString(R.string.Favorite_Group_Format),
                groupName));
        tvFaceDetailItemCamera.setText(AppConfig.format("%s:%s", context.getString(R.string.Configure_Live_CamearName),
                item.cameraName));
        tvFaceDetailItemTime.setText(AppConfig.format(
                "%s:%s", context.getString(R.string.FaceFeature_Snap_Time),
                Clock.toLocalTime(item.snapTime.substring(0, item.snapTime.lastIndexOf(":")))));
        // -1 means no similarity and shows --; a value such as 75 shows as label:75%.
        if (Integer.parseInt(item.similarity) == -1) { //无相似度
            tvFaceDetailItemSimilar.setText(AppConfig.format(
                    "%s:--", context.getString(R.string.FaceFeature_Simulator)));
        } else {
            tvFaceDetailItemSimilar.setText(AppConfig.format(
                    "%s:%s%%", context.getString(R.string.FaceFeature_Simulator), item.similarity));
        }
        return view;
    }

    @Override
    public void onStatusUpdate(String name, String groupName) {
        this.name = name;
        this.groupName = groupName;
    }
}
