/*
 * Shows a static information screen from the activity_iinformation layout. It turns the window
 * title bar black with a centred title and draws a faint copy of the background drawable behind
 * the content; the options menu comes from the matching menu resource.
 */
package com.zalbevia.stegais;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IInformationActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iinformation);


        // The casts assume the title view's parent is a FrameLayout whose first child is the title
        // TextView; any other window decor makes them fail.
        View title = getWindow().findViewById(android.R.id.title);
        FrameLayout titlebar = (FrameLayout)title.getParent();
        titlebar.setBackgroundColor(Color.BLACK);
        TextView titletext = (TextView)titlebar.getChildAt(0);
        titletext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        Drawable myBackground = getResources().getDrawable(R.drawable.background);
        // An alpha of 30 out of 255 leaves the background about 12% opaque.
        myBackground.setAlpha(30);
        getWindow().setBackgroundDrawable(myBackground);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_iinformation, menu);
        return true;
    }

}
