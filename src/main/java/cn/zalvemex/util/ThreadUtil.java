/*
 * Provides one static fixed pool of five threads for background work.
 */
package cn.zalvemex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    public static ExecutorService threadPool = Executors.newFixedThreadPool(5);
}
