/*
 * Pages through a list of ImageEntry files in a ViewPager, one ZoomImageView per page.
 * instantiateItem picks how to load each page: every path is decoded as a bitmap in thumbnail
 * mode, and otherwise the choice depends on the file extension. A file that cannot be decoded
 * shows an error drawable instead. Taps, double taps and long presses are passed to an
 * ImageActionListener together with that page's entry. setPrimaryItem records the page in front so
 * getPrimaryView can return it, and destroyItem releases each view before removing it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.beldevo.network.ZoomImageView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * The constructor replaces this with the caller's list when it is non-null, so removeImage and
     * addImage also change that list.
     */
    ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
    private boolean thumbnailMode;
    private Context context;
    private ImageActionListener listener;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private ZoomImageView     currentView;

    public ImagePagerAdapter(Context context, boolean thumbnailMode, ImageActionListener listener, ArrayList<ImageEntry> images) {
        this.context = context;
        this.thumbnailMode = thumbnailMode;
        this.listener = listener;
        if (images != null) this.images = images;
    }

    public boolean isEmpty() {
        return ListUtils.isEmpty(images);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    public ImageEntry getImage(int index) {
        if (index > -1 && index < getCount()) {
            return images.get(index);
        }
        return null;
    }

    public void removeImage(int index) {
        if (index > -1 && index < getCount()) {
            images.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * The new entry always goes to the front of the list; index only gates the call, and a
     * negative value does nothing.
     */
    public void addImage(int index, ImageEntry newImage) {
        if (index > -1) {
            images.add(0, newImage);
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ZoomImageView imageView = (ZoomImageView) object;
        // The view is released before it is detached, so a page the pager drops gives up its
        // image.
        imageView.release();
        container.removeView(imageView);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ZoomImageView image;
        final ImageEntry entry = images.get(position);

        String path = entry.path;

        Bitmap bitmap = null;
        // In thumbnail mode every path is decoded as a bitmap, with no extension check.
        if (thumbnailMode) {
            bitmap = BitmapUtils.decodeBitmap(path, false);
            image  = new ZoomImageView(context, position, true);
        } else {

            // Extensions are matched anywhere in the path, not only at the end; only video paths
            // build the view with false as its third argument.
            if (path.indexOf(".avi") != -1 || path.indexOf(".mp4") != -1) {
                bitmap = BitmapUtils.getVideoThumbnail(path);
                image  = new ZoomImageView(context, position, false);
            } else if (path.indexOf(".bmp") != -1 || path.indexOf(".png") != -1 || path.indexOf(".jpg") != -1) {
                bitmap = BitmapUtils.decodeBitmap(path, false);
                image  = new ZoomImageView(context, position, true);
            } else {
                // Any other extension gets no bitmap, so the error image is shown below.
                image  = new ZoomImageView(context, position, true);
            }

        }

        // A null bitmap, whether from a failed decode or an unknown extension, shows the error
        // drawable, and the view is marked as holding a resource image.
        if (bitmap == null) {
            image.setImageBitmap(((BitmapDrawable) context.getResources().getDrawable(R.drawable.playback_error)).getBitmap());
            image.setIsResDrawable(true);
        } else {
            image.setImageBitmap(bitmap);
        }

        image.setCustomOnClickListener(new ZoomImageView.OnCustomClickListener() {
            @Override
            public void onClick() {
                // The entry is captured when the page is created, so the listener gets this page's
                // entry even if the list changes later.
                if (listener != null) listener.onImageClick(entry);
            }

            @Override
            public void onDoubleClick() {
                if (listener != null) listener.onImageDoubleClick(entry);
            }

            @Override
            public void onLongClick() {
                if (listener != null) listener.onImageLongClick(entry);
            }
        });
        // The page fills the container at offset 0,0, and that same view is returned as the page
        // key checked by isViewFromObject.
        container.addView(image, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0));
        return image;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (ZoomImageView) object;
    }

    public ZoomImageView getPrimaryView() {
        return currentView;
    }

    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ImageActionListener {
        public void onImageClick(ImageEntry entry);
        public void onImageLongClick(ImageEntry entry);
        public void onImageDoubleClick(ImageEntry entry);
    }
}
