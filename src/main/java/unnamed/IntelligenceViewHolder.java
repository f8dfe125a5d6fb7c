/*
 * Binds one face-recognition record to a list row. The constructor looks up the row's child views
 * once through initView and keeps the click listener in a soft reference. bind then fills those
 * views from a FaceData.FaceInfo: it decodes the image bytes, hides rows whose data is absent, and
 * formats the name, device, group, time and temperature text. getGroupName turns stored group keys
 * into localized labels for bind. The click handler set in bind hands the bound record and its
 * position back through the soft listener reference.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.SoftReference;

import video.dvc.connect.R;

public class IntelligenceViewHolder extends RecyclerView.ViewHolder {

    public AppCompatImageView snapImageView;
    public AppCompatImageView targetImageView;
    public TextView nameTextView;
    public TextView deviceTextView;
    public TextView groupTextView;

    public TextView timeTextView;

    public ConstraintLayout tempLayout;

    public TextView tempTextView;

    // Held softly so the holder does not keep the listener alive
    public SoftReference<IntelligenceFaceAdapter.OnFaceClickListener> listenerRef;

    /**
     * initView runs inside the constructor, so every view field is filled before any bind call; if
     * the layout lacks one of the ids, that field stays null.
     */
    public IntelligenceViewHolder(View view, IntelligenceFaceAdapter.OnFaceClickListener onItemClickListener) {
        super(view);
        this.listenerRef = new SoftReference<>(onItemClickListener);
        initView(view);
    }

    /**
     * Static accessor that returns the holder's raw SoftReference; calling get() on it yields null
     * once the listener has been cleared.
     */
    public static SoftReference getListenerRef(IntelligenceViewHolder holder) {
        return holder.listenerRef;
    }

    /**
     * Returns "" when resources is null and the Stranger label for a null or empty key. Exactly
     * "whiteList", "blackList" or "strangerList" map to the Allow, Reject or Stranger label, and
     * any other key comes back as it is. Matching is case-sensitive, so "WhiteList" is returned
     * unchanged.
     */
    public static String getGroupName(Resources resources, String str) {
        if (resources == null) {
            return "";
        }
        if (TextUtils.isEmpty(str)) {
            return resources.getString(R.string.Live_FaceFeature_Stranger);
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if ("whiteList".compareTo(str) == 0) {
            return resources.getString(R.string.Live_FaceFeature_Allow);
        }
        if ("blackList".compareTo(str) == 0) {
            return resources.getString(R.string.Live_FaceFeature_Reject);
        }
        return "strangerList".compareTo(str) == 0 ? resources.getString(R.string.Live_FaceFeature_Stranger) : str;
    }

    public final void initView(View view) {
        this.snapImageView = (AppCompatImageView) view.findViewById(R.id.ivIntelligenceSnap);
        this.targetImageView = (AppCompatImageView) view.findViewById(R.id.ivIntelligenceTarget);
        this.nameTextView = (TextView) view.findViewById(R.id.tvIntelligenceInfoName);
        this.deviceTextView = (TextView) view.findViewById(R.id.tvIntelligenceInfoDevice);
        this.groupTextView = (TextView) view.findViewById(R.id.tvIntelligenceInfoGroup);
        this.timeTextView = (TextView) view.findViewById(R.id.tvIntelligenceInfoTime);
        this.tempLayout = (ConstraintLayout) view.findViewById(R.id.clIntelligenceTemp);
        this.tempTextView = (TextView) view.findViewById(R.id.tvIntelligenceTemp);
    }

    /**
     * Expects initView to have run; a null record leaves every view as it was. Each call replaces
     * the click listener, so a recycled holder reports the record and position from its latest
     * bind.
     */
    public void bind(final FaceData.FaceInfo faceRecord, final int i11) {
        if (faceRecord != null) {
            Resources resources = this.itemView.getContext().getResources();
            Bitmap bitmap;
            FaceData.ImageData imageData = faceRecord.snapImage;
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and in that
            // case the snapshot view is not touched.
            if (!(imageData == null || imageData.data == null)) {
                byte[] bArr = imageData.data;
                bitmap = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                if (bitmap != null) {
                    this.snapImageView.setImageBitmap(bitmap);
                }
            }
            FaceData.ImageData imageData2 = faceRecord.targetImage;
            // Without target bytes, the row shows the placeholder head only when isTarget is set
            // and hides the image otherwise (8 is View.GONE, 0 is View.VISIBLE). The group line is
            // shown only when target bytes exist, though its text is still set below.
            if (imageData2 == null || imageData2.data == null) {
                if (!faceRecord.isTarget) {
                    this.targetImageView.setVisibility(8);
                } else {
                    this.targetImageView.setImageDrawable(resources.getDrawable(R.drawable.smart_ai_head));
                    this.targetImageView.setVisibility(0);
                }
                this.groupTextView.setVisibility(8);
            } else {
                byte[] bArr2 = imageData2.data;
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr2, 0, bArr2.length);
                if (decodeByteArray != null) {
                    this.targetImageView.setImageBitmap(decodeByteArray);
                } else {
                    this.targetImageView.setImageDrawable(resources.getDrawable(R.drawable.smart_ai_head));
                }
                this.targetImageView.setVisibility(0);
                this.groupTextView.setVisibility(0);
            }
            if (TextUtils.isEmpty(faceRecord.name)) {
                this.nameTextView.setVisibility(8);
            } else {
                // The percent sign is appended outside the format string, so it needs no escaping;
                // for example, the name label, "x" and confidence 87 give "label:x (87%)".
                this.nameTextView.setText(String.format("%s:%s (%d", new Object[]{resources.getString(R.string.FaceFeature_Name), faceRecord.name, Integer.valueOf(faceRecord.confidence)}) + "%)");
                this.nameTextView.setVisibility(0);
            }
            this.deviceTextView.setText(String.format("%s:%s", new Object[]{resources.getString(R.string.Cammer), faceRecord.deviceName}));
            this.groupTextView.setText(String.format("%s:%s", new Object[]{resources.getString(R.string.Group), getGroupName(resources, faceRecord.groupName)}));
            // Integer division drops the last three digits, so a timestamp of 1999 reaches
            // Clock.toDate as 1.
            this.timeTextView.setText(Clock.formatDate(Clock.toDate(faceRecord.timestamp / 1000L)));
            // The zero check is an exact string match, so a temperature of "0" or "0.00" still
            // shows the temperature row.
            if (TextUtils.isEmpty(faceRecord.temperature) || faceRecord.temperature.equals("0.0")) {
                this.tempLayout.setVisibility(8);
            } else {
                this.tempLayout.setVisibility(0);
                this.tempTextView.setText(AppConfig.format("%s%s", faceRecord.temperature, FaceUtils.getTemperatureUnitText(faceRecord.temperatureUnit)));
                if (!TextUtils.isEmpty(faceRecord.temperatureState)) {
                    // Any nonzero state marks the text as selected; a state that is not numeric
                    // makes Integer.parseInt throw NumberFormatException.
                    this.tempTextView.setSelected(Integer.parseInt(faceRecord.temperatureState) != 0);
                }
            }
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the listener has been garbage collected, the click is ignored.
                    if (IntelligenceViewHolder.this.listenerRef != null && IntelligenceViewHolder.this.listenerRef.get() != null) {
                        ((IntelligenceFaceAdapter.OnFaceClickListener) IntelligenceViewHolder.this.listenerRef.get()).onFaceClick(faceRecord, i11);
                    }
                }
            });
        }
    }
}
