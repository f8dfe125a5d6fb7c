/*
 * Backs a RecyclerView of face events, with rows bound by IntelligenceFaceViewHolder. addFace puts
 * each new face at the top and drops the last entry once ten are held. Before inserting, it copies
 * temperatureState from an earlier non-target entry with the same faceId. setFaces replaces the
 * whole list without that cap. The click listener is handed to each holder when it is created, so
 * setOnFaceClickListener should be called before rows are built.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class IntelligenceFaceAdapter extends RecyclerView.Adapter<IntelligenceFaceViewHolder> {

    /**
     * Enforced only by addFace; setFaces accepts a list of any length.
     */
    private final int maxFaceCount = 10;

    private List<FaceData.FaceInfo> faces;

    private OnFaceClickListener faceClickListener;

    public IntelligenceFaceAdapter(){
        faces = new ArrayList<>();
    }


    @Override
    public IntelligenceFaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intelligence_face_item_view, parent, false);
        // The listener is captured per holder here, so a listener set later reaches only holders
        // created after that.
        return new IntelligenceFaceViewHolder(view, faceClickListener);
    }

    @Override
    public void onBindViewHolder(IntelligenceFaceViewHolder holder, int position) {
        FaceData.FaceInfo info = getFaceAt(position);
        // A position outside the list leaves the holder showing whatever it was last bound to.
        if(info != null) {
            holder.bind(info, position);
        }
    }

    @Override
    public int getItemCount() {
        return faces.size();
    }


    public void setFaces(List<FaceData.FaceInfo> faces){
        // Copies the elements into the adapter's own list, so later additions or removals in the
        // caller's list do not change the rows.
        this.faces.clear();
        this.faces.addAll(faces);
        notifyDataSetChanged();
    }

    // 根据faceId，从列表中相同faceId的非目标人脸复用体温状态
    private void restoreTemperatureState(FaceData.FaceInfo newInfo){
        // && binds tighter than ||, so the lookup is skipped for a null info or for faceId 0 on a
        // non-target; a target with faceId 0 is still looked up.
        if(newInfo == null || newInfo.faceId == 0 && !newInfo.isTarget){
            return;
        }
        if(faces == null || faces.size() <= 0){
            return;
        }
        // The list is newest first, so the most recently added matching non-target entry supplies
        // the state; target entries are never a source.
        for (FaceData.FaceInfo info : faces){
            if (info == null || info.faceId != newInfo.faceId || info.isTarget){
                continue;
            }
            // 体温判断信息，直接复用之前的
            newInfo.temperatureState = info.temperatureState;
            Log.i("checkTemperatureState", "checkTemperatureState，find:" + info.temperatureState);
            break;
        }
    }

    public void addFace(FaceData.FaceInfo info, boolean notifyChange){
        Log.i("checkTemperatureState", "addIntelligenceTarget，faceId:" + info.faceId + ",bTarget:" + info.isTarget + ",temperatureState:" + info.temperatureState);

        // Runs before the insert below, so the new info is not yet in faces and cannot match
        // itself.
        restoreTemperatureState(info);

        if(info != null){
            // E.g. with ten entries the last (oldest) is removed and the new one goes to index 0,
            // leaving ten.
            if(faces.size() >= maxFaceCount) {
                faces.remove(faces.size() - 1);
            }
            faces.add(0, info);
            // With false, the caller must notify the adapter itself before the new row appears.
            if(notifyChange) {
                notifyDataSetChanged();
            }
        }
    }

    private FaceData.FaceInfo getFaceAt(int position){
        if(position >= 0 && position < faces.size()){
            return faces.get(position);
        }
        return null;
    }

    public void setOnFaceClickListener(OnFaceClickListener listener){
        this.faceClickListener = listener;
    }

    public interface OnFaceClickListener{
        void onFaceClick(FaceData.FaceInfo faceData, int position);
    }
}
