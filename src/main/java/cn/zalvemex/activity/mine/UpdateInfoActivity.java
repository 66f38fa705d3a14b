/*
 * Edits one text field of the user's profile, chosen by the title passed in the intent, and saves
 * it to the server. onCreate reads the title and current value from intent extras and fills the
 * editor. The save menu item compares the new text with that value, builds a map keyed by the
 * field the title names, and calls updateUserInfor. On success it returns RESULT_OK to the caller
 * and closes.
 */
package cn.zalvemex.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.model.ResultModel;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.net.HttpRequestUtil;
import cn.zalvemex.util.Utils;
import cn.zalvemex.widget.ClearEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改个人资料
 */
public class UpdateInfoActivity extends BaseExitAnimActivity {
    private Toolbar mToolbar;
    private TextView mTitle;
    private ClearEditText info_edit;
    /**
     * title and content come from intent extras; info holds the text being saved.
     */
    private String title;
    private String content;
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);

        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        initView();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbar.setTitle("");
        mTitle.setText(title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
        // Toolbar menu clicks are handled in onMenuItemClick.
        mToolbar.setOnMenuItemClickListener(this);
        info_edit = (ClearEditText) findViewById(R.id.info_edit);
        // A missing extra becomes an empty string, so content.equals(info) in onMenuItemClick
        // never runs on null.
        if (content == null || content.equals("")){
            content = "";
        }
        info_edit.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case View.NO_ID:
                finish();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                info = info_edit.getText().toString();
                // Empty text is rejected with a prompt and nothing is sent.
                if (info != null && !info.equals("")){
                    // Unchanged text reports success and closes without a request.
                    if (content.equals(info)){
                        Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Map<String,String> map = new HashMap<>();
                        // The key comes from the toolbar title, which was set from the title
                        // extra; a title matching none of the four sends an empty map.
                        if (mTitle.getText().toString().equals("昵称")){
                            map.put("nickname",info);
                        }else if (mTitle.getText().toString().equals("QQ")){
                            map.put("qq",info);
                        }else if (mTitle.getText().toString().equals("微信")){
                            map.put("wechat",info);
                        }else if (mTitle.getText().toString().equals("微博")){
                            map.put("weibo",info);
                        }
                        // Checked after the map is built but before sending: 13 characters pass,
                        // 14 or more are refused.
                        if (info_edit.getText().toString().length() > 13){
                            Toast.makeText(this,"不能超过13个字符",Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        HttpRequestUtil.updateUserInfor(map).enqueue(new Callback<ResultModel<UserInforModel>>() {
                            @Override
                            public void onResponse(Call<ResultModel<UserInforModel>> call, Response<ResultModel<UserInforModel>> response) {
                                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                if (response.body().getErrcode().equals("0")){
                                    Toast.makeText(UpdateInfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(UpdateInfoActivity.this, UserInforActivity.class);
                                    // The result intent carries no extras; the caller receives
                                    // RESULT_OK only.
                                    UpdateInfoActivity.this.setResult(RESULT_OK, intent);
                                    UpdateInfoActivity.this.finish();
                                }else{
                                    Toast.makeText(UpdateInfoActivity.this, Utils.responseErrorCode(response.body().getErrcode()), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResultModel<UserInforModel>> call, Throwable t) {
                                // A taken nickname comes back as field errors that do not parse as a
                                // user, so it arrives here; a failed request is an IOException.
                                Toast.makeText(UpdateInfoActivity.this, t instanceof IOException ? getString(R.string.net_error) : "昵称已占用", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    Toast.makeText(this,"请输入内容",Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returns true for every menu item, including items not handled above.
        return true;
    }
}
