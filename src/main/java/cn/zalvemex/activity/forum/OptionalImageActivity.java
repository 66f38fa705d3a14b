package cn.zalvemex.activity.forum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.adapter.OptionalImageAdapter;
import cn.zalvemex.base.BaseExitAnimActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: a grid of the device's images, newest first. The user marks up to 9 minus the "count" extra.
 * Confirm, the toolbar arrow and the back key all return the marked files' full paths as the
 * ArrayList "path" with RESULT_OK (an empty list when nothing is marked).
 */
public class OptionalImageActivity extends BaseExitAnimActivity {

    private static final int MAX_COUNT = 9;
    private static final int REQUEST_READ_STORAGE = 78;

    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mConfirm;
    private GridView mGridView;
    private OptionalImageAdapter mAdapter;
    /**
     * Paths without their leading "/": the adapter loads dirPath + "/" + name, so with an empty
     * dirPath each cell shows the full path.
     */
    private List<String> mImages = new ArrayList<>();
    private String mDirPath = "";
    /**
     * Marked positions; the adapter shows its marker for the value "save".
     */
    private Map<Integer, String> map = new HashMap<>();
    private int mMax;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional_image);

        context = this;

        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mConfirm = (TextView) findViewById(R.id.optional_confirm);
        mGridView = (GridView) findViewById(R.id.optional_image_gv);

        mConfirm.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.page_optional_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        // "count" is the number of images the post already holds.
        mMax = MAX_COUNT - getIntent().getIntExtra("count", 0);
        mConfirm.setText(getString(R.string.page_optional_confirm, 0, mMax));

        mAdapter = new OptionalImageAdapter(context, mImages, mDirPath);
        mAdapter.setMap(map);
        mGridView.setAdapter(mAdapter);

        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                Toast.makeText(context, R.string.page_optional_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the DATA column of every image in MediaStore, newest first.
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        mImages.clear();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && path.startsWith("/")) {
                mImages.add(path.substring(1));
            }
        }
        cursor.close();
        map.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (map.containsKey(position)) {
            map.remove(position);
        } else if (map.size() < mMax) {
            map.put(position, "save");
        } else {
            Toast.makeText(context, getString(R.string.page_optional_max, mMax), Toast.LENGTH_SHORT).show();
            return;
        }
        mConfirm.setText(getString(R.string.page_optional_confirm, map.size(), mMax));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the marked images, in grid order, as full paths. The caller reads the list without
     * checking, so it is always set.
     */
    private void back() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            if (map.containsKey(i)) {
                paths.add(mDirPath + "/" + mImages.get(i));
            }
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("path", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button has no view id, so its clicks arrive here as -1.
            case View.NO_ID:
            case R.id.optional_confirm:
                back();
                break;
        }
    }
}
