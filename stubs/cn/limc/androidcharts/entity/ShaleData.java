/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): an index range of a line (start and final index; -1 while unset).
 */
package cn.limc.androidcharts.entity;

public class ShaleData {

    private int startIndex = -1;
    private int finalIndex = -1;

    public ShaleData() {
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setFinalIndex(int finalIndex) {
        this.finalIndex = finalIndex;
    }
}
