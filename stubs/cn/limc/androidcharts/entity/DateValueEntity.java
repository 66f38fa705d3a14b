/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): one point of a line (value and date).
 */
package cn.limc.androidcharts.entity;

public class DateValueEntity implements IHasDate {

    private float value;
    private long date;

    public DateValueEntity(float value, long date) {
        this.value = value;
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public long getDate() {
        return date;
    }

    @Override
    public void setDate(long date) {
        this.date = date;
    }
}
