/*
 * Shows a splash screen, then after a two-second pause shows either a four-page guide pager or a
 * splash image from the server. The pause thread, the pool tasks for the list request and the
 * image download, and the countdown thread never touch views. They post message codes to the
 * handler, which does all view work and picks the next step. The splash image is saved as a PNG
 * file and reused while the first item's updated_at matches the value stored under
 * LOADING_CHANGE_IMG; otherwise it is downloaded again. The shared countdownRunning flag and
 * thread field let skip, case 26 and onDestroy stop the countdown before it posts 26.
 */
package cn.zalvemex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseActivity;
import cn.zalvemex.model.LoadingModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class LoadingActivity extends BaseActivity {

    private Context context;
    private ImageView imageView;
    private ViewPager viewPager;
    /**
     * The four guide pages built in case 21; the adapter reads this list, so it must be filled
     * before setAdapter is called.
     */
    private ArrayList<View> viewList;
    private RelativeLayout loading_layout;
    private ImageView skipImg;
    /**
     * Countdown thread started once a splash image is on screen; it is null when none has been
     * started or after skip or onDestroy has stopped it.
     */
    private MyThread thread;
    /**
     * Read by MyThread's loop on its own thread and cleared on the UI thread by skip, case 26 and
     * onDestroy; once false, the loop neither posts nor repeats.
     */
    private boolean countdownRunning = true;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        context = this;
        loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);
        imageView = (ImageView) findViewById(R.id.loading_img);
        skipImg = (ImageView) findViewById(R.id.skip_loading);
        // Built-in image that stays on screen until the handler replaces it with a downloaded or
        // cached one.
        imageView.setImageResource(R.mipmap.loading);
        // Waits off the UI thread so the splash stays visible, then posts 21 to choose between the
        // guide pager and the server splash; an interrupt only ends the wait early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(21);
            }
        }).start();
    }

    /**
     * 销毁线程
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt, so the woken countdown finds it false and ends
        // without posting 26 to an activity that is being destroyed.
        if (thread != null) {
            countdownRunning = false;
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * 加载本地图片
     */
    private Bitmap getLocalBitmap(String url) {
        // Returns null when the file cannot be opened, and decodeStream gives null for data it
        // cannot decode; callers pass the result straight to setImageBitmap.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void savePicture(Bitmap bmp) {
        // Always the same file name, so each saved image overwrites the previous one; case 23 and
        // case 25 read back this exact path.
        String currentImgPath = Constants.PATH_ZSCJ_IMAGE + "loading_net.png";

        File myCaptureFile = new File(currentImgPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality value 100 has no effect on the output. A file error
            // is printed and swallowed, and the caller then reads whatever file is already at the
            // path.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取网落图片资源
     */
    private Bitmap getHttpBitmap(String url) {
        // Runs on a pool thread. It returns null for a malformed URL, an I/O failure or data that
        // cannot be decoded, and case 25 treats that null as a reason to go on to MainActivity.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream in = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Downloads on a pool thread and posts 25 carrying the bitmap, which may be null. Without a
     * network it posts 26 right away and does not try to download.
     */
    private void urlImg(final String imageUrl) {
        if (NetworkUtil.isNetWork(this)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getHttpBitmap(imageUrl);
                    Message message = handler.obtainMessage();
                    message.what = 25;
                    message.obj = bitmap;
                    message.sendToTarget();
                }
            });
        } else {
            handler.sendEmptyMessage(26);
        }
    }

    /**
     * 加載启动图
     */
    private void loadingData() {
        // An errcode of "0" leads to case 23. Any other errcode leads to case 29, which shows a
        // toast and opens MainActivity. A null body or data, or a failed request, opens MainActivity
        // through 26.
        if (NetworkUtil.isNetWork(this)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Response<ResultModel<List<LoadingModel>>> modelResponse = null;
                    try {
                        // The blocking execute() is allowed here only because this runs on a pool
                        // thread and not on the UI thread.
                        modelResponse = HttpRequestUtil.loading().execute();
                        Message message = handler.obtainMessage();
                        if (modelResponse.body() != null) {
                            if (modelResponse.body().getData() != null) {
                                if (modelResponse.body().getErrcode().equals("0")) {
                                    message.what = 23;
                                } else {
                                    message.what = 29;
                                }
                                // The whole Response travels in the message, so case 23 reads the
                                // body again on the UI thread.
                                message.obj = modelResponse;
                                message.sendToTarget();
                            } else {
                                handler.sendEmptyMessage(26);
                            }
                        } else {
                            handler.sendEmptyMessage(26);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(26);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(26);
        }
    }

    /**
     * All view changes happen here on the UI thread. Worker threads only post what codes: 21 after
     * the pause, 23 with the server list, 25 with a downloaded bitmap, 26 to open MainActivity and
     * finish, 29 for a server error toast before MainActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case either changes views or posts the next code, so a launch moves through 21,
            // then 23 or 29, then 25, and ends with 26.
            switch (msg.what) {
                case 23:
                    Response<ResultModel<List<LoadingModel>>> model = (Response<ResultModel<List<LoadingModel>>>) msg.obj;
                    // FIRST_INTO_APP is separate from Loading_View. Launch one shows the guide
                    // pager and never reaches this case. Launch two finds FIRST true, stores
                    // updated_at and downloads the image. Launch three and later compare against
                    // the stored value.
                    SharedPreferences setting = getSharedPreferences("FIRST_INTO_APP", Context.MODE_PRIVATE);
                    Boolean user_first = setting.getBoolean("FIRST", true);
                    if (user_first) {
                        Log.e("33333333333", "33333333333333----------------");
                        // The flag is cleared before the data is checked, so every later launch
                        // takes the comparing branch even if this response had no usable item.
                        setting.edit().putBoolean("FIRST", false).commit();
                        if (model.body().getData() == null || "".equals(model.body().getData())) {
                            handler.sendEmptyMessage(26);
                        } else if (model.body().getData().size() > 0) {
                            if (model.body().getData().get(0).getUpdated_at() == null) {
                                handler.sendEmptyMessage(26);
                            } else {
                                // updated_at is stored before the download starts. A later launch
                                // with the same value reads the local file instead of downloading
                                // again, whatever the download's outcome.
                                SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOADING_CHANGE_IMG", model.body().getData().get(0).getUpdated_at());
                                // An empty updated_at falls back to a fixed image path under
                                // BASE_URL instead of the item's own image.
                                if (!"".equals(model.body().getData().get(0).getUpdated_at())) {
                                    urlImg(model.body().getData().get(0).getImage());
                                } else {
                                    urlImg(Constants.BASE_URL + "guide/LOAD57872aead582f.png");
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(26);
                        }
                    } else {
                        Log.e("444444444444444", "44444444444444----------------");
                        String cachedUpdatedAt = SharedPreferencesUtils.getInstance().getSharedPreferences(context, "LOADING_CHANGE_IMG");
                        // Without a stored value this branch goes straight to 26, so no cached or
                        // downloaded splash is shown.
                        if (cachedUpdatedAt != null) {
                            if (model.body().getData() == null || "".equals(model.body().getData())) {
                                handler.sendEmptyMessage(26);
                            } else if (model.body().getData().size() > 0) {
                                // Equal timestamps mean the saved file already holds the current
                                // image, so it is shown from disk without a download. A different
                                // value is stored first, then the new image is downloaded and
                                // overwrites the file.
                                if (cachedUpdatedAt.equals(model.body().getData().get(0).getUpdated_at())) {
                                    imageView.setImageBitmap(getLocalBitmap(Constants.PATH_ZSCJ_IMAGE + "loading_net.png"));
                                    skipImg.setVisibility(View.VISIBLE);
                                    // Skip stops the countdown first so it cannot post a second
                                    // 26, then leaves for MainActivity.
                                    skipImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (thread != null) {
                                                countdownRunning = false;
                                                thread.interrupt();
                                                thread = null;
                                            }
                                            handler.sendEmptyMessage(26);
                                        }
                                    });
                                    // The countdown posts 26 after three seconds unless skip or
                                    // onDestroy stops it first.
                                    thread = new MyThread();
                                    thread.start();
                                } else {
                                    // 如果不相等，则缓存更换的时间
                                    SharedPreferencesUtils.getInstance().setSharedPreferences(context, "LOADING_CHANGE_IMG", model.body().getData().get(0).getUpdated_at());
                                    urlImg(model.body().getData().get(0).getImage());
                                }

                            } else {
                                handler.sendEmptyMessage(26);
                            }
                        } else {
                            handler.sendEmptyMessage(26);
                        }
                    }
                    break;
                case 21:
                    SharedPreferences sharedPreferences = getSharedPreferences("Loading_View", Context.MODE_PRIVATE);
                    // View_Pager is true only until the guide is first shown. It is committed at
                    // once, so a restart in the middle of the guide goes to the server splash
                    // instead.
                    Boolean first = sharedPreferences.getBoolean("View_Pager", true);
                    if (first) {
                        loading_layout.setVisibility(View.GONE);
                        Log.e("111111111", "11111111----------------");
                        sharedPreferences.edit().putBoolean("View_Pager", false).commit();
                        viewPager = (ViewPager) findViewById(R.id.viewPager);
                        viewPager.setVisibility(View.VISIBLE);
                        viewList = new ArrayList<>();
                        // Builds four pages with the same layout and different backgrounds. Only
                        // the last page, index 3, gets a skip_view click, and in this branch that
                        // click is the only path to MainActivity because no countdown and no
                        // loadingData run.
                        for (int i = 0; i < 4; i++) {

                            LayoutInflater layoutInflater = LayoutInflater.from(context);
                            // Inflated without a parent; the adapter attaches each page to the
                            // pager when that page is needed.
                            View view = layoutInflater.inflate(R.layout.loading_sikp_btn, null, false);
                            if (i == 0) {
                                view.setBackgroundResource(R.mipmap.loading_img1);
                            } else if (i == 1) {
                                view.setBackgroundResource(R.mipmap.loading_img2);
                            } else if (i == 2) {
                                view.setBackgroundResource(R.mipmap.loading_img3);
                            } else if (i == 3) {
                                view.setBackgroundResource(R.mipmap.loading_img4);
                                LinearLayout skip_view = (LinearLayout) view.findViewById(R.id.skip_view);
                                skip_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                            viewList.add(view);
                        }
                        viewPager.setAdapter(new LoadingViewPager());
                    } else {
                        Log.e("22222222222", "22222222222222----------------");
                        loadingData();
                    }
                    break;
                case 25:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        // The image is shown from the saved file rather than from the bitmap in
                        // memory, which is the same file the comparing branch of case 23 reads on
                        // later launches; if saving failed, getLocalBitmap may return null.
                        savePicture(bitmap);
                        imageView.setImageBitmap(getLocalBitmap(Constants.PATH_ZSCJ_IMAGE + "loading_net.png"));
                        skipImg.setVisibility(View.VISIBLE);
                        skipImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("TAG", "bitmap");
                                if (thread != null) {
                                    countdownRunning = false;
                                    thread.interrupt();
                                    thread = null;
                                }
                                handler.sendEmptyMessage(26);
                            }
                        });

                        thread = new MyThread();
                        thread.start();

                    } else {
                        Log.e("intent --- ", "2222222222222");
                        handler.sendEmptyMessage(26);
                    }
                    break;
                case 26:
                    // Clearing the flag ends the countdown loop both when 26 came from it and when
                    // it came from skip or a failure path, so MainActivity is not started twice.
                    countdownRunning = false;
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 29:
                    // Shown when the server answered with data but a non-"0" errcode, just before
                    // moving on to MainActivity.
                    Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(26);
                    break;
                default:
                    break;
            }
        }
    };

    /***
     * 引导页适配器
     */
    class LoadingViewPager extends PagerAdapter {

        @Override
        public int getCount() {
            // Always four here, the pages built in case 21.
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position % size maps the position into the list; with getCount equal to the size it
            // leaves it unchanged, for example 3 % 4 = 3. Exceptions from addView, such as a page
            // that already has a parent, are swallowed.
            try {
                ((ViewPager) container).addView(viewList.get(position % viewList.size()), 0);
            } catch (Exception e) {

            }
            return viewList.get(position % viewList.size());

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

    }

    /**
     * 倒计时
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            // Each pass sleeps three seconds, then posts 26 if the flag is still set. An interrupt
            // from skip or onDestroy wakes the sleep early, and with the flag cleared the loop
            // ends without posting.
            while (countdownRunning) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("countdownRunning --- ", "-------" + countdownRunning);
                if (countdownRunning) {
                    Log.e("intent --- ", "11111111111111111" + countdownRunning);
                    handler.sendEmptyMessage(26);
                }
            }
        }
    }
}
