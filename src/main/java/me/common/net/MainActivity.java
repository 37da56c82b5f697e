/*
 * Activity whose onCreate only calls the superclass; each click puts a username and a password
 * entry into one raw HashMap, and repeated clicks overwrite the same two keys.
 */
package me.common.net;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    HashMap params = new HashMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    public void click(View v) {

        params.put("username", "demo_user");
        params.put("password", "PASSWORD_PLACEHOLDER");

    }

}
