/*
 * Binds a record item's background, icon and selected-overlay images and swaps between icon and
 * overlay as the item is activated. Clicks on the background go to the ViewClickHelper handler.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import video.dvc.connect.R;

public class RecordItemHolder extends ViewClickHelper{

	private ImageView backgroundView;
	private ImageView selectedView;

	/**
	 * setActive uses the views bound by bindViews, so it needs a non-null contentView here.
	 */
	public RecordItemHolder(View contentView) {
		super(contentView);
		if (contentView!=null) {
			bindViews(contentView);
		}
	}

	private void bindViews(View contentView) {
		backgroundView=(ImageView) contentView.findViewById(R.id.iv_record_bg);
		imageView=(ImageView) contentView.findViewById(R.id.iv_record_src);
		selectedView=(ImageView) contentView.findViewById(R.id.iv_record_selected_src);
		// The overlay starts hidden, matching the inactive look.
		selectedView.setVisibility(View.INVISIBLE);
		backgroundView.setOnClickListener(this);
	}

	@Override
	public void setActive(boolean activated) {
		super.setActive(activated);
		if (activated) {
			imageView.setVisibility(View.INVISIBLE);
			selectedView.setVisibility(View.VISIBLE);
		}else {
			// Deactivation resets the icon to the recordwhite drawable, replacing any image set
			// while active.
			imageView.setImageResource(R.drawable.recordwhite);
			imageView.setVisibility(View.VISIBLE);
			selectedView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
