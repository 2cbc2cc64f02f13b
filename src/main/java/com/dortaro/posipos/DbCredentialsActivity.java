/*
 * Edits the database connection settings kept in the SQL preferences file, and forwards to
 * MainActivity once they are saved. onCreate fills the fields from the stored values and then
 * calls validateForm, so when "connected" is already true the form is skipped at once. onDbSave
 * stores the trimmed fields, marks the settings as connected and calls validateForm again to
 * leave.
 */
package com.dortaro.posipos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

public class DbCredentialsActivity extends AppCompatActivity {

    EditText serverIp, edit_port, databaseName, imagepath, dbUser, dbPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_credentials);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initialiseViews();
        validateForm();
    }

    private void initialiseViews() {
        serverIp = (EditText) findViewById(R.id.edit_ip);
        edit_port = (EditText) findViewById(R.id.edit_port);
        databaseName = (EditText) findViewById(R.id.edit_db);
        imagepath = (EditText) findViewById(R.id.edit_im_path);
        dbUser = (EditText) findViewById(R.id.edit_db_user);
        dbPass = (EditText) findViewById(R.id.edit_db_pass);
        // The image path field is hidden; it takes the saved imPath's host part, which onDbSave
        // builds imPath from again.
        imagepath.setVisibility(View.INVISIBLE);
        SharedPreferences prefs = getSharedPreferences("SQL", Context.MODE_PRIVATE);
        serverIp.setText(prefs.getString("serverIp", ""));
        edit_port.setText(prefs.getString("portno", ""));
        databaseName.setText(prefs.getString("database", ""));
        dbUser.setText(prefs.getString("user", ""));
        dbPass.setText(prefs.getString("pass", ""));
        imagepath.setText(prefs.getString("imPath", "").replaceFirst("^http://(.*)/$", "$1"));
    }

    /**
     * Every field is saved even if empty, and connected becomes true without any connection
     * attempt, so this screen won't show again while that flag stays true.
     */
    public void onDbSave(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("SQL",
                Activity.MODE_PRIVATE).edit();
        editor.putBoolean("connected", true);
        editor.putBoolean("connectionError", false);
        editor.putString("serverIp", serverIp.getText().toString().trim());
        editor.putString("portno", edit_port.getText().toString().trim());
        editor.putString("database", databaseName.getText().toString().trim());
        editor.putString("user", dbUser.getText().toString().trim());
        editor.putString("pass", dbPass.getText().toString().trim());
        editor.putString("imPath", "http://" + imagepath.getText().toString().trim() + "/");
        // commit writes before returning, so the validateForm call that follows reads connected as
        // true and leaves for MainActivity.
        editor.commit();
        validateForm();
    }

    /**
     * Only the connected flag is checked; the saved field values are not examined.
     */
    private void validateForm(){
        SharedPreferences prefs = getSharedPreferences("SQL", MODE_PRIVATE);
        boolean isSaved = prefs.getBoolean("connected", false);
        if(isSaved){
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
