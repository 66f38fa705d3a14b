/*
 * Displays a user profile fetched from the server and lets the user change it: the avatar, the
 * nickname and three account text fields through an edit screen, and the phone binding and the
 * password through their own screens. getUserInfoData runs the request on a pool thread and posts
 * the result to the handler, which fills the views on the main thread. An avatar change goes from
 * the dialog to the camera or the gallery, then to a crop screen. onActivityResult then decodes
 * the cropped file, shows it, saves it and uploads it, and a successful upload or edit reloads the
 * profile. strPath carries the camera output path from the launch to the camera result, so every
 * camera launch must set it first.
 */
package cn.zalvemex.activity.mine;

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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.BitmapUtils;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.ThreadUtil;
import cn.zalvemex.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInforActivity extends BaseExitAnimActivity {
    private Toolbar mToolbar;
    private Context context;
    private RelativeLayout change_password;
    /**
     * Path the camera is told to write to; it is written just before each camera launch and handed
     * to the crop screen when the camera returns.
     */
    private String strPath;
    private TextView mTitle;
    private LinearLayout layout_phone, layout_nickname, layout_qq, layout_wechat, layout_weibo;
    private CircleImageView userinfor_head;
    private TextView userinfor_mobile, userinfor_nickname, userinfor_qq, userinfor_wechat, userinfor_weibo;

    private LinearLayout phoneLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Kept so the anonymous callbacks and the handler can use the activity as a Context.
        context = this;
        // Views must be bound before the fetch starts, because the handler writes into them when
        // the response arrives.
        findView();
        getUserInfoData();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        change_password = (RelativeLayout) findViewById(R.id.change_password);
        change_password.setOnClickListener(this);
        userinfor_head = (CircleImageView) findViewById(R.id.userinfor_head);
        userinfor_head.setOnClickListener(this);
        userinfor_nickname = (TextView) findViewById(R.id.userinfor_nickname);
        userinfor_qq = (TextView) findViewById(R.id.userinfor_qq);
        userinfor_mobile = (TextView) findViewById(R.id.userinfor_mobile);
        userinfor_wechat = (TextView) findViewById(R.id.userinfor_wechat);
        userinfor_weibo = (TextView) findViewById(R.id.userinfor_weibo);
        layout_nickname = (LinearLayout) findViewById(R.id.layout_nickname);
        layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
        layout_wechat = (LinearLayout) findViewById(R.id.layout_wechat);
        layout_weibo = (LinearLayout) findViewById(R.id.layout_weibo);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
        phoneLayout.setOnClickListener(this);
        layout_nickname.setOnClickListener(this);
        layout_qq.setOnClickListener(this);
        layout_wechat.setOnClickListener(this);
        layout_weibo.setOnClickListener(this);
        // The toolbar's own title is emptied so the screen title appears only once, in mTitle.
        mToolbar.setTitle("");
        mTitle.setText(R.string.user_info);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this); // 返回功能
    }

    private void getUserInfoData(){
        // Without a connection nothing is requested and no message is sent, so the screen keeps
        // its current text and shows no error.
        if(NetworkUtil.isNetWork(context)){
            ThreadUtil.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute() blocks until the server answers, which is why this runs on the
                        // pool thread; the whole Response is passed on, not just its body.
                        Response<ResultModel<UserInforModel>> userInforModel = HttpRequestUtil.getUserInfor().execute();
                        // A missing body, as with an HTTP error status, becomes an IOException so
                        // it takes the same route as a network failure: message 14 and a toast.
                        if (userInforModel.body() == null) throw new IOException("HTTP " + userInforModel.code());
                        Message message = handler.obtainMessage();
                        // A message is sent only when errcode is "0"; any other code leaves the
                        // screen showing whatever it had before, and an IOException is told.
                        if (userInforModel.body().getErrcode().equals("0")){
                            message.what = 15;
                            message.obj = userInforModel;
                            message.sendToTarget();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(14);
                    }
                }
            });
        }
    }

    //接收子线程传过来的数据
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was built on the thread that constructed this activity, the main thread,
            // so views can be changed here; message 15 carries the whole Response from
            // getUserInfoData, and 14 means the fetch failed.
            switch (msg.what) {
                case 15://个人信息
                    Response<ResultModel<UserInforModel>> userModel = (Response<ResultModel<UserInforModel>>) msg.obj;
                    try {
                        // A null or empty avatar URL shows the default portrait as the background
                        // instead of loading an image.
                        if (userModel.body().getData().getAvatar() != null && !"".equals(userModel.body().getData().getAvatar())){
                            Utils.getGlide(context,userModel.body().getData().getAvatar(),
                                    userinfor_head,R.mipmap.icn_postdetails_portrait,
                                    R.mipmap.icn_postdetails_portrait);
                        }else {
                            userinfor_head.setBackgroundResource(R.mipmap.icn_postdetails_portrait);
                        }
                    }catch (Exception e){

                    }
                    // Each text field is overwritten from the response, so a reload after an edit
                    // shows the values the server now stores.
                    userinfor_nickname.setText(userModel.body().getData().getNickname());
                    userinfor_qq.setText(userModel.body().getData().getQq());
                    userinfor_mobile.setText(userModel.body().getData().getMobile());
                    userinfor_wechat.setText(userModel.body().getData().getWechat());
                    userinfor_weibo.setText(userModel.body().getData().getWeibo());
                    break;
                case 16:
                    Intent intentLast = new Intent();
                    setResult(50, intentLast);
                    finish();
                    break;
                case 14://网络异常
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Every view registered in findView, plus the toolbar navigation, shares this method and
        // is told apart by its id.
        switch (v.getId()) {
            // A click from a view with no id closes the screen.
            case View.NO_ID:
                finish();
                break;
            case R.id.change_password://修改密码
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                intent.putExtra("change_pw", "1");
                startActivity(intent);
                // This screen finishes after opening the password screen, so leaving that screen
                // does not return here.
                finish();
                break;
            case R.id.userinfor_head://修改头像
                // The dialog offers camera as item 0 and gallery as item 1; their results come
                // back to onActivityResult with request codes 1 and 1012.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("设置头像")
                        .setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // On Android 6.0 and later, a missing camera permission is
                                        // requested with code 77 and the dialog returns without
                                        // starting the camera; onRequestPermissionsResult starts
                                        // the camera if the permission is granted.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // 检查android 6.0权限
                                            if (ContextCompat.checkSelfPermission(UserInforActivity.this, Manifest.permission.CAMERA)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(UserInforActivity.this,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        77);
                                                return;

                                            }

                                        }


                                        // 启动照相程序
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The file name joins a generated name with the suffix
                                        // "image.jpg". strPath must be set before the launch,
                                        // because onActivityResult finds the photo through strPath
                                        // and not through the returned intent.
                                        strPath = Constants.PATH_ZSCJ + "/image/" + BitmapUtils.createPhotoFileName() + "image.jpg";
                                        Uri imageUri = Uri.fromFile(new File(strPath));
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
                                        startActivityForResult(intent,1);
                                        break;
                                    case 1:
                                        //启动照片程序
                                        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        // setDataAndType sets the same URI as the constructor and
                                        // adds an image MIME type, so the picker offers images.
                                        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                        startActivityForResult(albumIntent,1012);
                                        break;
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                dialog.show();
                break;
            case R.id.layout_nickname://修改昵称
                // The edit screen gets a title and the current text. Request 17 makes
                // onActivityResult reload the whole profile when that screen returns RESULT_OK.
                Intent intent_nickname = new Intent(this, UpdateInfoActivity.class);
                intent_nickname.putExtra("title", "昵称");
                intent_nickname.putExtra("content", userinfor_nickname.getText().toString());
                startActivityForResult(intent_nickname, 17);
                break;



            case R.id.layout_qq://修改QQ
                // Same pattern as the nickname, with its own title and current value, and handled
                // by the shared request 17.
                Intent intent_qq = new Intent(this, UpdateInfoActivity.class);
                intent_qq.putExtra("title", "QQ");
                intent_qq.putExtra("content", userinfor_qq.getText().toString());
                startActivityForResult(intent_qq, 17);
                break;
            case R.id.layout_phone://修改手机
                Intent intent_phone = new Intent(this, ChangeBindActivity.class);
                // The current number is trimmed before it is passed on; as with the password
                // branch, this screen then finishes.
                intent_phone.putExtra("Bind_Phone",userinfor_mobile.getText().toString().trim());
                startActivity(intent_phone);
                finish();
                break;
            case R.id.layout_wechat://修改微信
                Intent intent_wechat = new Intent(this, UpdateInfoActivity.class);
                intent_wechat.putExtra("title", "微信");
                intent_wechat.putExtra("content", userinfor_wechat.getText().toString());
                startActivityForResult(intent_wechat, 17);
                break;
            case R.id.layout_weibo://修改微博
                Intent intent_weibo = new Intent(this, UpdateInfoActivity.class);
                intent_weibo.putExtra("title", "微博");
                intent_weibo.putExtra("content", userinfor_weibo.getText().toString());
                startActivityForResult(intent_weibo, 17);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so no branch below runs unless the launched screen
        // reported RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The camera wrote the photo to strPath. That path goes to the crop screen
                    // only when external storage is mounted; otherwise a toast reports that there
                    // is no SD card.
                    String status = Environment
                            .getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(context,CilpImageActivity.class);
                        intent.putExtra("path",strPath);
                        startActivityForResult(intent,107);
                    } else {
                        Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 17:
                    // Any successful edit on the update screen triggers a full refetch instead of
                    // patching one field.
                    getUserInfoData();
                    break;
                case 107:
                    // The crop screen returns the cropped file path in the "path" extra; when
                    // decoding gives null, the image is neither shown nor uploaded.
                    Bitmap bit = BitmapUtils.decodeBitmap(data.getStringExtra("path"));
                    if (bit != null) {
                        // Both sides are halved; for example, an 800×600 crop becomes 400×300
                        // before it is shown and saved.
                        Bitmap smallBitmap = zoomBitmap(bit, bit.getWidth() / 2,
                                bit.getHeight() / 2);
                        userinfor_head.setImageBitmap(smallBitmap);
                        try {
                            final File file = BitmapUtils.saveImg(smallBitmap);
                            // The MIME subtype is the text after the first dot in the saved path;
                            // for example, "/a/b/123.png" gives "png" and the type "image/png".
                            final String imageType = file.getPath().substring(file.getPath().indexOf(".") + 1, file.getPath().length());
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + imageType), file);
                            // The upload runs asynchronously. With errcode "0" the profile is
                            // refetched so the avatar is loaded from the server; otherwise the
                            // server's errmsg is shown as a toast.
                            HttpRequestUtil.updateUserAvatar(requestBody).enqueue(new Callback<ResultModel<UserInforModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<UserInforModel>> call, Response<ResultModel<UserInforModel>> response) {
                                    // A missing body is passed to onFailure with an IOException
                                    // that names the HTTP status.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0")) {
                                        getUserInfoData();
                                    } else {
                                        Toast.makeText(UserInforActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {

                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;

                case 1012:

                    String path = null;
                    String[] projections = {MediaStore.Images.Media.DATA};
                    // loadInBackground is called directly, so the query runs on this thread; the
                    // DATA column of the first row is taken as the file path.
                    Cursor cursors= new CursorLoader(this,data.getData(), projections,null,null,null).loadInBackground();
                    if(cursors != null && cursors.moveToFirst() && cursors.getColumnIndex(MediaStore.Images.Media.DATA) != -1){
                        int column_index=cursors.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursors.moveToFirst();
                        path=cursors.getString(column_index);
                        Intent intent = new Intent(context,CilpImageActivity.class);
                        intent.putExtra("path",path);
                        startActivityForResult(intent,108);
                        // This break skips the fallback below, which runs only when the loader
                        // returns no cursor, no row or no path column.
                        break;
                    }
                    // Falls back to processDataFromAlbum, whose result, possibly null, still goes
                    // to the crop screen as the "path" extra.
                    path = processDataFromAlbum(data);

                    Intent intent = new Intent(context,CilpImageActivity.class);
                    intent.putExtra("path",path);
                    startActivityForResult(intent,108);
                    break;

                case 108:
                    // Gallery images skip the halving done in the camera branch and are shown and
                    // uploaded at their decoded size.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(data.getStringExtra("path"));
                    userinfor_head.setImageBitmap(bitmap);
                    try {
                        final File file = BitmapUtils.saveImg(bitmap);
                        // When saving gives no file, a log line is written and nothing is
                        // uploaded, though the new image is already shown.
                        if(file == null){
                            Log.e("TAG", "图片为空");
                        }else {
                            // The upload follows the camera branch: the subtype is taken from the
                            // text after the first dot, then the profile is refetched on success
                            // or the server's message is shown as a toast.
                            final String imageType = file.getPath().substring(file.getPath().indexOf(".") + 1, file.getPath().length());
                            RequestBody requestBody = RequestBody.create(MediaType.parse("image/" + imageType), file);
                            HttpRequestUtil.updateUserAvatar(requestBody).enqueue(new Callback<ResultModel<UserInforModel>>() {
                                @Override
                                public void onResponse(Call<ResultModel<UserInforModel>> call, Response<ResultModel<UserInforModel>> response) {
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    if (response.body().getErrcode().equals("0")) {
                                        getUserInfoData();
                                    } else {
                                        Toast.makeText(UserInforActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {

                                }
                            });
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only for request 77 when the first permission was granted; a denial
        // leaves the screen unchanged.
        if (requestCode == 77 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 启动照相程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // This launch writes the photo to image.jpg at the root of external storage, unlike
            // the dialog's camera branch, which uses a generated name under Constants.PATH_ZSCJ.
            File imageFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            // 裁剪页面读取 strPath，需与拍照输出的文件一致
            strPath = imageFile.getPath();
            Uri imageUri = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 从相册返回的数据中取得图片路径
     *
     * @param data
     * @return
     */
    public String processDataFromAlbum(Intent data) {
        // Returns null when the intent carries no URI, or when the query finds no row.
        Uri uri = data.getData();
        String imagePath = null;
        if (uri == null) {
            return imagePath;
        }
        // file 类型的 uri 直接取路径，否则通过 ContentResolver 查询
        if (uri.getScheme().equals("file")) {
            imagePath = uri.getPath();
        } else {
            ContentResolver resolver = this.getContentResolver();
            Cursor cursor = null;
            try {
                // Only the DATA column is requested, so index 0 reads it; the cursor is closed in
                // finally whether or not a row was found.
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

        return imagePath;
    }

    // 根据宽度比和高度比缩放图片
    public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Each scale factor is the target size over the source size on its axis; for example,
        // 800×600 to 400×300 gives 0.5 and 0.5. The aspect ratio changes whenever the two factors
        // differ, and filtering is turned on for smoother results.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

}
