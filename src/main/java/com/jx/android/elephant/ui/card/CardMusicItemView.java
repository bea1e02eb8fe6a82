/*
 * Renders one music row of a list and handles its taps: previewing the track through the adapter's
 * shared media player, toggling the favourite through CommentTask, and starting a recording with
 * the track. Play state is shared between all rows. The player's mSelectMusic holds a position and
 * mMusic holds a track, each row compares itself to them in setData, and every change calls
 * notifyDataSetChanged so all rows redraw. Recording uses a cached .aac file when one exists.
 * Otherwise it downloads the file, shows progress through mHandler, then opens CameraActivity and
 * finishes the current screen.
 */
package com.jx.android.elephant.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.android.elephant.R;
import com.jx.android.elephant.content.CardContent;
import com.jx.android.elephant.snap.CameraActivity;
import com.jx.android.elephant.task.CommentTask;
import com.jx.android.elephant.ui.adapter.MusicStyleDetailAdapter;
import com.jx.android.elephant.ui.dialog.CommonProgressDialog;
import com.jx.android.elephant.ui.widget.roundimage.RoundedImageView;
import com.belvilor.android.framework.download.FileDownload;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

public class CardMusicItemView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    private CardContent.Card mCard;
    private String mSourceRefer;
    private RoundedImageView mMusicImgRv;
    private ImageView mMusicPlayStateIv;
    private MusicStyleDetailAdapter mAdapter;
    private TextView mMusicNameTv;
    private TextView mMusicSingerTv;
    private TextView mMusicDuration;
    private TextView mMusicUsedCount;
    private TextView mRecordMusicTv;
    private ImageView mFavMusicIv;
    private CommonProgressDialog mProgressDialog;
    // Download callbacks: 0 = start, 1 = progress, 2 = finished, 3 = failed
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so dialog updates and the activity launch run
        // on the UI thread whichever thread sends the download messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is created lazily with the same 0 to 100 range as in recordVideo,
                    // so whichever path runs first builds it and the other reuses it.
                    if (mProgressDialog == null) {
                        mProgressDialog = new CommonProgressDialog(mContext);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setProgress(0);
                    }
                    mProgressDialog.showDialog();
                    break;
                case 1:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        // msg.arg1 is applied directly as the progress on the 0 to 100 scale set
                        // above.
                        mProgressDialog.setProgress(msg.arg1);
                    }
                    break;
                case 2:
                    // The dismiss is skipped when the host activity is already finishing, but the
                    // delayed launch below is still posted.
                    if (mProgressDialog != null && mProgressDialog.isShowing()
                            && (mContext != null && !mContext.isFinishing())) {
                        mProgressDialog.dismiss();
                    }
                    // The camera receives mCard.music, whose musicUrl is pointed at the local
                    // file here. The 500 ms delay lets the dialog close before
                    // this screen is finished.
                    mCard.music.musicUrl = FileHelper.getWaquShowDir() + mCard.music.musicId + ".aac";
                    postDelayed(() -> {
                        CameraActivity.Companion.invoke(mContext, mCard.music);
                        mContext.finish();
                    }, 500);
                    break;
                case 3:
                    // On failure only the dialog is closed and no activity is started.
                    mProgressDialog.disMisDialog();
                    break;
            }
        }
    };

    /**
     * initView inflates the row layout into this view, so the child view fields are set before any
     * setCardContent call.
     */
    public CardMusicItemView(Context context, String ref, MusicStyleDetailAdapter adapter) {
        super(context, ref);
        this.mSourceRefer = ref;
        this.mAdapter = adapter;
        initView();
    }

    @Override
    public void setCardContent(CardContent.Card card, int pos, ViewGroup parent) {
        // mPosition is later compared with the player's mSelectMusic. A null card leaves the views
        // and listeners as they were.
        this.mCard = card;
        this.mPosition = pos;
        if (mCard != null) {
            setData();
            setListener();
        }
    }

    /**
     * The card itself is also a listener, so a tap anywhere outside the play, image and favourite
     * views falls through to the record branch of onClick, just like the record text.
     */
    private void setListener() {
        mFavMusicIv.setOnClickListener(this);
        mRecordMusicTv.setOnClickListener(this);
        mMusicPlayStateIv.setOnClickListener(this);
        mMusicImgRv.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    /**
     * A field that is empty or out of range leaves the matching view with whatever text it had
     * from an earlier binding.
     */
    private void setData() {
        if (mCard.music != null) {
            if (StringUtil.isNotNull(mCard.music.pic)) {
                ImageLoaderUtil.loadImage(mCard.music.pic, mMusicImgRv, R.mipmap.ic_video_small_default);
            }
            if (StringUtil.isNotNull(mCard.music.singer)) {
                mMusicSingerTv.setText(mCard.music.singer);
            }
            if (StringUtil.isNotNull(mCard.music.title)) {
                mMusicNameTv.setText(mCard.music.title);
            }
            if (mCard.music.duration > 0) {
                // The duration is held in seconds and generateTime takes milliseconds, so 95
                // becomes 95000L.
                mMusicDuration.setText(StringUtil.generateTime(mCard.music.duration * 1000L));
            }
            if (mCard.music.liked) {
                mFavMusicIv.setImageResource(R.mipmap.ic_faved_music);
            } else {
                mFavMusicIv.setImageResource(R.mipmap.ic_fav_music);
            }
            if (mCard.music.usageNum >= 0) {
                // A count of 0 is still shown and only negative values are skipped.
                mMusicUsedCount.setText("已使用" + mCard.music.usageNum + "次");
            }
            // The pause icon needs both a matching position and a matching music id. A row at the
            // selected position that holds a different track still shows the play icon.
            if (mAdapter.getMediaPlayer().mSelectMusic == mPosition && mAdapter.getMediaPlayer().mMusic != null
                    && mCard.music.musicId.equals(mAdapter.getMediaPlayer().mMusic.musicId)) {
                mMusicPlayStateIv.setImageResource(R.mipmap.ic_pause_music);
            } else {
                mMusicPlayStateIv.setImageResource(R.mipmap.ic_play_small);
            }
        }
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layer_music_item_view, this);
        mMusicImgRv = (RoundedImageView) findViewById(R.id.rv_music_img);
        mMusicPlayStateIv = (ImageView) findViewById(R.id.iv_music_play);
        mMusicNameTv = (TextView) findViewById(R.id.tv_music_name);
        mMusicSingerTv = (TextView) findViewById(R.id.tv_music_singer);
        mMusicDuration = (TextView) findViewById(R.id.tv_music_duration);
        mMusicUsedCount = (TextView) findViewById(R.id.tv_use_music_count);
        mFavMusicIv = (ImageView) findViewById(R.id.iv_fav_music);
        mRecordMusicTv = (TextView) findViewById(R.id.tv_record_music);
    }

    @Override
    public void onClick(View v) {
        // Tapping the selected row clears the selection to -1 and pauses. Tapping any other row
        // selects it and loads its track. Rebinding every row afterwards leaves at most one pause
        // icon.
        if (v == mMusicPlayStateIv || v == mMusicImgRv) {
            if (mAdapter.getMediaPlayer().mSelectMusic == mPosition) {
                mAdapter.getMediaPlayer().mSelectMusic = -1;
                mAdapter.getMediaPlayer().pause();
            } else {
                mAdapter.getMediaPlayer().mSelectMusic = mPosition;
                if (mCard != null && mCard.music != null) {
                    mAdapter.getMediaPlayer().setDataSource(mContext, mCard.music);
                }
            }
            mAdapter.notifyDataSetChanged();
        } else if (v == mFavMusicIv) {
            favMusic();
        } else {
            recordVideo();
        }
    }

    private void favMusic() {
        if (mCard == null || mCard.music == null || StringUtil.isNull(mCard.music.musicId)) {
            return;
        }
        // The request asks for the opposite of the current liked state. The field and icon change
        // only in the success callback, so a failed request leaves both unchanged.
        new CommentTask().collectMusic(!mCard.music.liked, mCard.music.musicId, new CommentTask.CollectListener() {
            @Override
            public void collectSuccess(boolean isChooseFav) {
                if (isChooseFav) {
                    mCard.music.liked = true;
                    mFavMusicIv.setImageResource(R.mipmap.ic_faved_music);
                } else {
                    mCard.music.liked = false;
                    mFavMusicIv.setImageResource(R.mipmap.ic_fav_music);

                    // Only an unfavourite is broadcast, carrying the music object, so other
                    // receivers can react to its removal.
                    Intent intent = new Intent("action_unfav_music");
                    intent.putExtra("card_music", mCard.music);
                    mContext.sendBroadcast(intent);
                }
            }

            @Override
            public void collectFail(boolean isChooseFav) {
            }
        });
    }

    private void recordVideo() {
        // The preview player is released and all rows redraw with the play icon before recording
        // starts.
        mAdapter.getMediaPlayer().release();
        mAdapter.notifyDataSetChanged();

        if (mCard != null && mCard.music != null) {
            // The cache path is the show directory plus the music id plus ".aac", so id 123 maps
            // to <dir>123.aac.
            String fileUrl = FileHelper.getWaquShowDir() + mCard.music.musicId + ".aac";
            File file = new File(fileUrl);
            if (file.exists()) {
                // With a cached file, musicUrl is swapped to the local path and the camera opens
                // at once with no download.
                mCard.music.musicUrl = fileUrl;
                CameraActivity.Companion.invoke(mContext, mCard.music);
                mContext.finish();
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = new CommonProgressDialog(mContext);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgress(0);
                }
                mProgressDialog.showDialog();
                // The download gets the remote URL as its argument. Case 2 of mHandler then points
                // the music object at the local path and hands it to CameraActivity.
                new FileDownload(null).download(mCard.music.musicUrl, fileUrl, mHandler);
            }
        }
    }
}
