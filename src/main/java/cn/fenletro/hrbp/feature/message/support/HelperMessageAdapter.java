/*
 * Binds helper messages, using a simple layout for content_type 1 and an image card for every
 * other value. convert does not call MessageBaseAdapter.convert; it repeats the select box and row
 * click wiring itself. Cards also get a scale animation driven by the item's aniStatus, and the
 * animation listeners write the next state back into the item, so rebinding a recycled row resumes
 * from that state.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.HelperMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

import org.kymjs.kjframe.utils.StringUtils;

public class HelperMessageAdapter extends MessageBaseAdapter<HelperMessage.Message> {

	public HelperMessageAdapter (RecyclerView rv, Collection<HelperMessage.Message> dats) {
		super(rv, dats);
	}

	@Override
	public int getItemViewType(int position) {
		// content_type 1 picks the simple layout; every other value gets the full card. This must
		// agree with getLayoutId.
		return getItems().get(position).getContent_type() == 1 ? 1 : 0;
	}

	@Override
	public int getLayoutId(int viewType) {
		return viewType == 1 ? R.layout.item_helper_message_simple : R.layout.item_helper_message;
	}

	@Override
	public void convert(final LsBaseRecyclerAdapterHolder h, final HelperMessage.Message item, final int position, boolean flag) {
		final TextView tv_select = (TextView) h.getView(R.id.cb_select);

		// Simple rows only show or hide the select box, using INVISIBLE rather than GONE for
		// messageStatus 0, so the row keeps the box's space.
		if (item.getContent_type() == 1) {
			h.setText(R.id.tv_date, item.getTime());
			h.setText(R.id.tv_content, item.getContent());
			tv_select.setVisibility(item.getMessageStatus() == 0 ? View.INVISIBLE : View.VISIBLE);
		} else {
			// With no image URL the image view is hidden instead of loaded.
			if (StringUtils.isEmpty(item.getImage())) {
				h.getView(R.id.iv_image).setVisibility(View.GONE);
			} else {
				h.loadImage(R.id.iv_image, item.getImage());
			}
			h.setText(R.id.tv_date, item.getTime());
			h.setText(R.id.tv_title, item.getTitle());
			h.setText(R.id.tv_content, item.getContent());


			final CardView cv_message = (CardView) h.getView(R.id.cv_message);
			// aniStatus: 0 = normal, 1 = shrinking into edit mode, 2 = growing back, 3 = shrunk
			if (item.getAniStatus() == 0) {
				cv_message.clearAnimation();
				tv_select.setVisibility(View.GONE);
			} else if (item.getAniStatus() == 1) {

				// Shrinks the card to 80% around its centre over one second; fillAfter keeps it at
				// that size after the animation ends.
				ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
																 Animation.RELATIVE_TO_SELF, 0.5f,
																 Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Records the shrunk state, so a later bind takes the aniStatus 3 branch
						// and holds the card small without replaying the shrink.
						item.setAniStatus(3);
						tv_select.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				cv_message.setAnimation(animation);

			} else if (item.getAniStatus() == 2) {
				ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
																 Animation.RELATIVE_TO_SELF, 0.5f,
																 Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(1000);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						tv_select.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Back at full size, so the next bind clears the animation and keeps the
						// select box hidden.
						item.setAniStatus(0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				cv_message.setAnimation(animation);
			} else if (item.getAniStatus() == 3) {
				// Start and end scale are equal and no duration is set, so a rebound card appears
				// already at 80% with its select box showing.
				ScaleAnimation animation = new ScaleAnimation(0.8f, 0.8f, 0.8f, 0.8f,
																 Animation.RELATIVE_TO_SELF, 0.5f,
																 Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setFillAfter(true);
				cv_message.setAnimation(animation);
				tv_select.setVisibility(View.VISIBLE);
			}
		}

		// messageStatus 2 shows the box as ticked; 0 and 1 leave it unticked.
		tv_select.setSelected(item.getMessageStatus() == 2);

		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps 1 and 2, and turns 0 into 1. notifyItemChanged rebinds the row at the
				// position captured when it was bound, so setSelected reflects the new value.
				item.setMessageStatus(item.getMessageStatus() == 1 ? 2 : 1);
				notifyItemChanged(position);
			}
		});

		final View ll_bg = h.getView(R.id.ll_bg);
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In mode 0 a tap goes to the listener; in any other mode it acts as a tap on the
				// select box and toggles selection.
				if (mode == 0) {
					if (listener != null) {
						listener.onItemClick(item);
					}
				} else {
					tv_select.performClick();
				}
			}
		});

		ll_bg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onItemLongClick(item);
				}
				return false;
			}
		});
	}
}
