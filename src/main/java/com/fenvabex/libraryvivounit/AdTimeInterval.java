/*
 * Tracks when an ad was last shown and decides whether another may be shown, with rewarded ads
 * optionally exempt from the check.
 */
package com.fenvabex.libraryvivounit;

public class AdTimeInterval {

    private long lastShowTime;
    private final long timeInterval;
    private boolean includeRewarded;

    public AdTimeInterval() {
        timeInterval = 0;
        includeRewarded = true;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setIncludeRewarded(boolean includeRewarded) {
        this.includeRewarded = includeRewarded;
    }

    public boolean isOverFixedTime(boolean isRewarded) {
        // Rewarded ads pass at once when includeRewarded is false. timeInterval is fixed at 0, so
        // the check passes as soon as the clock is later than lastShowTime. It also passes before
        // the first setLastShowTime, while lastShowTime is still 0.
        if (isRewarded && !includeRewarded) {
            return true;
        }

        long diff = System.currentTimeMillis() - lastShowTime;

        return diff > getTimeInterval();
    }
}
