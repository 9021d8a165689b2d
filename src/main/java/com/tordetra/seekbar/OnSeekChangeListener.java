package com.tordetra.seekbar;

/**
 * this is a IndicatorSeekBar seekBar view OnSeekChangeListener.
 */
public interface OnSeekChangeListener {


    /**
     * notify the seekBar progress or range changed.
     */
    void onSeeking(SeekParams seekParams);

    /**
     * notify the user touch the seekBar to start tracking move.
     */
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * notify the user's touch leave the seekBar to stop tracking move.
     */
    void onStopTrackingTouch(IndicatorSeekBar seekBar);

}
