/*
 * Backs up the app's "restposdb" SQLite database whenever any broadcast reaches this receiver. It
 * copies the file to a timestamped name under posipos/database on external storage, asks the media
 * scanner to index the copy, and then prunes that folder to ten files. The steps run in that
 * order, and an exception at any point shows one long toast and skips the rest.
 */
package com.dortaro.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class BackUpManager extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
       // Both BackupData and deleteDbs read this field, and each broadcast overwrites it.
       this.context=context;
        BackupData();
    }

    private void BackupData() {
        try {
            String inFileName = context.getDatabasePath("restposdb").getPath();
            File dbFile = new File(inFileName);
            FileInputStream fis = new FileInputStream(dbFile);
            Calendar c=Calendar.getInstance();
            // Day, month, year, hour, minute and second joined by underscores. Two backups within
            // the same second get the same name, and FileOutputStream overwrites the earlier one.
            SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            String fileName=formatter.format(c.getTime())+".db";
            String db_file="R_iPOS_"+fileName;
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database/";
            String outFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database/"+db_file;
             File fd=new File(dir);
            if(!fd.exists())
                fd.mkdirs();
            // Open the backup file as the output stream
            OutputStream output = new FileOutputStream(outFileName);
            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks; read returns -1 at end of file, which ends the loop.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            // The copy is flushed and closed before the existence check and scan, so the scanner
            // sees a complete file.
            output.flush();
            output.close();
            fis.close();

            File f=new File(outFileName);
            if(f.exists())
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(f);
                intent.setData(uri);
                context.sendBroadcast(intent);
            }

            // Pruning runs after the new backup is written, so the new file counts toward the ten.
            deleteDbs();
        } catch (Exception e) {
            Toast.makeText(context, "Error Back Up Database", Toast.LENGTH_LONG).show();
        }

    }

    // Removes older backup files once more than 10 are present
    private void deleteDbs() {

        String fdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/posipos/database/";
        File dir = new File(fdir);
        int filecount=0;
        int filestodel=0;
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            // Sorts by last-modified time, oldest first. With 13 entries, filestodel is 3 and
            // indices 0 to 2 (the three oldest) are deleted, leaving ten. Every entry in the
            // folder is counted, not only files this class wrote.
            Arrays.sort(children, (a, b) -> Long.compare(new File(dir, a).lastModified(), new File(dir, b).lastModified()));
            filecount=children.length;

            if(filecount>10){
                filestodel=filecount-10;

                for (int i = 0; i < filestodel; i++)
                {
                        new File(dir, children[i]).delete();

                }
            }
        }

    }
}
