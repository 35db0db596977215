/*
 * Binds a list of voice messages to chat rows and plays them through one shared MediaPlayer.
 * Tapping a row starts the voice icon animation, downloads the clip on a new thread and posts the
 * file name to playHandler, which plays it on the adapter's own thread. playingPath names the clip
 * in progress, so a second tap on it stops playback; the completion listener clears it. A Timer
 * ticks every 500 ms, reads the player state and posts frame numbers to a VoiceAnimHandler that
 * swaps the icon image, and the timer cancels itself once playback has started and ended.
 */
package chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TextTruncator;
import com.fw.gps.util.Application;
import com.fw.gps.yiwenneutral.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatAudioAdapter extends BaseAdapter {
    /**
     * Raw list whose items are read as AudioMessage; getView and the click thread cast each one.
     */
    private List messages;
    private LayoutInflater inflater;
    private MediaPlayer player = new MediaPlayer();
    String playingPath = "";
    Timer animTimer = null;
    TimerTask animTask = null;
    /**
     * Advances 1→2→0→1 on each playing tick; 3 is sent separately as the idle frame.
     */
    int animFrame = 1;
    VoiceAnimHandler animHandler = null;
    /**
     * The no-argument Handler runs on the thread that built the adapter, so playback starts there
     * and not on the download thread. Any `what` other than -1 plays the file, so a voice id
     * that parses to -1 is never played.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 means the download failed
            if (msg.what != -1) {
                // Rebuilds the folder FileStore writes into, the external files dir plus Record/,
                // so the name resolves to the downloaded file.
                String path = Application.getInstance().getAppContext().getExternalFilesDir("files").getPath()+"/";
                playAudio((path+"Record/") + msg.getData().getString("name"));
            } else
                stopAnimation();
        }
    };

    public ChatAudioAdapter(Context context, List messages) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
    }

    private void startAnimation(ImageView view, boolean turnback) {
        // Stops any earlier timer before the new one is created, so only one animation ticks at a
        // time.
        stopAnimation();

        animTimer = new Timer();
        // The task cancels this local timer, not the field, so it still stops its own timer after
        // a later tap replaces animTimer.
        final Timer timer = animTimer;
        // Sends the idle frame to the previous handler so the icon of the row tapped before goes
        // back to its resting image.
        if (animHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            animHandler.sendMessage(msg);
        }

        animHandler = new VoiceAnimHandler(view, turnback);

        animTask = new TimerTask() {

            public boolean wasPlaying = false;

            @Override
            public void run() {
                // While the clip is still downloading the player is not playing, so the icon shows
                // the idle frame but the timer keeps running; only once playback has been seen and
                // then ends does the task cancel its timer.
                if (player.isPlaying()) {
                    wasPlaying = true;
                    animFrame = ++animFrame % 3;
                    Message msg = new Message();
                    msg.what = animFrame;
                    // The task reads the animHandler field at send time, so frames go to the
                    // handler of the latest tap.
                    animHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3; //reset
                    animHandler.sendMessage(msg);
                    if (wasPlaying)
                        timer.cancel();
                }
            }
        };
        animTimer.schedule(animTask, 0, 500);
    }

    private void playAudio(String path) {
        try {
            // A second tap on the clip in progress stops it and clears the tracked path.
            if (playingPath.equals(path)) {
                if (player.isPlaying()) {
                    player.stop();
                    playingPath = "";
                }
                stopAnimation();
                return;
            }

            if (player.isPlaying()) {
                player.stop();
            }

            // reset returns the player to the idle state so a new data source can be set; prepare
            // is synchronous and blocks until the file is ready.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the path on completion makes the next tap on the same row replay
                    // the clip instead of toggling it off.
                    playingPath = "";
                }
            });
            playingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            stopAnimation();
        }
    }

    private void stopAnimation() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }

        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AudioMessage am = (AudioMessage) messages.get(position);
        if (am.isSelf()) {
            // convertView is never reused because rows use two layouts, chosen by whether the
            // message is the user's own.
            convertView = inflater.inflate(R.layout.audio_item_right, null);
        } else {
            convertView = inflater.inflate(R.layout.audio_item_left, null);
        }

        final ViewHolder holder = new ViewHolder();
        holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        holder.content = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
        holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
        holder.length = (TextView) convertView.findViewById(R.id.tv_length);
        holder.name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.row = (RelativeLayout) convertView.findViewById(R.id.rl);
        holder.isRight = am.isSelf();
        holder.name.setText(TextTruncator.truncate(4, ""));
        holder.sendTime.setText(am.getTime());

        holder.content.setImageBitmap(null);
        if (holder.isRight)
            holder.content.setImageResource(R.drawable.audio_voice_left_c);
        else
            holder.content.setImageResource(R.drawable.audio_voice_left_c);

        // The length string must parse as an integer or this throws NumberFormatException.
        int len = Integer.valueOf(am.getLength());

        holder.row.setTag(am.getPath());

        if (holder.row != null && holder.row.getTag().equals(am.getPath())) {
            ViewGroup.LayoutParams p = holder.row.getLayoutParams();
            // Row width is 50 per length unit, clamped to 200..450: length 3 gives 150 and becomes
            // 200, 6 gives 300, and 10 gives 500 and becomes 450.
            int sec = len * 50;
            if (sec > 450) {
                p.width = 450;
            } else if (sec < 200)
                p.width = 200;
            else
                p.width = sec;
            holder.row.setLayoutParams(p);
        }


        holder.content.setTag(am.getPath());

        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnimation(holder.content, holder.isRight);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();

                        // The file name is the last path segment, e.g. a path ending in /abc.amr
                        // saves as Record/abc.amr.
                        String[] pa = ((AudioMessage) messages.get(position)).getPath().split("/");
                        String fn = pa[pa.length - 1];


                        int result = AudioDownloader.download(((AudioMessage) messages.get(position)).getPath(), "Record/", fn);
                        // A result of -2 means the file is already stored, and it falls to the
                        // play branch like a fresh download.
                        if (result == -1) {
                            msg.what = result;
                        } else {
                            // On success, `what` carries the voice id instead of the download
                            // result.
                            msg.what = Integer.valueOf(((AudioMessage) messages.get(position)).getVoiceId());
                            Bundle b = new Bundle();
                            b.putString("name", fn);
                            msg.setData(b);
                        }

                        playHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
        holder.row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }

    class VoiceAnimHandler extends Handler {
        ImageView icon;
        boolean flipped;

        public VoiceAnimHandler(ImageView imageView, boolean turnleft) {
            super();
            this.icon = imageView;
            this.flipped = !turnleft;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Frames 0 and 1 show image a, 2 shows image b, and anything else, including the idle
            // code 3, shows image c.
            switch (msg.what) {
                case 0:
                    icon.setImageResource((flipped) ? R.drawable.audio_voice_left_a : R.drawable.audio_voice_left_a);
                    break;
                case 1:
                    icon.setImageResource((flipped) ? R.drawable.audio_voice_left_a : R.drawable.audio_voice_left_a);
                    break;
                case 2:
                    icon.setImageResource((flipped) ? R.drawable.audio_voice_left_b : R.drawable.audio_voice_left_b);
                    break;
                default:
                    icon.setImageResource((flipped) ? R.drawable.audio_voice_left_c : R.drawable.audio_voice_left_c);
                    break;
            }
        }
    }

    public class ViewHolder {
        public TextView sendTime;
        public TextView length;
        public TextView name;
        public ImageView content;
        public ImageView head;
        public boolean isRight;
        public RelativeLayout row;
    }

    /**
     * Stops playback from outside the adapter; the running animation task notices on its next
     * tick, shows the idle frame and cancels its timer if playback had been seen.
     */
    public void stopPlaying() {
        if (player.isPlaying())
            player.stop();
        playingPath = "";
    }
}
