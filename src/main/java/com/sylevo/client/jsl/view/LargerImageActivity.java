package com.sylevo.client.jsl.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.sylevo.client.jsl.utils.MyBitmapUtils;

/**
 * 查看大图: shows the picture at extra "b" (its path) over the whole screen; a tap closes it.
 */
public class LargerImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(MyBitmapUtils.loadBitmap(getIntent().getStringExtra("b")));
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
    }
}
