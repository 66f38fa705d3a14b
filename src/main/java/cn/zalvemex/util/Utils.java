package cn.zalvemex.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.zalvemex.model.RegisteredModel;
import cn.zalvemex.model.ResultModel;
import retrofit2.Response;

/**
 * Shared helpers: images, sizes, toasts, server messages, time text and exact arithmetic.
 */
public class Utils {

    /**
     * Loads url into the view with Glide, showing placeholderRes while loading and errorRes on
     * failure or a missing url. No cross-fade, so circular image views work too.
     */
    public static void getGlide(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).dontAnimate().into(imageView);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A ratio as percent text with two decimals: "0.0417" gives "4.17%", "-0.005" gives "-0.50%".
     * A ratio that rounds to zero gives "0%".
     */
    public static String strToPer(String ratio) {
        BigDecimal percent = new BigDecimal(ratio.trim()).multiply(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP);
        if (percent.signum() == 0) {
            return "0%";
        }
        return percent.toPlainString() + "%";
    }

    /**
     * Shows text for about durationMs milliseconds.
     */
    public static void getToast(Context context, String text, int durationMs) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }

    /**
     * The message for a failed account or like reply: the first field error the server sent,
     * else its errmsg, else the text for its errcode.
     */
    public static String responseMessage(Response<ResultModel<RegisteredModel>> response) {
        ResultModel<RegisteredModel> body = response.body();
        if (body == null) {
            return responseErrorCode(String.valueOf(response.code()));
        }
        RegisteredModel data = body.getData();
        if (data != null && data.getPassword() != null && data.getPassword().length > 0) {
            return data.getPassword()[0];
        }
        if (body.getErrmsg() != null && !"".equals(body.getErrmsg())) {
            return body.getErrmsg();
        }
        return responseErrorCode(body.getErrcode());
    }

    /**
     * Text for a server error code.
     */
    public static String responseErrorCode(String errcode) {
        if ("401".equals(errcode)) {
            return "登录已失效，请重新登录";
        } else if ("10207".equals(errcode)) {
            return "该手机号已被其他账号绑定";
        } else if ("10208".equals(errcode)) {
            return "请先设置登录密码";
        }
        return "服务器异常，请稍后重试";
    }

    /**
     * Relative time of a "yyyy-MM-dd HH:mm:ss" timestamp: "刚刚", "n分钟前", "n小时前", "n天前",
     * or the date itself from 30 days on.
     */
    public static String getTimeFormatText(String created_at) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(created_at);
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Label of a refresh-frequency index: "1" 5秒, "2" 10秒, "3" 15秒, "4" 30秒, "5" 1分. Any
     * other value gives the default, 5秒.
     */
    public static String refresh(String refresh_frequency) {
        if ("2".equals(refresh_frequency)) {
            return "10秒";
        } else if ("3".equals(refresh_frequency)) {
            return "15秒";
        } else if ("4".equals(refresh_frequency)) {
            return "30秒";
        } else if ("5".equals(refresh_frequency)) {
            return "1分";
        }
        return "5秒";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * How far the list has scrolled, from the first visible row and its offset (rows taken as
     * equally tall).
     */
    public static int getScrollY(ListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    public static Double doubleSub(Double v1, Double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * v1 / v2 rounded half-up to scale decimals.
     */
    public static Double doubleDiv(Double v1, Double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static float add(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).add(new BigDecimal(Float.toString(v2))).floatValue();
    }

    public static float sub(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).subtract(new BigDecimal(Float.toString(v2))).floatValue();
    }

    public static float mul(float v1, float v2) {
        return new BigDecimal(Float.toString(v1)).multiply(new BigDecimal(Float.toString(v2))).floatValue();
    }

    /**
     * v1 / v2 rounded half-up to scale decimals.
     */
    public static float div(float v1, float v2, int scale) {
        return new BigDecimal(Float.toString(v1)).divide(new BigDecimal(Float.toString(v2)), scale, RoundingMode.HALF_UP).floatValue();
    }

    public static double getMaxValue(List<String> values) {
        double max = Double.parseDouble(values.get(0));
        for (String value : values) {
            max = Math.max(max, Double.parseDouble(value));
        }
        return max;
    }

    public static double getMinValue(List<String> values) {
        double min = Double.parseDouble(values.get(0));
        for (String value : values) {
            min = Math.min(min, Double.parseDouble(value));
        }
        return min;
    }
}
