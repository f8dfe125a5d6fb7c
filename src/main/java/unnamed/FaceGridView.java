/*
 * Shows face images three to a row in a scrolling list, each with a check button, and tracks which
 * faces are selected through each FaceItem's checked flag. setFaces applies the list styling,
 * computes sizes and creates the FaceRowAdapter, so it must run before updateFaces or
 * getSelectedFaces. The adapter keeps its own copy of the list and binds three slots per row. It
 * reports every selection change, with the full list, to the optional OnFaceImageClickListener.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class FaceGridView extends ScrollableListView {
    private FaceRowAdapter adapter;
    private Context context;

    public FaceGridView(Context context, ListViewBase.ListConfig listConfig) {
        super(context, listConfig);
        this.context = context;
    }

    private int screenWidth;
    private int screenHeight;
    private int margin;
    private int itemWidth;
    private int itemHeight;
    private int itemGap;
    private int innerPadding;

    /**
     * Sizes scale from a 640-wide design. If margin came to 20 on a 1280-pixel screen, itemWidth =
     * (1280 - 80) / 3 = 400 (four margins around three columns) and itemHeight = 400 * 7 / 5 =
     * 560. innerPadding halves itemMargin before scaling, so an odd itemMargin drops its
     * remainder.
     */
    private void initSize() {
        screenWidth = AppConfig.screenWidth;
        screenHeight = AppConfig.screenHeight;
        margin = Dimens.itemMargin * AppConfig.screenWidth / 640;
        itemWidth = (screenWidth - margin * 4) / 3;
        itemHeight = itemWidth * 7 / 5;
        itemGap = Dimens.iconSize * AppConfig.screenWidth / 640;
        innerPadding = Dimens.itemMargin / 2 * AppConfig.screenWidth / 640;
    }

    @SuppressLint("ResourceAsColor") public void setFaces(ArrayList<FaceData.FaceItem> faces) {
        setBackgroundColor(getContext().getResources().getColor(R.color.common_background));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setCacheColorHint(android.R.color.transparent);
        setFadingEdgeLength(0);
        setDivider(null);
        setSelector(android.R.color.transparent);
        initSize();
        adapter = new FaceRowAdapter(faces);
        setAdapter(adapter);
    }

    public void updateFaces(ArrayList<FaceData.FaceItem> faces) {
        adapter.replaceFaces(faces);
    }

    /**
     * Returns a new list of the checked faces in display order, or an empty list if none are
     * checked.
     */
    public ArrayList<FaceData.FaceItem> getSelectedFaces() {
        ArrayList<FaceData.FaceItem> faces = adapter.faces;
        ArrayList<FaceData.FaceItem> ret = new ArrayList<FaceData.FaceItem>();
        for (int i = 0; i < faces.size(); ++i) {
            if (faces.get(i).checked) {
                ret.add(faces.get(i));
            }
        }
        return ret;
    }

    interface OnFaceImageClickListener {
        void onFacesChanged(ArrayList<FaceData.FaceItem> faces);
    }

    private OnFaceImageClickListener faceImageListener;

    public void setOnFaceImageClickListenre(OnFaceImageClickListener listener) {
        faceImageListener = listener;
    }

    /**
     * Rows map to faces in threes: row r shows faces 3r, 3r + 1 and 3r + 2.
     */
    class FaceRowAdapter extends BaseAdapter {
        ArrayList<FaceData.FaceItem> faces = new ArrayList<FaceData.FaceItem>();

        public FaceRowAdapter(ArrayList<FaceData.FaceItem> faces) {
            // The list is copied, so later changes to the caller's list don't alter the rows,
            // though the FaceItem objects themselves are shared.
            this.faces.addAll(faces);
        }

        @Override public int getCount() {
            int count = faces.size();
            // Rounds up so a partial last row is kept: 7 faces give 3 rows, 6 give 2, and 0 give
            // 0.
            return (count % 3 == 0) ? (count / 3) : (count / 3 + 1);
        }

        // 到时候注意判断FaceItem是否为空
        @Override public Object getItem(int arg0) {
            return new FaceData.FaceItem[] { faces.get(arg0 * 3), faces.get(arg0 * 3 + 1), faces.get(arg0 * 3 + 2) };
        }

        @Override public long getItemId(int arg0) {
            return arg0;
        }

        class RowViewHolder {
            ImageView image1;
            ActionButton check1;
            ImageView image2;
            ActionButton check2;
            ImageView image3;
            ActionButton check3;
        }

        @Override public View getView(int arg0, View arg1, ViewGroup arg2) {
            RowViewHolder h = null;
            View root = null;
            if (arg1 == null) {
                h = new RowViewHolder();
                BaseLayout layout = new BaseLayout(context);
                root = layout;
                // Row height is one image plus a margin above and below.
                root.setLayoutParams(new AbsListView.LayoutParams(AppConfig.screenWidth, itemHeight + margin * 2));
                layout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
                h.image1 = layout.addImageView(context, layout, R.drawable.playback_error, itemWidth, itemHeight, margin, margin, 1);
                // The check button is a square of side itemGap + 2 * innerPadding, and its offsets
                // end it at the image's right and bottom edges (margin + itemWidth and margin +
                // itemHeight), placing it in the image's lower right corner.
                h.check1 = layout.addActionButton(context, layout, R.drawable.checked_off, R.drawable.checked_on, -1, true, null, itemGap + innerPadding * 2,
                        itemGap, itemGap + innerPadding * 2, itemGap,
                        itemWidth - (itemGap + innerPadding * 2) + margin, itemHeight - (itemGap + innerPadding * 2) + margin);
                // Each next image starts one itemWidth plus one margin further right.
                h.image2 = layout.addImageView(context, layout, R.drawable.playback_error, itemWidth, itemHeight, itemWidth + margin * 2, margin, 1);
                h.check2 = layout.addActionButton(context, layout, R.drawable.checked_off, R.drawable.checked_on, -1, true, null, itemGap + innerPadding * 2,
                        itemGap, itemGap + innerPadding * 2, itemGap,
                        itemWidth + itemWidth + margin * 2 - (itemGap + innerPadding * 2), itemHeight - (itemGap + innerPadding * 2) + margin);
                h.image3 = layout.addImageView(context, layout, R.drawable.playback_error, itemWidth, itemHeight, itemWidth * 2 + margin * 3, margin, 1);
                h.check3 = layout.addActionButton(context, layout, R.drawable.checked_off, R.drawable.checked_on, -1, true, null, itemGap + innerPadding * 2,
                        itemGap, itemGap + innerPadding * 2, itemGap,
                        itemWidth + itemWidth * 2 + margin * 3 - (itemGap + innerPadding * 2), itemHeight - (itemGap + innerPadding * 2) + margin);
                root.setTag(h);
            } else {
                root = arg1;
                h = (RowViewHolder) root.getTag();
            }
            // Slots past the end of the list are hidden by bindItem, so the last row may show only
            // one or two faces.
            final int index = arg0 * 3;
            bindItem(index, h.image1, h.check1);
            bindItem(index + 1, h.image2, h.check2);
            bindItem(index + 2, h.image3, h.check3);
            return root;
        }

        private void bindItem(final int index, ImageView image, ActionButton check) {
            if (faces.size() > index) {
                image.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);
                byte[] bitmap = faces.get(index).image;
                // The bitmap is decoded from the stored bytes on every bind; no decoded image is
                // kept.
                final Bitmap bmp = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
                // Listeners are recreated on each bind with the current index, so recycled rows
                // act on the face they now show.
                image.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View arg0) {
                        faces.get(index).checked = !faces.get(index).checked;
                        // Tapping the image toggles the flag and rebinds, so the check button
                        // shows the new state.
                        notifyDataSetChanged();
                        if (faceImageListener != null) {
                            faceImageListener.onFacesChanged(faces);
                        }
                    }
                });
                image.setImageBitmap(bmp);
                check.setClickState(faces.get(index).checked);
                check.setCustomClickListener(new ButtonClickListener() {
                    @Override public void onSelectionChanged(View button, boolean value) {
                        // The button already shows its new state, so only the flag and the
                        // listener are updated here, without a rebind.
                        faces.get(index).checked = value;
                        if (faceImageListener != null) {
                            faceImageListener.onFacesChanged(faces);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps an empty slot's space, so the remaining faces
                // stay in their columns.
                image.setImageBitmap(null);
                image.setVisibility(View.INVISIBLE);
                check.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Replaces the contents in place and rebinds; the adapter instance stays the same.
         */
        public void replaceFaces(ArrayList<FaceData.FaceItem> faces) {
            this.faces.clear();
            this.faces.addAll(faces);
            notifyDataSetChanged();
        }
    }
}
