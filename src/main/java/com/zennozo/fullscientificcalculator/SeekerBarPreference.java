/*
 * Exposes an int setting as a draggable seek bar on a preference screen. The constructor fixes the
 * upper bound from android:max, onSetInitialValue loads the stored or XML default value through
 * setProgress, and onCreateView builds the row that onBindView then syncs to the current progress.
 * Drags by the user pass through onProgressChanged, which asks the change listener before storing
 * the value.
 */
package com.zennozo.fullscientificcalculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference showing a {@link SeekBar} from 0 to android:max; its progress is persisted as an int under the key.
 */
public class SeekerBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Namespace used to read max straight from the raw XML attributes.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final int max;
    private int progress = 0;

    public SeekerBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to 100 when android:max is absent.
        max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Value of android:defaultValue; 0 if it cannot be read.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the fallback is the field's initial 0; either way setProgress clamps and
        // writes the value back.
        setProgress(restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    /**
     * Title, summary and the seek bar, one under the other.
     */
    @Override
    protected View onCreateView(ViewGroup parent) {
        Context context = getContext();
        // 16dp in pixels, e.g. density 2.0 gives 32 px sides and 16 px top and bottom.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        TextView title = new TextView(context);
        // Framework ids let super.onBindView find and fill the title and summary.
        title.setId(android.R.id.title);
        title.setTextAppearance(android.R.style.TextAppearance_Medium);
        TextView summary = new TextView(context);
        summary.setId(android.R.id.summary);
        SeekBar seekBar = new SeekBar(context);
        seekBar.setId(android.R.id.progress);
        layout.addView(title);
        layout.addView(summary);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(android.R.id.progress);
        // Detached so the setMax and setProgress calls below do not reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null);
        // Max is set before progress so a stored value above the bar's previous max is not cut
        // down.
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Sets and persists the progress, kept within 0..max.
     */
    public void setProgress(int progress) {
        // E.g. with max 50, 80 becomes 50 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        persistInt(this.progress);
        // Rebinds the view so the bar shows the new value.
        notifyChanged();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Ignores programmatic changes, including the snap-back below.
        if (!fromUser) return;
        // Needs no clamping, because the bar only reports 0..max; if the listener refuses, the bar
        // returns to the last accepted value.
        if (callChangeListener(value)) {
            progress = value;
            persistInt(value);
        } else seekBar.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
