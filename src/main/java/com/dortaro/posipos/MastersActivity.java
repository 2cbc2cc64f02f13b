package com.dortaro.posipos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Masters menu, reached from HomeActivity.onMasters. Each master screen returns here through its
 * Close button; Back on this screen returns to HomeActivity.
 */
public class MastersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masters);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public void onCategory(View v) {
        Intent intent = new Intent(this, CategoryMasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onItems(View v) {
        Intent intent = new Intent(this, ItemMasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onKot(View v) {
        Intent intent = new Intent(this, KotPrinterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onUsers(View v) {
        Intent intent = new Intent(this, UserMangeActivity.class);
        startActivity(intent);
        finish();
    }

    public void onEmployees(View v) {
        Intent intent = new Intent(this, EmployeeMasterActivity.class);
        startActivity(intent);
        finish();
    }

    public void onHome(View v) {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * HomeActivity was finished when this screen opened, so Back goes to it explicitly.
     */
    @Override
    public void onBackPressed() {
        onHome(null);
    }
}
