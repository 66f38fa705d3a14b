/*
 * Stand-in for the Android-Charts library (cn.limc.androidcharts): one stick (bar) of a stick chart.
 */
package cn.limc.androidcharts.entity;

public interface IStickEntity extends IMeasurable, IHasDate {
}
