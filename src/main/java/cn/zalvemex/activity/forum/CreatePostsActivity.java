/*
 * Lets a signed-in user compose a forum post: a title, body text, and up to nine images taken with
 * the camera or picked in OptionalImageActivity. mPath holds the chosen image paths followed by an
 * "add" entry that must stay last, because the grid, the click handler and the upload loop all
 * treat the final slot as the add button. A send click checks the login token and user, locks
 * further sends with isClick, shows a progress dialog and calls createPostData. createPostData
 * encodes the images, validates the text, and posts a multipart map. Camera, album and login
 * results come back through onActivityResult.
 */
package cn.zalvemex.activity.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.mine.LoginActivity;
import cn.zalvemex.adapter.CreatePostsAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.CreatPostsModel;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.BitmapUtils;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.DialogUtils;
import cn.zalvemex.util.NetworkUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.util.Variable;
import cn.zalvemex.widget.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 发帖页面
 */
public class CreatePostsActivity extends BaseExitAnimActivity {

    // 定义请求码常量，发相册
    public static final int REQUEST_CODE_ALBUM = 2;
    // 定义请求码常量，拍照
    public static final int REQUEST_CODE_CAPTURE = 1;
    // 定义成员变量，返回的数据
    private ArrayList<String> mPath = new ArrayList<>();
    private MyGridView mGridView;
    // 定义成员变量，相机返回的路径
    private String mCurrentPath;
    private Toolbar mToolbar;
    private TextView mTitle ;
    private CircleImageView mHead ;
    private TextView create_send;
    private EditText create_post_title;
    private EditText create_post_content;
    private CreatePostsAdapter createPostAdapter;
    private LinearLayout right_layout;

