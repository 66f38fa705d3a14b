package backend;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stand-in for the app's REST backend: the minute price series of one variety,
 * generated from a fixed seed from EPOCH up to the current minute, and the bars computed from it.
 * Recent minutes are kept for the minute K-lines; every trading day (06:00 to 06:00, the span of the
 * app's intraday axis) is kept as an OHLC bar.
 */
class Quotes {

    static final LocalDateTime EPOCH = LocalDateTime.of(2024, 1, 1, 6, 0);
    static final int[] MINUTES = {5, 15, 30, 60, 120, 240};
    static final int BARS = 200;
    private static final int WINDOW = BARS * 240 + 240;

    final String code;
    private final double base;
    private final double vol;
    private final Random random;
    private double price;
    private long next;
    private final float[] recent = new float[WINDOW];
    private final List<double[]> days = new ArrayList<>();

    Quotes(String code, double base, double vol) {
        this.code = code;
        this.base = base;
        this.vol = vol;
        this.random = new Random(20240101L * 31 + code.hashCode());
        this.price = base;
    }

    static long minuteOf(LocalDateTime t) {
        return ChronoUnit.MINUTES.between(EPOCH, t);
    }

    static LocalDateTime timeOf(long minute) {
        return EPOCH.plusMinutes(minute);
    }

    /** Generates the series up to the current minute and returns its index. */
    synchronized long now() {
        long target = minuteOf(LocalDateTime.now());
        while (next <= target) {
            if (next > 0) {
                price += (base - price) * 0.0001 + price * vol * random.nextGaussian();
                price = Math.max(0.01, Math.round(price * 100) / 100.0);
            }
            recent[(int) (next % WINDOW)] = (float) price;
            int day = (int) (next / 1440);
            if (day == days.size()) {
                days.add(new double[] {price, price, price, price});
            } else {
                double[] bar = days.get(day);
                bar[1] = Math.max(bar[1], price);
                bar[2] = Math.min(bar[2], price);
                bar[3] = price;
            }
            next++;
        }
        return target;
    }

    private double at(long minute) {
        return Math.round(recent[(int) (minute % WINDOW)] * 100) / 100.0;
    }

    synchronized double current() {
        return at(now());
    }

    /** Today's bar: open, high, low, close. */
    synchronized double[] today() {
        now();
        return days.get(days.size() - 1).clone();
    }

    synchronized double preClose() {
        now();
        return days.size() > 1 ? days.get(days.size() - 2)[3] : base;
    }

    /** Minute points of the current day, oldest first: {minute, price}. */
    synchronized List<double[]> intraday() {
        long last = now();
        List<double[]> points = new ArrayList<>();
        for (long m = last / 1440 * 1440; m <= last; m++) {
            points.add(new double[] {m, at(m)});
        }
        return points;
    }

    /**
     * K-line of the given type (1..6 = 5/15/30/60/120/240 minutes, 7 day, 8 week, 9 month), oldest
     * first, at most BARS bars. Each bar is {open, high, low, close} keyed by its start time.
     */
    synchronized Map<LocalDateTime, double[]> kLine(int type) {
        long last = now();
        Map<LocalDateTime, double[]> bars = new LinkedHashMap<>();
        if (type >= 1 && type <= 6) {
            int n = MINUTES[type - 1];
            long first = Math.max(0, (last / n - BARS + 1) * n);
            for (long m = first; m <= last; m++) {
                merge(bars, timeOf(m / n * n), at(m), at(m), at(m), at(m));
            }
        } else if (type >= 7 && type <= 9) {
            for (int d = 0; d < days.size(); d++) {
                LocalDate date = EPOCH.toLocalDate().plusDays(d);
                if (type == 8) {
                    date = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                } else if (type == 9) {
                    date = date.withDayOfMonth(1);
                }
                double[] bar = days.get(d);
                merge(bars, date.atStartOfDay(), bar[0], bar[1], bar[2], bar[3]);
            }
            while (bars.size() > BARS) {
                bars.remove(bars.keySet().iterator().next());
            }
        }
        return bars;
    }

    private static void merge(Map<LocalDateTime, double[]> bars, LocalDateTime key,
                              double open, double high, double low, double close) {
        double[] bar = bars.get(key);
        if (bar == null) {
            bars.put(key, new double[] {open, high, low, close});
        } else {
            bar[1] = Math.max(bar[1], high);
            bar[2] = Math.min(bar[2], low);
            bar[3] = close;
        }
    }
}
