/*
 * Holds one chart point as two floats, a day value and an approved total, set through the
 * constructor or the setters.
 */
package com.ixbevan.ivovi.model;

public class ChartData {

    private float day;
    private float totalApproved;

    public ChartData(float day, float totalApproved) {
        this.day = day;
        this.totalApproved = totalApproved;
    }

    /**
     * No-argument constructor, which leaves both values at 0.
     */
    public ChartData() {}

    public float getDay() {
        return day;
    }

    public void setDay(float day) {
        this.day = day;
    }

    public float getTotalApproved() {
        return totalApproved;
    }

    public void setTotalApproved(float totalApproved) {
        this.totalApproved = totalApproved;
    }
}
