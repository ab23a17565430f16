package com.ralmeria.popupvideoplayer;

/**
 * Converts between playback milliseconds, clock text and percentages.
 */
public class TimeFormatter {

    public String formatDuration(long durationInMillis) {

        int hrs = (int) (durationInMillis / (1000 * 60 * 60));
        // Minutes are not zero-padded: 3725000 ms gives "1:2:05".
        int mins = (int) (durationInMillis % (1000 * 60 * 60)) / (1000 * 60);
        String minsStr = String.valueOf(mins);
        int secs = (int) (durationInMillis % (1000 * 60 * 60) % (1000 * 60) / 1000);

        String hrsStr = "";
        if (hrs > 0) {
            hrsStr = hrs + ":";
        }
        String secsStr = "";
        if (secs < 10) {
            secsStr = "0" + secs;
        } else {
            secsStr = String.valueOf(secs);
        }

        return hrsStr + minsStr + ":" + secsStr;
    }

    public int computePercent(long progress, long duration) {
        int p = (int) (progress / 1000);
        int d = (int) (duration / 1000);
        // Both values are cut to whole seconds first; a duration under one second makes d zero,
        // and the cast then yields 0 or Integer.MAX_VALUE.
        return (int) ((double) p / d * 100);
    }

    public int applyPercent(int percent, int duration) {

        double a = (percent / 100.0);
        // Rounded down to whole seconds: 50 percent of 125400 ms is 62.5 s, returned as 62000.
        return (int) (a * (duration / 1000)) * 1000;
    }

}
