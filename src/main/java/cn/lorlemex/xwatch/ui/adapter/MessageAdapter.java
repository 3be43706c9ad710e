/*
 * Shows the chat between the watch and the app, choosing one of four layouts from two things:
 * whether the template id is "9" (voice) and whether the sender is "D". Text and location rows
 * show the message content, with the address appended in a highlight colour. Voice rows show the
 * duration, with a bubble width that grows with it, and a tap plays the audio through the shared
 * Player. The fields mDrawable and mMessage follow the bubble that is playing, so binding can
 * restart its animation and playSpeech can stop it when playback ends. Each row also gets an
 * avatar and a time header.
 */
package cn.lorlemex.xwatch.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.helper.DeviceManager;
import cn.lorlemex.xwatch.helper.ThemeHelper;
import cn.lorlemex.xwatch.model.Message;
import cn.lorlemex.xwatch.ui.activity.WatchLocationActivity;
import cn.lorlemex.xwatch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.xwatch.ui.base.BaseViewHolder;
import cn.lorlemex.xwatch.util.DensityUtil;
import cn.lorlemex.xwatch.util.Player;
import cn.lorlemex.xwatch.util.ResUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseRecyclerAdapter<Message> implements Player.OnSpeechPlayListener {
	/**
	 * The pattern comes from a string resource and is read once, when the adapter is built.
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat(ResUtil.getString(R.string.date_format));
	/**
	 * With this set to 0, a row hides its time only when its timestamp is earlier than the one
	 * before it.
	 */
	private static final int SPACE_TIME = 0;
	private Activity mActivity;
	/**
	 * The animation of the voice bubble most recently started or rebound, stopped before another
	 * one starts.
	 */
	private AnimationDrawable mDrawable;
	private Player mPlayer;
	/**
	 * The message whose audio was last started; it is compared by identity when rows are bound.
	 */
	private Message mMessage;

	public MessageAdapter(List mDataList, Activity activity, Player mPlayer) {
		super(mDataList);
		this.mActivity = activity;
		this.mPlayer = mPlayer;
	}

	@Override
	protected int getItemViewLayoutId(int viewType) {
		// Type 0 is a text row from "D", 1 a text row from anyone else, 2 a voice row from "D" and
		// 3 a voice row from anyone else; any other type gets the type 0 layout.
		int layoutId = R.layout.item_message_watch;
		switch (viewType) {
		case 0:
			layoutId = R.layout.item_message_watch;
			break;
		case 1:
			layoutId = R.layout.item_message_shelf;
			break;
		case 2:
			layoutId = R.layout.item_message_watch_voice;
			break;
		case 3:
			layoutId = R.layout.item_message_shelf_voice;
			break;
		default:
			break;
		}
		return layoutId;
	}

	@Override
	public int getItemViewType(int position) {
		// If a template id or sender is null, the exception is swallowed and the row falls back to
		// type 1.
		int type = 1;
		try {
			if (mItemDataList.get(position).getTemplateId().equals("9"))
				type = mItemDataList.get(position).getSendFrom().equals("D") ? 2 : 3;
			else
				type = mItemDataList.get(position).getSendFrom().equals("D") ? 0 : 1;
		} catch (Exception e) {
		}
		return type;
	}

	@Override
	public void showData(final BaseViewHolder viewHolder, final int position) {
		final MessageHolder holder = (MessageHolder) viewHolder;
		final Message message = mItemDataList.get(position);
		switch (message.getTemplateId()) {
		case "1":
		case "2":
		case "3":
			holder.mTvContent.setText(message.getContent());
			break;
		case "9": // 语音
			String target = message.getSendFrom();
			// Holders are recycled, so an animation left running from an earlier message is
			// stopped and reset to its final frame.
			if (holder.mVoiceIv.getBackground() instanceof AnimationDrawable) {
				((AnimationDrawable) holder.mVoiceIv.getBackground()).stop();
				if (target.equals("A"))
					holder.mVoiceIv.setImageResource(R.drawable.chatto_voice_playing_f3);
				else
					holder.mVoiceIv.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
			// Only the bubble of the message that is playing resumes its animation, and mDrawable
			// is moved to this holder's background.
			if (mMessage == message) {
				if (mPlayer.isPlaying()) {
					if (target.equals("A"))
						holder.mVoiceIv.setImageResource(R.drawable.chat_speech_play_right);
					else
						holder.mVoiceIv.setImageResource(R.drawable.chat_speech_play_left);
					mDrawable = (AnimationDrawable) holder.mVoiceIv.getBackground();
					mDrawable.start();
				}
			}
			int time = message.getDuration();
			// A zero duration is shown as 1'' and gets the smallest width.
			if (time == 0) {
				time = 1;
			}
			holder.mTvTimeContent.setText(time + "''");

			// 按语音秒数设置气泡宽度(dp)，11秒以上统一为190dp
			int w = 190;
			time = time == 0 ? 1 : time;
			// For example, 6 s gives 110 dp and 11 s gives 160 dp. Twelve seconds or more, and
			// negative values, keep the default of 190 dp.
			switch (time) {
			case 0:
			case 1:
				w = 70;
				break;
			case 2:
				w = 75;
				break;
			case 3:
				w = 80;
				break;
			case 4:
				w = 90;
				break;
			case 5:
				w = 100;
				break;
			case 6:
				w = 110;
				break;
			case 7:
				w = 120;
				break;
			case 8:
				w = 130;
				break;
			case 9:
				w = 140;
				break;
			case 10:
				w = 150;
				break;
			case 11:
				w = 160;
				break;
			default:
				break;
			}
			ViewGroup.LayoutParams LParams = holder.mLlVoice.getLayoutParams();
			// The width table is in dp and is converted to pixels before it is applied.
			LParams.width = DensityUtil.dip2px(w);
			holder.mLlVoice.setLayoutParams(LParams);
			break;
		case "5":
		case "6":
		case "7":
		case "8":
		case "4":
			if (!TextUtils.isEmpty(message.getContent())) {
				// The address colour starts where the content ends: content "At " with address
				// "Park" gives "At Park", coloured from 3 to 7.
				int startIndex = message.getContent().length();
				String showText = message.getContent();
				if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAddr())) {
					showText += message.getExtInfo().getAddr();
					SpannableStringBuilder style = new SpannableStringBuilder(showText);
					int color_spannable = ResUtil.getColor(R.color.color_F55066);
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color_spannable);
					style.setSpan(foregroundColorSpan, startIndex, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//只为地址部分着色
					holder.mTvContent.setText(style);
				} else {
					holder.mTvContent.setText(showText);
				}
			} else {
				holder.mTvContent.setText("");
			}
			break;
		default:
			// Same display as templates 4 to 8. When the content is empty the row shows nothing,
			// even if there is an address.
			if (!TextUtils.isEmpty(message.getContent())) {
				int startIndex = message.getContent().length();
				String showText = message.getContent();
				if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAddr())) {
					showText += message.getExtInfo().getAddr();
					SpannableStringBuilder style = new SpannableStringBuilder(showText);
					int color_spannable = ResUtil.getColor(R.color.color_F55066);
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color_spannable);
					style.setSpan(foregroundColorSpan, startIndex, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//只为地址部分着色
					holder.mTvContent.setText(style);
				} else {
					holder.mTvContent.setText(showText);
				}
			} else {
				holder.mTvContent.setText("");
			}
			break;
		}
		if (DeviceManager.curDevice != null) {
			// Types 1 and 3 (sender other than "D") use the device's headImageUrl; types 0 and 2
			// use deviceHeadImageUrl, or the themed default portrait.
			if (getItemViewType(position) != 0 && getItemViewType(position) != 2) {
				if (!TextUtils.isEmpty(DeviceManager.curDevice.headImageUrl))
					holder.mSdWatchAvatar.setImageURI(Uri.parse(DeviceManager.curDevice.headImageUrl));
				else
					holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(R.drawable.transparent));
			} else {
				if (!TextUtils.isEmpty(DeviceManager.curDevice.deviceHeadImageUrl))
					holder.mSdWatchAvatar.setImageURI(Uri.parse(DeviceManager.curDevice.deviceHeadImageUrl));
				else
					holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
			}
		} else {
			holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(R.color.white));
		}
		if (position == 0) {
			if (!TextUtils.isEmpty(message.getTime())) {
				try {
					holder.mTvTime.setVisibility(View.VISIBLE);
					long timeLong = Long.valueOf(message.getTime());
					// The stored time is in seconds, so it is multiplied by 1000 to get the
					// milliseconds the format expects.
					holder.mTvTime.setText(mDateFormat.format(timeLong * 1000));
				} catch (Exception e) {
					holder.mTvTime.setVisibility(View.GONE);
				}
			} else {
				holder.mTvTime.setVisibility(View.GONE);
			}
		} else {
			if (!TextUtils.isEmpty(message.getTime())) {
				try {
					holder.mTvTime.setVisibility(View.VISIBLE);
					long timeLong = Long.valueOf(message.getTime());
					holder.mTvTime.setText(mDateFormat.format(timeLong * 1000));
					Message preMessage = mItemDataList.get(position - 1);
					if (!TextUtils.isEmpty(preMessage.getTime())) {
						long preTimeLong = Long.valueOf(preMessage.getTime());
						// When the header is hidden, this message takes the previous message's
						// time, so a later comparison against this row uses that value.
						if (timeLong - preTimeLong < SPACE_TIME) {
							message.setTime(preMessage.getTime());
							holder.mTvTime.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					// Reached when the previous time cannot be parsed; the row falls back to its
					// own time, or hides the header if that cannot be parsed either.
					holder.mTvTime.setVisibility(View.VISIBLE);
					try {
						long timeLong = Long.valueOf(message.getTime());
						holder.mTvTime.setText(mDateFormat.format(timeLong * 1000));
					} catch (Exception e1) {
						holder.mTvTime.setVisibility(View.GONE);
					}
				}
			} else {
				holder.mTvTime.setVisibility(View.GONE);
			}
		}
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The message is looked up again by the position captured at bind time.
				final Message message = mItemDataList.get(position);
				switch (message.getTemplateId()) {
				case "1":
				case "2":
				case "3":
					break;
				case "9":
					if (mDrawable != null) {
						// The earlier bubble is left on frame 2 before this one starts, so only
						// one bubble animates at a time.
						mDrawable.selectDrawable(2);
						mDrawable.stop();
					}
					String target = message.getSendFrom();
					if (target.equals("A"))
						holder.mVoiceIv.setImageResource(R.drawable.chatto_voice_playing_f1);
					else
						holder.mVoiceIv.setImageResource(R.drawable.chatfrom_voice_playing_f1);
					mDrawable = (AnimationDrawable) holder.mVoiceIv.getBackground();
					mDrawable.start();
					// Recorded so this bubble picks up its animation again if it is rebound while
					// playing.
					mMessage = message;
					String filename = message.getContent();
					if (null != mPlayer)
						mPlayer.playUrl(mActivity, MessageAdapter.this, filename, holder.mVoiceIv, target);
					break;
				case "5":
				case "6":
				case "7":
				case "8":
				default:
					// Templates other than 1 to 3 and 9 open the location screen for this message.
					WatchLocationActivity.start(mActivity, message);
					break;
				}
			}
		});
	}

	@Override
	public BaseViewHolder createViewHolder(View view, int viewType) {
		return new MessageHolder(view);
	}

	@Override
	public void playSpeech(boolean isPlay, ImageView ivVoice, String sign) {
		// 播放完成
		if (!isPlay) {
			// Runs only when playback has ended; a true isPlay changes nothing. Sender "A" gets
			// the right-side image and anyone else the left.
			if (sign.equals("A")) {
				ivVoice.setImageResource(R.drawable.chatto_voice_playing_f3);
			} else {
				ivVoice.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) ivVoice.getBackground();
			voiceAnimation.stop();
			if (null != mDrawable) {
				mDrawable.stop();
			}
		}
	}

	public void stopAnimation() {
		if (mDrawable != null) {
			// Lets the screen halt the bubble that is playing, leaving it on frame 2.
			mDrawable.selectDrawable(2);
			mDrawable.stop();
		}
	}

	/**
	 * 消息列表项内部视图
	 */
	public class MessageHolder extends BaseViewHolder {
		public TextView mTvTime;
		public SimpleDraweeView mSdWatchAvatar;
		public TextView mTvContent;
		public ImageView mVoiceIv;
		public TextView mTvTimeContent;
		public LinearLayout mLlVoice;

		public MessageHolder(View itemView) {
			super(itemView);
			// findViewById returns null for any id the inflated layout lacks; showData uses the
			// voice views only for template "9" rows.
			mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
			mSdWatchAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sd_watch_avatar);
			mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
			mVoiceIv = (ImageView) itemView.findViewById(R.id.item_image_speech);
			mTvTimeContent = (TextView) itemView.findViewById(R.id.item_time_text_content);
			mLlVoice = (LinearLayout) itemView.findViewById(R.id.linear_voice);
		}
	}
}
