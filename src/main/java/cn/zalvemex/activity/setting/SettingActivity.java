/*
 * Shows the user's avatar, nickname and refresh interval, with entries for changing the password,
 * picking the interval, feedback, an about page and logout. Most entries need both a non-empty
 * Variable.ACCESS_TOKEN and a cached UserInforModel. Without them the user is sent to
 * LoginActivity with request code 31, and a successful login reloads the profile. Results come
 * back through onActivityResult by request code: 101 returns an interval that is mapped to a
 * server code and sent by upDateUserInfor, and 1 (camera) and 1012 (album) lead to
 * CilpImageActivity, whose results 107 and 108 upload the avatar. getUserInfoData loads the
 * profile on a pool thread and passes the outcome to handler as message 12, 13 or 15, which
 * updates the views.
 */
package cn.zalvemex.activity.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.ChangePasswordActivity;
import cn.zalvemex.activity.mine.CilpImageActivity;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.activity.mine.MineActivity;
import cn.zalvemex.activity.mine.UpdateInfoActivity;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.BitmapUtils;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class  SettingActivity extends BaseExitAnimActivity {

    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private RelativeLayout change_password;
    private TextView mTime;
    /**
     * Sent to RefurbishActivity to mark a row and replaced by whatever that screen returns. It is
     * never read from the profile, so the first launch always marks "5".
     */
    private String time = "5";
    private CircleImageView userinfor_head;
    /**
     * Set when the camera is launched and read again when request 1 returns, so it must survive
     * between the two calls; that result's data Intent is not used for the path.
     */
    private String strPath;
    private TextView userinfor_nickname;
    private LinearLayout layout_nickname;
    /**
     * Reused for every interval change; put() replaces the single "refresh_frequency" entry, so
     * each request carries only the latest code.
     */
    private Map<String , String> map = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // context is assigned before findView() and getUserInfoData(), which both use it.
        context = this;
        findView();
        // The profile load starts after the views are bound, because handler writes into them.
        getUserInfoData();
    }


    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTime = (TextView) findViewById(R.id.time);
        findViewById(R.id.refurbish).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.about_we).setOnClickListener(this);
        findViewById(R.id.login_exit).setOnClickListener(this);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_nickname);
        userinfor_nickname = (TextView) findViewById(R.id.userinfor_nickname);
        userinfor_head = ((CircleImageView) findViewById(R.id.userinfor_head));
        change_password = ((RelativeLayout) findViewById(R.id.change_password));
        change_password.setOnClickListener(this);
        userinfor_head.setOnClickListener(this);
        layout_nickname.setOnClickListener(this);

        mToolbar.setTitle("");
        mTitle.setText("功能");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
        // Shows the cached interval right away, before the network load finishes.
        if (UserInforModel.getInstance() != null) {
            mTime.setText(Utils.refresh(UserInforModel.getInstance().getRefresh_frequency()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case View.NO_ID:
                finish();
                break;
            case R.id.change_password:
                // A null or empty token counts as logged out. Request code 31 lets a successful
                // login trigger a profile reload.
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                    startActivityForResult(intent, 31);
                } else {
                    // A token with no cached user model is reported as a token error and also
                    // routed to login.
                    if (UserInforModel.getInstance() != null) {
                        Intent intent = new Intent(this, ChangePasswordActivity.class);
                        intent.putExtra("change_pw", "2");
                        startActivity(intent);
                        // The activity finishes after starting the password screen, so it gets no
                        // result from it.
                        finish();
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                        startActivityForResult(intent, 31);
                    }

                }
                break;
            case R.id.userinfor_head:
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                    startActivityForResult(intent, 31);
                } else {
                    if (UserInforModel.getInstance() != null) {
                        //设置头像
                        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("设置头像").setItems(new String[]{"相机", "相册"}
                                , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into {"相机", "相册"}: 0 starts the camera and 1
                                // opens the gallery.
                                switch (which) {
                                    case 0:
                                        //拍照获取头像
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                                && ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            // This branch only asks for the CAMERA permission
                                            // under request code 77; the camera itself is started
                                            // only in the else branch.
                                            ActivityCompat.requestPermissions(
                                                    SettingActivity.this,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    77);
                                        } else {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The file name joins Constants.PATH_ZSCJ, "/image/",
                                            // a name from BitmapUtils.createPhotoFileName() and
                                            // "image.jpg". It is kept in strPath for the request 1
                                            // result.
                                            strPath = Constants.PATH_ZSCJ + "/image/" +
                                                    BitmapUtils.createPhotoFileName() + "image.jpg";
                                            Uri imageUri = Uri.fromFile(new File(strPath));
                                            // 指定照片保存路径（SD卡）
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            startActivityForResult(intent, 1);
                                        }
                                        break;
                                    case 1:
                                        // 从相册选取照片
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(intent, 1012);
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                        alertDialog.show();

                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                        startActivityForResult(intent, 31);
                    }
                }
                break;
            case R.id.layout_nickname:
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                    startActivityForResult(intent, 31);
                } else {
                    if (UserInforModel.getInstance() != null) {
                        Intent intent = new Intent(context, UpdateInfoActivity.class);
                        intent.putExtra("title", "昵称");
                        // The current nickname is passed in for editing. Result 17 reloads the
                        // whole profile from the server instead of reading a returned value.
                        intent.putExtra("content", userinfor_nickname.getText().toString());
                        startActivityForResult(intent, 17);
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                        startActivityForResult(intent, 31);
                    }
                }
                break;
            case R.id.refurbish:
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                    startActivityForResult(intent, 31);
                } else {
                    if (UserInforModel.getInstance() != null) {
                        // Passes the current time so the matching row is marked. The pick returns
                        // as request 101.
                        Intent intent = new Intent(this, RefurbishActivity.class);
                        intent.putExtra("time", time);
                        startActivityForResult(intent, 101);
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                        startActivityForResult(intent, 31);
                    }
                }
                break;
            case R.id.feedback:
                if (Variable.ACCESS_TOKEN == null || Variable.ACCESS_TOKEN.equals("")) {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                    startActivityForResult(intent, 31);
                } else {
                    if (UserInforModel.getInstance() != null) {
                        Intent intent = new Intent(this, FeedbackActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("INTO_LOGIN_TAG", "SettingActivity_refurbish");
                        startActivityForResult(intent, 31);
                    }
                }
                break;
            case R.id.about_we:
                // Unlike the other entries, the about page opens without any login check.
                Intent intent = new Intent(this, AboutWeActivity.class);
                startActivity(intent);
                break;
            case R.id.login_exit://退出登录
                MineActivity.exitLogin(this);
                break;
        }
    }

    /**
     * Sends the profile fields in map. Only the response body's error code is shown to the user; a
     * network failure or an HTTP error status is ignored silently.
     */
    private void upDateUserInfor(Map<String,String> map) {
        // HttpRequestUtil builds the call, and enqueue runs it asynchronously. Retrofit on Android
        // delivers the callbacks on the main thread, which the Toast calls require.
        Call<ResultModel<UserInforModel>> userInfor = HttpRequestUtil.updateUserInfor(map);
        userInfor.enqueue(new Callback<ResultModel<UserInforModel>>() {
            @Override
            public void onResponse(Call<ResultModel<UserInforModel>> call, Response<ResultModel<UserInforModel>> response) {
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                if (response.body().getErrcode().equals("0")) {
                    Toast.makeText(context , "修改成功" , Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context , Utils.responseErrorCode(response.body().getErrcode()),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled login, pick or crop changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 31:
                    //登录成功
                    Toast.makeText(context, R.string.success_login, Toast.LENGTH_SHORT).show();
                    // The token is checked again before reloading, because the login result alone
                    // does not guarantee that a token was stored.
                    if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                        getUserInfoData();
                    }
                    break;
                case 17:
                    getUserInfoData();
                    break;
                case 101:
                    // RefurbishActivity always returns an Intent, but its "time" extra is null
                    // when no row was picked. time is still overwritten then, so the next launch
                    // marks no row.
                    time = data.getStringExtra("time");
                    if (!TextUtils.isEmpty(time)) {
                        // Maps seconds to the server's code and to a label. For example, "60"
                        // becomes the label "1分钟" and code "5", and "15" becomes "15秒" and code
                        // "3".
                        if (time.equals("60")) {
                            mTime.setText("1分钟");
                            map.put("refresh_frequency" , "5");
                            upDateUserInfor(map);
                        } else {
                            mTime.setText(time + "秒");
                            if (time.equals("5")) {
                                map.put("refresh_frequency" , "1");
                            } else if (time.equals("10")) {
                                map.put("refresh_frequency" , "2");
                            } else if (time.equals("15")) {
                                map.put("refresh_frequency" , "3");
                            } else if (time.equals("30")) {
                                map.put("refresh_frequency" , "4");
                            }
                            // RefurbishActivity returns only these five values, so one of the
                            // branches above has always just set the map entry.
                            upDateUserInfor(map);
                        }

                    }
                    break;
                case 1:
                    // The photo was already written to strPath by the camera. Cropping needs
                    // mounted external storage and returns as request 107.
                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        Intent clipIntent = new Intent(context, CilpImageActivity.class);
                        clipIntent.putExtra("path", strPath);
                        startActivityForResult(clipIntent, 107);
                    } else {
                        Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 107:
                    // Camera crop result: the image is decoded, halved in each dimension (800x600
                    // becomes 400x300), shown at once and then uploaded.
                    String path = data.getStringExtra("path");
                    Bitmap bit = BitmapUtils.decodeBitmap(path);
                    if (bit != null) {
                        //上传服务器，代码...
                        final Bitmap smallBitmap = zoomBitmap(bit, bit.getWidth() / 2, bit.getHeight() / 2);
                        userinfor_head.setImageBitmap(smallBitmap);
                        try {
                            File file = BitmapUtils.saveImg(smallBitmap);
                            // The MIME subtype is the text after the first '.' in the full path;
                            // for "/a/b/123.jpg" it is "jpg", which gives "image/jpg".
                            String imageType = file.getPath().substring(file.getPath().indexOf(".") + 1, file.getPath().length());
                            Call<ResultModel<UserInforModel>> resultCall = HttpRequestUtil.updateUserAvatar(RequestBody.create(MediaType.parse("image/" + imageType), file));
                            resultCall.enqueue(new Callback<ResultModel<UserInforModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<UserInforModel>> call,
                                                       Response<ResultModel<UserInforModel>> response) {
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0")) {
                                        // On success the profile is reloaded, so the server's
                                        // avatar URL is loaded by Glide in place of the local
                                        // bitmap.
                                        getUserInfoData();
                                    } else {
                                        Toast.makeText(SettingActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Album crop result: unlike 107, the bitmap is not scaled, and a null saved file
                // skips the upload.
                case 108:
                    String clippedPath = data.getStringExtra("path");
                    final Bitmap clippedBitmap = BitmapUtils.decodeBitmap(clippedPath);
                    userinfor_head.setImageBitmap(clippedBitmap);
                    try {
                        File file = BitmapUtils.saveImg(clippedBitmap);
                        if (file == null) {
                            Log.e("TAG" , "图片为空");
                        } else {
                            String imageType = file.getPath().substring(file.getPath().indexOf(".") + 1, file.getPath().length());
                            Call<ResultModel<UserInforModel>> resultCall = HttpRequestUtil.updateUserAvatar(RequestBody.create(MediaType.parse("image/" + imageType), file));
                            resultCall.enqueue(new Callback<ResultModel<UserInforModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<UserInforModel>> call, Response<ResultModel<UserInforModel>> response) {
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0") ) {
                                        getUserInfoData();
                                    } else {
                                        Toast.makeText(SettingActivity.this , response.body().getErrmsg() , Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {

                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1012:
                    String albumPath = null;
                    String[] projections = {MediaStore.Images.Media.DATA};
                    // First try a cursor on the returned URI for the image file path. If there is
                    // no cursor, no row or no path column, fall back to processDataFromAlbum().
                    CursorLoader cursorLoaders = new CursorLoader(this, data.getData(), projections, null, null, null);
                    Cursor cursors = cursorLoaders.loadInBackground();
                    // getColumnIndex is checked for -1 first, so getColumnIndexOrThrow below
                    // cannot throw.
                    if (cursors != null && cursors.moveToFirst() && cursors.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                        int column_index = cursors.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursors.moveToFirst();
                        albumPath = cursors.getString(column_index);
                    } else {
                        albumPath = processDataFromAlbum(data);
                    }
                    // albumPath can still be null if both lookups fail; it is passed to the
                    // cropper unchanged.
                    Intent albumClipIntent = new Intent(context, CilpImageActivity.class);
                    albumClipIntent.putExtra("path", albumPath);
                    startActivityForResult(albumClipIntent, 108);
                    break;
            }
        }
    }

    /**
     * Fetches the profile on a pool thread and hands the response to handler: what 15 means
     * errcode "0", what 12 means any other code, what 13 an IOException. Without a network this
     * does nothing.
     */
    private void getUserInfoData() {
        if (NetworkUtil.isNetWork(context)) {
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks until the response arrives, so it must run off the main
                        // thread; Android rejects network access there.
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        // A missing body is turned into an IOException, so it is reported as
                        // message 13, a network error.
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        Message message = handler.obtainMessage();
                        if (userInforModel.body().getErrcode().equals("0")) {
                            message.what = 15;
                            message.obj = userInforModel;
                            message.sendToTarget();
                        } else {
                            message.what = 12;
                            message.obj = userInforModel;
                            message.sendToTarget();

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(13);
                    }

                }
            });
        }
    }
    /**
     * Created without a Looper argument while the activity is constructed, so it is bound to the
     * main thread, and handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is null for message 13; only cases 12 and 15 read userModel.
            Response<ResultModel<UserInforModel>> userModel = (Response<ResultModel<UserInforModel>>) msg.obj;
            switch (msg.what) {
                case 12:
                    // On a server error the interval label is cleared. Errcode "401" also clears
                    // the cached user through UserInforModel.setUser(null).
                    mTime.setText("");
                    if (userModel.body().getErrcode().equals("401")) {
                        UserInforModel.setUser(null);
                        Toast.makeText(context, Utils.responseErrorCode(userModel.body().getErrcode()), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, userModel.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 15:
                    // The avatar load sits in its own try with an empty catch, so a failure there
                    // still lets the nickname and interval update below.
                    try {
                        if (userModel.body().getData().getAvatar() != null && !"".equals(userModel.body().getData().getAvatar())) {
                            Utils.getGlide(context, userModel.body().getData().getAvatar(), userinfor_head, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);
                        } else {
                            userinfor_head.setBackgroundResource(R.mipmap.icn_postdetails_portrait);
                        }
                    } catch (Exception e) {

                    }
                    userinfor_nickname.setText(userModel.body().getData().getNickname());
                     // The interval label is read from UserInforModel.getInstance(), not from this
                     // response body.
                     mTime.setText(Utils.refresh(UserInforModel.getInstance().getRefresh_frequency()));
                    break;
                case 13://网络异常
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };


    /**
     * Scales by width/w and height/h. For example, an 800-pixel width with width 400 gives a
     * factor of 0.5. The filter flag set to true smooths the result.
     */
    public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Resolves the picked URI to a file path. A "file" scheme gives its path directly, and any
     * other scheme is looked up through the DATA column. A null URI or an empty cursor returns
     * null, and the cursor is closed in finally on every path.
     */
    public String processDataFromAlbum(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (uri != null) {
            if (uri.getScheme().equals("file")) {
                imagePath = uri.getPath();
            } else {
                ContentResolver resolver = getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imagePath = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        }
        return imagePath;
    }
}
