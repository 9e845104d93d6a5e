/*
 * Shows a fixed list of ten sound options for a video: mute, record, original sound and seven
 * bundled tracks. Each row's resources come from parallel arrays indexed by position. A tap calls
 * the matching MusicSelectListener method, highlights the tapped row and clears the previous one.
 * The tapped row is then remembered in selectedHolder and selectedPosition. Binding moves that
 * highlight onto whichever recycled holder now shows selectedPosition, and original sound at
 * position 2 starts out selected.
 */
package com.torlanor.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydelor.video.VideoMusicItemView;

import com.camera360.selfieplus.R;

/**
 *音乐列表适配器
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {

    /**
     * Position order is fixed: 0 is mute, 1 is record, 2 is original, and 3 to 9 are music.
     * musicNameIds follows the same order and also has ten entries.
     */
    private int[] iconIds = {R.mipmap.video_close_nomal, R.mipmap.video_record_thumb_disnormal,
            R.mipmap.video_thumb_origin_nomal, R.mipmap.video_music_thumb, R.mipmap.video_music_thumb1, R.mipmap.video_music_thumb2,
            R.mipmap.video_music_thumb3, R.mipmap.video_music_thumb4, R.mipmap.video_music_thumb5, R.mipmap.video_music_thumb6};
    /**
     * Seven tracks for positions 3 to 9, read as audioPaths[position - 3]; position 9, for
     * example, gives index 6.
     */
    private String[] audioPaths = {"audio/record_001.wav", "audio/record_002.wav", "audio/record_003.wav", "audio/record_004.wav", "audio/record_005.wav", "audio/record_006.wav", "audio/record_007.wav"};
    private int[] musicNameIds = {R.string.video_mute, R.string.video_record, R.string.video_origin, R.string.video_music1,
            R.string.video_music2, R.string.video_music3, R.string.video_music4, R.string.video_music5, R.string.video_music6, R.string.video_music7};
    /**
     * Holds only four pressed icons. Positions 0 to 3 use their own, and every music position from
     * 3 up shares the last one.
     */
    private int [] pressedIconIds = {R.mipmap.video_close_pressed, R.mipmap.video_record_thumb_pressed,
            R.mipmap.video_thumb_origin_pressed, R.mipmap.video_thumb_pressed};

    private Context context;

    private MusicSelectListener listener;

    private LayoutInflater inflater;

    /**
     * The holder whose row shows the highlight. Rebinding reassigns it, so it can point at a
     * recycled view.
     */
    public MusicViewHolder selectedHolder; // 选中的音乐列表项Holder

    /**
     * Starts at 2, so original sound counts as selected before any tap.
     */
    private int selectedPosition = 2;  // 选中的音乐列表项索引


    public MusicListAdapter(Context context, MusicSelectListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    public MusicViewHolder onCreateMusicViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.video_music_item, parent, false);
        return new MusicViewHolder(view);
    }



    /**
     * 使用于对musicItemView进行设置
     * @param holder
     * @param position
     */
    public void bindMusicViewHolder(final MusicViewHolder holder, final int position) {
        // For example, position 7 is past 3, so it takes pressedIconIds[3].
        if (position <= pressedIconIds.length-1) {
            holder.musicItemView.setIcon(iconIds[position], pressedIconIds[position]);
        } else {
            holder.musicItemView.setIcon(iconIds[position], pressedIconIds[pressedIconIds.length-1]);
        }
        holder.musicItemView.setMusicName(musicNameIds[position]);
        holder.musicItemView.setTag(position);

        // 首次进入，默认选择原声
        if (selectedHolder == null && position == 2) {
            selectedHolder = holder;
            selectedHolder.musicItemView.setTopTwoSelect(true);
        }

        holder.musicItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition != position || selectedPosition == 1) {  // 当前列表项与之前选择的不一致，或之前选择的是录音时，才触发点击行为
                    // 根据点击的listItem进行相应的操作
                    switch (position) {
                        case 0:
                            listener.onMuteSelected();
                            holder.musicItemView.setTopTwoSelect(true);
                            break;
                        case 1:
                            listener.onRecordSelected(holder);
                            break;
                        case 2:
                            listener.onOriginSelected();
                            holder.musicItemView.setTopTwoSelect(true);
                            break;
                        default:
                            listener.onMusicSelected(audioPaths[position - 3]);
                            holder.musicItemView.setAfterOneIconSelector(true);
                            break;
                    }

                    // 根据之前选择的listItem进行Item效果调整；之前的Holder若已重绑为当前点击项，它的高亮在重绑时已清除
                    switch (selectedPosition) {
                        case 0:
                            if (selectedHolder != holder) selectedHolder.musicItemView.setTopTwoSelect(false);
                            break;
                        case 1:
                            // 判断是否点击了不同的列表项
                            if (selectedPosition != position) {
                                selectedHolder.musicItemView.setmProgressBar(false);
                                listener.onRecordDeselected(selectedHolder);
                            }
                            break;
                        case 2:
                            if (selectedHolder != holder) selectedHolder.musicItemView.setTopTwoSelect(false);
                            break;
                        default:
                            if (selectedHolder != holder) selectedHolder.musicItemView.setAfterOneIconSelector(false);
                            break;
                    }

                    // 更新之前选择的列表项信息
                    selectedHolder = holder;
                    selectedPosition = position;
                }
            }
        });

        // A recycled view may still show another position's highlight; the selected position's
        // view is the one that a later click clears.
        if (selectedPosition == position) {
            selectedHolder = holder;
            // Mute and original use the top-two style, while record and music use the icon
            // selector, matching the styles the click branches set.
            if (selectedPosition == 0 || selectedPosition == 2){
                holder.musicItemView.setTopTwoSelect(true);
            } else {
                holder.musicItemView.setAfterOneIconSelector(true);
            }
        } else {
            holder.musicItemView.setAfterOneIconSelector(false);
        }
    }

    @Override
    public int getItemCount() {
        // Ten, the length of iconIds. musicNameIds must keep the same length or binding goes out
        // of range.
        return iconIds.length;
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        bindMusicViewHolder(holder, position);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateMusicViewHolder(parent, viewType);
    }

    /**
     *封装了VideoMusicItemView的ViewHolder
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        VideoMusicItemView musicItemView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            // The root of video_music_item must be a VideoMusicItemView, or this cast fails.
            musicItemView = (VideoMusicItemView) itemView;
        }
    }

    /**
     * 监听音乐列表选项的点击，并进行相应的回调
     */
    public interface MusicSelectListener {
        void onMuteSelected();

        void onRecordSelected(final MusicViewHolder holder);

        void onRecordDeselected(MusicViewHolder holder);

        void onOriginSelected();

        void onMusicSelected(String musicPath);
    }

}
