/*
 * Carries one seek change from IndicatorSeekBar: progress, percent, tick index, text, user origin
 * and source bar.
 */
package com.tordetra.seekbar;

public class SeekParams {

    public int tickIndex;
    public boolean fromUser;
    public String text;
    final public IndicatorSeekBar seekBar;
    public float percent;
    public int progress;

    SeekParams(IndicatorSeekBar seekBar) {
        super();
        this.seekBar = seekBar;
    }

}
