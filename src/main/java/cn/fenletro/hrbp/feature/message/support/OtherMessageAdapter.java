/*
 * Binds birthday and work-anniversary greetings into item_other_message cards. convert does not
 * call MessageBaseAdapter.convert. It picks the card backgrounds and icon from content_type, fills
 * the text, and repeats the base's select box and row click wiring. Each item's aniStatus drives a
 * scale animation of v_animation, and the listeners write the next state back into the item so a
 * rebound row resumes from it.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.OtherMessage;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;

import java.util.Collection;

public class OtherMessageAdapter extends MessageBaseAdapter<OtherMessage.Message> {
	private Activity activity;

	public OtherMessageAdapter (Activity activity, RecyclerView rv, Collection<OtherMessage.Message> dats) {
		super(rv, dats);
		this.activity = activity;
	}

	private static final double CARD_RATIO_LARGE = 2.75;
	private static final double CARD_RATIO_SMALL = 1.87;

	@Override
	public int getLayoutId(int viewType) {
		return R.layout.item_other_message;
	}

	@Override
	public void convert(final LsBaseRecyclerAdapterHolder h, final OtherMessage.Message item, final int position, boolean flag) {
		final View v_top = h.getView(R.id.v_top);
		final ImageView iv_birthday = (ImageView) h.getView(R.id.iv_birthday);
		final ImageView iv_year = (ImageView) h.getView(R.id.iv_year);
		final ViewGroup v_bottom = (ViewGroup) h.getView(R.id.v_bottom);
		// Here content_type is a string. "birth" and "join" each set both backgrounds and show one
		// of the two icons; any other value leaves these views unchanged.
		if ("birth".equals(item.getContent_type())) {
			v_top.setBackgroundResource(R.drawable.bg_birthday_message_top);
			iv_birthday.setVisibility(View.VISIBLE);
			iv_year.setVisibility(View.GONE);
			v_bottom.setBackgroundResource(R.drawable.bg_birthday_message_bottom);
		} else if ("join".equals(item.getContent_type())) {
			v_top.setBackgroundResource(R.drawable.bg_year_message_top);
			iv_birthday.setVisibility(View.GONE);
			iv_year.setVisibility(View.VISIBLE);
			v_bottom.setBackgroundResource(R.drawable.bg_year_message_bottom);
		}
		// created_at fills both the date and the time fields.
		h.setText(R.id.tv_date, item.getCreated_at());
		h.setText(R.id.tv_content, item.getContent());
		h.setText(R.id.tv_signature, item.getSignature());
		h.setText(R.id.tv_time, item.getCreated_at());

		final TextView tv_select = (TextView) h.getView(R.id.cb_select);
		final View v_animation = h.getView(R.id.v_animation);
		// aniStatus: 0 = normal, 1 = shrinking into edit mode, 2 = growing back, 3 = shrunk
		if (item.getAniStatus() == 0) {
			v_animation.clearAnimation();
			tv_select.setVisibility(View.GONE);
		} else if (item.getAniStatus() == 1) {

			// Shrinks to 80% around the centre over one second; fillAfter keeps the view small
			// after the animation ends.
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
					// Moves to the resting shrunk state, which later binds reproduce without
					// replaying the shrink.
					item.setAniStatus(3);
					tv_select.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			v_animation.setAnimation(animation);

		} else if (item.getAniStatus() == 2) {
			// Grows back from 80% to full size; the select box is hidden as soon as this starts.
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
					// Returns to normal, so the next bind clears the animation and hides the
					// select box.
					item.setAniStatus(0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			v_animation.setAnimation(animation);
		} else if (item.getAniStatus() == 3) {
			// Zero-duration animation with equal start and end scale, so a rebound view appears
			// already at 80% with its select box showing.
			ScaleAnimation animation = new ScaleAnimation(0.8f, 0.8f, 0.8f, 0.8f,
																 Animation.RELATIVE_TO_SELF, 0.5f,
																 Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setFillAfter(true);
			v_animation.setAnimation(animation);
			tv_select.setVisibility(View.VISIBLE);
		}


		tv_select.setSelected(item.getMessageStatus() == 2);
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps 1 and 2, and turns 0 into 1. notifyItemChanged redraws the selected state
				// for the position captured at bind time.
				item.setMessageStatus(item.getMessageStatus() == 1 ? 2 : 1);
				notifyItemChanged(position);
			}
		});

		final View ll_bg = h.getView(R.id.ll_bg);
		ll_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 sends the tap to the listener; other modes treat it as a tap on the
				// select box.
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
