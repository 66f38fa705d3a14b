package cn.zalvemex.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

import cn.zalvemex.util.Constants;

/**
 * Base of the launch and main screens: an AppCompatActivity that is its own click listener.
 * onCreate makes sure the app's storage directories (Constants.PATH_ZSCJ and its image folder)
 * exist, since camera output and saved images are written there.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new File(Constants.PATH_ZSCJ_IMAGE).mkdirs();
    }

    @Override
    public void onClick(View v) {
    }
}
