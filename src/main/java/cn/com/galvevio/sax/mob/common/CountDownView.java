package cn.com.galvevio.sax.mob.common;

/** A splash view that shows the seconds left. */
public interface CountDownView {
    void updateCountDown(long seconds);
}
