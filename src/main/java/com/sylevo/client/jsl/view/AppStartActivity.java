/*
 * Shows a full-screen splash layout for three seconds, then closes itself and opens a web screen.
 * A VIEW intent whose data URI has an "address" query parameter sends the user to the course
 * detail screen for that address. Any other launch opens the home web page. The delay is posted on
 * the application's shared handler, and onDestroy clears that handler.
 */
package com.sylevo.client.jsl.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.sylevo.client.jsl.R;
import com.sylevo.client.jsl.application.MyApplication;
import com.sylevo.client.jsl.base.BaseFinishActivityManager;
import com.sylevo.client.jsl.web.BaseWebActivity;
import com.sylevo.client.jsl.web.CourseDetailActivity;

/**
 * 启动页
 */
public class AppStartActivity extends BaseFinishActivityManager {

    /**
     * Stays "" unless a VIEW link supplies it. getQueryParameter gives null when the parameter is
     * absent, and TextUtils.isEmpty treats null and "" alike, so both open the home page.
     */
    private String address="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_appstart);
        this.addActivity(this);
        Intent intent=getIntent();
        String action=intent.getAction();
        if(Intent.ACTION_VIEW.equals(action)){
            Uri uri=intent.getData();
            if(uri!=null){
                address=uri.getQueryParameter("address");
            }
        }
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppStartActivity.this.finish();

                if(!TextUtils.isEmpty(address)){
                    //启动课程详情
                    Intent intent=new Intent(AppStartActivity.this, CourseDetailActivity.class);
                    // The address value is appended as-is to the site's base URL, with no encoding
                    // or checking.
                    intent.putExtra("url","https://learning.example/"+address);
                    startActivity(intent);
                }else{
                    //启动首页
                    Intent intent=new Intent(AppStartActivity.this, BaseWebActivity.class);
                    intent.putExtra("url", "https://learning.example");
                    startActivity(intent);
                }

            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the shared handler, not only
        // this splash task. Leaving before the three seconds pass therefore cancels the
        // navigation.
        MyApplication.getHandler().removeCallbacksAndMessages(null);
    }
}