    /**
     * Holds this activity, so toasts, dialogs, Glide loads and intents built inside listeners
     * still get a Context.
     */
    private Context context;
    //点击图片标记
    public static int count = 0 ;
    /**
     * This blocks repeated sends while a request is running. Every exit path of createPostData must
     * set it back to true and close the progress dialog, or the send button stays locked.
     */
    private boolean isClick = true;
    /**
     * Multipart parts for one send, keyed by part name; cleared at the start of each
     * createPostData so parts from an earlier failed attempt are not resent.
     */
    private Map<String,RequestBody> map = new HashMap<String,RequestBody>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_posts);
        context=this;
        findView();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView)findViewById(R.id.toolbar_title);
        mHead = (CircleImageView)findViewById(R.id.toolbar_posts_head);
        mGridView = (MyGridView) findViewById(R.id.grid_view);
        create_post_title = (EditText) findViewById(R.id.create_post_title);
        create_post_content = (EditText) findViewById(R.id.create_post_content);
        create_send= (TextView) findViewById(R.id.create_send);
        create_send.setOnClickListener(this);
        // Puts the "add" entry at the end of the list; every later insertion goes at mPath.size()
        // - 1 so this entry always stays last.
        mPath.add("add");

        //设置相关沉浸式Toolbar
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // 在Toolbar中添加导航按钮
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // 注册Navigation点击监听
        mToolbar.setNavigationOnClickListener(this);

        // Without a token the header shows only the default portrait; with a token but no loaded
        // user it clears the nickname and also shows the default portrait.
        if(Variable.ACCESS_TOKEN==null||"".equals(Variable.ACCESS_TOKEN)){
                mHead.setVisibility(View.VISIBLE);
                mHead.setImageResource(R.mipmap.icn_postdetails_portrait);
        }else{
            if (UserInforModel.getInstance()!=null){
                mHead.setVisibility(View.VISIBLE);
                mTitle.setText(UserInforModel.getInstance().getNickname());//昵称
                Utils.getGlide(context, UserInforModel.getInstance().getAvatar(), mHead, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);//头像
            }else{
                mHead.setVisibility(View.VISIBLE);
                mTitle.setText("");//昵称
                mHead.setImageResource(R.mipmap.icn_postdetails_portrait);
            }
        }




        // 把添加图片的按钮放在数据的末端
        createPostAdapter = new CreatePostsAdapter(this, mPath);
        mGridView.setAdapter(createPostAdapter);
        // Item clicks reach onItemClick, which reacts only to the last cell, the add button.
        mGridView.setOnItemClickListener(this);
    }
    /**
     * Wraps a form value as a text/plain part for the multipart map.
     */
    private RequestBody getBody(String str){
        return RequestBody.create(MediaType.parse("text/plain"), str);
    }

    private void createPostData() {
        map.clear();
        map.put("title", getBody(create_post_title.getText().toString().trim()));
        map.put("content", getBody(create_post_content.getText().toString().trim()));
        Random random = new Random(999999999);
        // A size above 1 means at least one real image besides the "add" entry; the loop bound
        // size() - 1 skips that last entry, so it is never uploaded.
        if (mPath.size() > 1) {
            for (int i = 0; i < mPath.size() - 1; i++) {
                if (mPath.get(i).equals("add")) {
                    mPath.remove(i);
                    i--;
                }
                // Each image is decoded and written out again through BitmapUtils.saveImage; that
                // saved file is uploaded, not the original path.
                Bitmap bitmap = BitmapUtils.decodeBitmaps(mPath.get(i));
                File file = BitmapUtils.saveImage(bitmap);
                // The MIME subtype is everything after the first dot of the saved path, e.g.
                // "/cache/123.png" gives "png" and the part type "image/png".
                String imageType = file.getPath().substring(file.getPath().indexOf(".") + 1, file.getPath().length());
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + imageType), file);
                // The key carries a quoted filename fragment so the part is sent as a file, and
                // the random number keeps keys distinct; with equal keys the HashMap would keep
                // only the last image.
                map.put("images[]\"; filename=\"" + random.nextLong() + ".png", requestFile);//添加多文件
            }
        }
        // Checks run in order: title not empty, title at most 20 characters after trim (20 passes,
        // 21 is rejected), content not empty, then network. Every failing branch releases isClick
        // and closes the dialog. Images are already encoded before these checks run.
        if(!"".equals(create_post_title.getText().toString().trim())){
            if(create_post_title.getText().toString().trim().length()<21){
                if(!"".equals(create_post_content.getText().toString().trim())){
                    if(NetworkUtil.isNetWork(context)){
                        HttpRequestUtil.creatPost(map).enqueue(new Callback<ResultModel<CreatPostsModel>>() {
                            @Override
                            public void onResponse(Call<ResultModel<CreatPostsModel>> call, Response<ResultModel<CreatPostsModel>> response) {
                                // A missing body is routed to onFailure with the HTTP code, so the
                                // same cleanup and network-error toast apply and the getErrcode
                                // call below never sees null.
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                DialogUtils.closeProgressDialog();
                                isClick = true;
                                count = 0 ;
                                // Errcode "0" means the post was created and the screen closes;
                                // any other code shows the server's message and keeps the draft
                                // for another try.
                                if(response.body().getErrcode().equals("0")){
                                    Toast.makeText(CreatePostsActivity.this, "发帖成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    Toast.makeText(CreatePostsActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultModel<CreatPostsModel>> call, Throwable t) {
                                count = 0 ;
                                DialogUtils.closeProgressDialog();
                                isClick = true;
                                Toast.makeText(CreatePostsActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        // Without a network the lock is released and the dialog closed, but no
                        // message is shown.
                        isClick = true;
                        DialogUtils.closeProgressDialog();
                    }
                }else{
                    isClick = true;
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(this, "帖子内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }else{
                isClick = true;
                DialogUtils.closeProgressDialog();
                Toast.makeText(this, "帖子标题只能包含至多20个字符", Toast.LENGTH_SHORT).show();
            }
        }else{
            isClick = true;
            DialogUtils.closeProgressDialog();
            Toast.makeText(this, "帖子标题不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last position, the add button, opens the picker; taps on chosen images do
        // nothing here.
        if (position == mPath.size() - 1) {

            // A size below 10 allows at most nine images plus the "add" entry; with nine chosen
            // the size is 10 and the limit toast shows.
            if (mPath.size() < 10) {
                new AlertDialog.Builder(this).setItems(new String[]{
                                "相机", "相册"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                // which 0 is camera, 1 is album. The camera branch keeps its
                                // output file path in mCurrentPath because the photo is written
                                // there and onActivityResult reads that same field.
                                switch (which) {
                                    case 0: {
                                        // which代表选择的位置
                                        // 定义变量，用于拍照后图片的保存
                                        mCurrentPath = Constants.PATH_ZSCJ_IMAGE + System.currentTimeMillis() + ".png";
                                        // 调用系统相机的组件  ACTION_IMAGE_CAPTURE
                                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // 指定拍照图片的保存路径
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(mCurrentPath)));
                                        // 启动该组件
                                        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
                                    }
                                    break;
                                    case 1:
                                        // Sends the number of images already chosen, e.g. three
                                        // images give a size of 4 and a count of 3.
                                        intent = new Intent(CreatePostsActivity.this, OptionalImageActivity.class);
                                        // 发送限制给下一个页面
                                        intent.putExtra("count", mPath.size() - 1);
                                        startActivityForResult(intent, REQUEST_CODE_ALBUM);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            } else {
                // Reached when nine images are already chosen.
                Toast.makeText(this, "上传图片已上限", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back press resets the static count before finishing, as the other exit paths do.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            count = 0 ;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.create_send:
                // Without a token the user is sent to login with request code 28, which
                // onActivityResult uses to refresh the header afterwards.
                if(Variable.ACCESS_TOKEN==null||Variable.ACCESS_TOKEN.equals("")){
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("INTO_LOGIN_TAG","CreatePostsActivity");
                    startActivityForResult(intent,28);
                }else{
                    if(UserInforModel.getInstance()!=null){
                        // The lock is taken and the dialog shown before createPostData, which is
                        // responsible for releasing both on every outcome.
                        if (isClick){
                            isClick = false;
                            DialogUtils.createProgressDialog(context);
                            //发帖接口请求
                            createPostData();
                        }
                    }else{
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // A clicked view with no id closes the screen and resets count, like the back key.
            case View.NO_ID:
                count = 0 ;
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CAPTURE:
                try {
                    // Success is judged by decoding the file at mCurrentPath rather than by
                    // resultCode: only a non-null bitmap adds the path and increments count.
                    if (mCurrentPath != null && !"".equals(mCurrentPath)) {
                        Bitmap bitmap = BitmapUtils.decodeCameraBitmap(mCurrentPath);
                        if (null != bitmap) {
                            // Inserting at size() - 1 keeps "add" last, e.g. ["a","add"] becomes
                            // ["a",photo,"add"].
                            mPath.add(mPath.size() - 1, mCurrentPath);
                            //点击图片标记
                            count ++ ;
                            createPostAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    Log.e("caream--e--", e + "");
                }
                break;
            case REQUEST_CODE_ALBUM:// 相册
                // 添加返回的图片路径，实现数据展示
                if (data.getExtras().getStringArrayList("path").size() > 0) {
                    // All returned paths are inserted in one call just before "add", keeping their
                    // order.
                    mPath.addAll(mPath.size() - 1, data.getExtras().getStringArrayList("path"));
                    createPostAdapter.notifyDataSetChanged();
                }
                break;
            case 28://登录界面

                // After login the header is refreshed only if a token now exists and the user
                // instance was loaded.
                if(Variable.ACCESS_TOKEN!=null&&!("".equals(Variable.ACCESS_TOKEN))){
                    Toast.makeText(context, R.string.success_login, Toast.LENGTH_SHORT).show();
                    if(UserInforModel.getInstance()!=null){
                        mHead.setVisibility(View.VISIBLE);
                        mTitle.setText(UserInforModel.getInstance().getNickname());//昵称
                        Utils.getGlide(context, UserInforModel.getInstance().getAvatar(), mHead, R.mipmap.icn_postdetails_portrait, R.mipmap.icn_postdetails_portrait);//头像
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除缓存文件
        BitmapUtils.delete();
    }
}
