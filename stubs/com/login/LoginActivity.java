package com.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotia.frame2d.R;

/**
 * Stand-in for the sign-in service, which is not rebuilt here: nothing is checked against any
 * account. A name field and a button; the button returns RESULT_OK with "username" (the name as
 * typed) and "islogged" (true when a name was typed, false when the field is empty).
 */
public class LoginActivity extends Activity {

    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        nameView = (EditText) findViewById(R.id.login_name);
        Button button = (Button) findViewById(R.id.login_button);
        button.setOnClickListener(new LoginClickListener());
    }

    class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String name = nameView.getText().toString();
            Intent data = new Intent();
            data.putExtra("username", name);
            data.putExtra("islogged", name.length() > 0);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
