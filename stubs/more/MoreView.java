/*
 * Stand-in for the Aliyun player UI kit (a renderer, not rebuilt): the "more" panel, plain views with
 * the kit's ids. Download, cast and barrage buttons, the speeds, and brightness and volume bars.
 */
package more;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import playerui.R;

public class MoreView extends LinearLayout {

    public interface OnDownloadButtonClickListener {
        void onDownloadClick();
    }

    public interface OnScreenCastButtonClickListener {
        void onScreenCastClick();
    }

    public interface OnBarrageButtonClickListener {
        void onBarrageClick();
    }

    public interface OnSpeedCheckedChangedListener {
        void onSpeedChecked(RadioGroup group, int checkedId);
    }

    public interface OnLightSeekChangeListener extends SeekBar.OnSeekBarChangeListener {
    }

    public interface OnVoiceSeekChangeListener extends SeekBar.OnSeekBarChangeListener {
    }

    private static final int[] SPEED_IDS = {R.id.rb_speed_normal, R.id.rb_speed_onequartern,
            R.id.rb_speed_onehalf, R.id.rb_speed_twice};
    private static final String[] SPEED_NAMES = {"1x", "1.25x", "1.5x", "2x"};

    private final TextView download;
    private final TextView screenCast;
    private final TextView barrage;
    private final RadioGroup speeds;
    private final SeekBar light;
    private final SeekBar voice;

    public MoreView(Context context, MoreValue value) {
        super(context);
        setOrientation(VERTICAL);
        download = addButton(R.id.tv_download, "Download");
        screenCast = addButton(R.id.tv_cast_screen, "Cast");
        barrage = addButton(R.id.tv_barrage, "Barrage");
        speeds = new RadioGroup(context);
        speeds.setOrientation(HORIZONTAL);
        for (int i = 0; i < SPEED_IDS.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(SPEED_IDS[i]);
            button.setText(SPEED_NAMES[i]);
            speeds.addView(button);
        }
        speeds.check(SPEED_IDS[value.getSpeed().ordinal()]);
        addView(speeds);
        light = addBar(value.getBrightness());
        voice = addBar(value.getVolume());
    }

    private TextView addButton(int id, String text) {
        TextView button = new TextView(getContext());
        button.setId(id);
        button.setText(text);
        addView(button);
        return button;
    }

    private SeekBar addBar(int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(100);
        bar.setProgress(progress);
        addView(bar);
        return bar;
    }

    public void setOnDownloadButtonClickListener(OnDownloadButtonClickListener listener) {
        download.setOnClickListener(v -> listener.onDownloadClick());
    }

    public void setOnScreenCastButtonClickListener(OnScreenCastButtonClickListener listener) {
        screenCast.setOnClickListener(v -> listener.onScreenCastClick());
    }

    public void setOnBarrageButtonClickListener(OnBarrageButtonClickListener listener) {
        barrage.setOnClickListener(v -> listener.onBarrageClick());
    }

    public void setOnSpeedCheckedChangedListener(OnSpeedCheckedChangedListener listener) {
        speeds.setOnCheckedChangeListener(listener::onSpeedChecked);
    }

    public void setOnLightSeekChangeListener(OnLightSeekChangeListener listener) {
        light.setOnSeekBarChangeListener(listener);
    }

    public void setOnVoiceSeekChangeListener(OnVoiceSeekChangeListener listener) {
        voice.setOnSeekBarChangeListener(listener);
    }
}
