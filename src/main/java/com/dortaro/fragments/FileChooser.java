/*
 * onCreate picks a start folder and calls fill, which rebuilds entries and a matching list of
 * display names and sets a new ArrayAdapter. The click handler relies on entries and the adapter's
 * rows lining up position by position. A folder goes back into fill, and a file ends the activity
 * with its result. currentDir and tv_path reflect the last folder filled.
 */
package com.dortaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortaro.posipos.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file for HomeActivity's restore. It opens in the backup folder (/sdcard/posipos/database)
 * when that exists, otherwise at the storage root; folders open on click and ".." goes up. The
 * picked file comes back with RESULT_OK as "GetFileName" (the name) and "GetPath" (its folder).
 */
public class FileChooser extends Activity {

    File currentDir;
    ListView lv_files;
    TextView tv_path;
    /**
     * Matches the names shown in the list: index i of both refers to the same File.
     */
    ArrayList<File> entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        lv_files = (ListView) findViewById(R.id.lv_files);
        tv_path = (TextView) findViewById(R.id.tv_path);

        // isDirectory is false both when the folder is absent and when the path is a plain file,
        // and either case falls back to the storage root.
        File backups = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database");
        fill(backups.isDirectory() ? backups : Environment.getExternalStorageDirectory());

        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because fill builds entries and the adapter's names in the same pass.
                File f = entries.get(position);
                if (f.isDirectory()) {
                    fill(f);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("GetFileName", f.getName());
                    // getParent gives the folder path without the file name, so the two extras
                    // together identify the file.
                    intent.putExtra("GetPath", f.getParent());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shows the folder's contents: "..", then folders, then files, each by name.
     */
    private void fill(File dir) {
        currentDir = dir;
        tv_path.setText(dir.getAbsolutePath());
        entries = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        File parentDir = dir.getParentFile();
        // ".." is offered only if a parent exists and can be read. At the top of the file system,
        // or under an unreadable parent, there is no way up.
        if (parentDir != null && parentDir.canRead()) {
            entries.add(parentDir);
            names.add("..");
        }
        // listFiles returns null when the folder cannot be read, which leaves at most the ".."
        // entry.
        File[] files = dir.listFiles();
        if (files != null) {
            // File sorts by path, and all paths here share one folder, so this is name order,
            // case-sensitive on Android's Unix-like file system.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isDirectory()) {
                    entries.add(f);
                    // A trailing "/" marks folders in the list.
                    names.add(f.getName() + "/");
                }
            }
            // A second pass puts the files after all the folders, keeping both groups in sorted
            // order.
            for (File f : files) {
                if (!f.isDirectory()) {
                    entries.add(f);
                    names.add(f.getName());
                }
            }
        }
        lv_files.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
