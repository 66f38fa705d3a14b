/*
 * Keeps the access token in one static process-wide field, null until assigned.
 */
package cn.zalvemex.util;

/**
 * 用于存放全局变量
 *
 */
public class Variable {
    public static String ACCESS_TOKEN;
}
