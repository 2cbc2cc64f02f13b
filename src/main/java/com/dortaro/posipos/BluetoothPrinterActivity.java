/*
 * Sends prepared bytes to a paired Bluetooth printer and then moves on to the next screen.
 * onCreate copies the shared PosUtils order and bill buffers, or takes report text from the
 * intent, and calls setPrint. setPrint reads the saved printer name, findBTbyName matches it among
 * the bonded devices, and OpenBluetooth connects an RFCOMM socket on a pool thread. Its
 * onPostExecute calls sendData on the main thread, which writes the bytes and posts closeBT
 * through closehandler. closeBT closes the streams in the background while completedAction picks
 * the next screen from PosUtils.activitycode.
 */
package com.dortaro.posipos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dortaro.util.PosUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothPrinterActivity extends Activity {

    /**
     * Progress dialog built by createPB; stays null until createPB runs.
     */
    Dialog alertDialog = null;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * The socket and streams are assigned by OpenBluetooth on a pool thread and then used by
     * sendData and CloseBluetooth; they stay null until a connection is attempted.
     */
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * bos receives the order bytes and bos2 the bill bytes, copied in onCreate, so later writes to
     * the PosUtils buffers don't change what this activity prints.
     */
    ByteArrayOutputStream bos, bos2;
    BluetoothGatt bg;
    /**
     * Created in onCreate on the main thread, so runnables posted to it, such as r, run on the
     * main thread.
     */
    Handler closehandler;
    byte[] readBuffer;
    int readBufferPosition;
    /**
     * volatile because CloseBluetooth sets it from a pool thread, and other threads must see the
     * new value.
     */
    volatile boolean stopWorker;
    /**
     * Posted 1000 ms after the final flush, so the close waits that long after the last write; an
     * IOException from closeBT is only logged.
     */
    final Runnable r = new Runnable() {
        public void run() {
            try {
                closeBT();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * val is the text sent as-is in report mode. isReport comes from the boolean extra "from",
     * which is false when absent, and then the buffered order and bill are printed instead.
     */
    String val;
    boolean isReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_printer);
        setTitle("Bluetooth Print");
        // requestPermissions returns at once without waiting for the user, so onCreate goes on to
        // setPrint while the permission prompts are still open.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    8866);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    8867);
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH},
                    8868);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                    8869);
        }
        closehandler = new Handler();
        val = getIntent().getStringExtra("val");
        isReport = getIntent().getBooleanExtra("from", false);
        bos = new ByteArrayOutputStream();
        bos2 = new ByteArrayOutputStream();
        // Either PosUtils buffer may be null, which leaves its copy empty. An empty bos2 makes the
        // bill step write nothing, but the close is still scheduled.
        try {
            if (PosUtils.poutorder != null)
                PosUtils.poutorder.writeTo(bos);
            if (PosUtils.poutbill != null)
                PosUtils.poutbill.writeTo(bos2);
        } catch (Exception e) {

        }
        setPrint();
    }

    /**
     * Printing needs "PSaved" set in the Qprinter preferences. If a device and socket are already
     * held, the data goes out at once; otherwise the saved PName is looked up, with IPOSZEBRA used
     * when none is stored.
     */
    public void setPrint() {
        SharedPreferences printerPrefs = getSharedPreferences("Qprinter", Activity.MODE_PRIVATE);
        if (printerPrefs.getBoolean("PSaved", false)) {
            // In a fresh activity both fields are null, so the call from onCreate always goes
            // through findBTbyName and OpenBluetooth.
            if (mmDevice != null && mmSocket != null) {
                try {
                    sendData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                findBTbyName(printerPrefs.getString("PName", "IPOSZEBRA"));
        } else {
            // With no saved printer nothing is sent, and completedAction moves on as if printing
            // had finished.
            Toast.makeText(getApplicationContext(), "Printer Not Found", Toast.LENGTH_SHORT).show();
            completedAction();
        }
    }

    private void createPB() {
        alertDialog = new Dialog(BluetoothPrinterActivity.this);
        alertDialog.setContentView(R.layout.custom_alert_progress);
        alertDialog.setCancelable(true);
        ProgressBar pbbbar = (ProgressBar) alertDialog
                .findViewById(R.id.progressbar);
        pbbbar.setVisibility(View.VISIBLE);
        // Overrides the setCancelable(true) above, so the back key and taps outside the dialog
        // can't dismiss the spinner.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These request codes match the ones passed to requestPermissions in onCreate.
        switch (requestCode) {
            case 8866: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
            case 8867: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
            case 8868: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
            case 8869: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    /**
     * Name matching ignores case, and the first bonded match wins. The enable-Bluetooth request is
     * asynchronous, so the bonded-device lookup runs at once without waiting for the user. With no
     * bonded devices the Printer Not Found dialog shows, as for a name that matches none.
     */
    void findBTbyName(String pName) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth goes on as when no printer is saved.
            if (mBluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), "Printer Not Found", Toast.LENGTH_SHORT).show();
                completedAction();
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    if (device.getName().equalsIgnoreCase(pName)) {
                        mmDevice = device;
                        break;
                    }
                }
                // On a match, the connect runs asynchronously and this method returns; printing
                // continues in OpenBluetooth.onPostExecute.
                if (mmDevice != null) {
                    openBT();
                } else {
                    // The dialog can't be cancelled, so OK is its only exit, and OK leads to
                    // completedAction so the next screen still opens.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(BluetoothPrinterActivity.this);

                    // Setting Dialog Title
                    alertDialog.setTitle("Printer Not Found...");

                    // Setting Dialog Message
                    alertDialog.setMessage("Please Connect an Printer");

                    // On pressing OK button
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            completedAction();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connecting blocks, so it runs on the shared thread pool instead of the main thread;
     * doInBackground ignores the empty-string argument.
     */
    void openBT() throws IOException {
        OpenBluetooth openBluetooth = new OpenBluetooth();
        openBluetooth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Runs on the main thread, called from setPrint or OpenBluetooth.onPostExecute, and writes
     * straight to the socket. Report mode sends val's bytes in the platform default charset and
     * closes 1000 ms later. Otherwise the order bytes go first, the bill bytes 1000 ms later, and
     * the close another 1000 ms after that, so a receipt print takes about 2000 ms from first
     * write to close.
     */
    void sendData() throws IOException {
        try {
            if (isReport) {
                mmOutputStream.write(val.getBytes());
                mmOutputStream.flush();
                closehandler.postDelayed(r, 1000);
            } else {
                bos.writeTo(mmOutputStream);
                // flush on a ByteArrayOutputStream does nothing; the socket stream's flush is what
                // pushes the bytes out.
                bos.flush();
                mmOutputStream.flush();
                // This Handler is also bound to the main looper, because sendData runs on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bos2.writeTo(mmOutputStream);
                            bos2.flush();
                            mmOutputStream.flush();
                            // Replaces the shared bill buffer with an empty one once the bill is
                            // sent, so the next print doesn't repeat it; PosUtils.poutorder is
                            // left as it is.
                            PosUtils.poutbill = new ByteArrayOutputStream();
                            closehandler.postDelayed(r, 1000);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * If nothing was opened, the activity just finishes and skips completedAction's navigation.
     * Otherwise the streams close in the background while completedAction runs at once, so the
     * next screen can open before the socket is closed.
     */
    void closeBT() throws IOException {
        if (mmOutputStream == null && mmInputStream == null && mmSocket == null)
            finish();
        else {
            CloseBluetooth closeBluetooth = new CloseBluetooth();
            closeBluetooth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            completedAction();
        }
    }

    /**
     * Routes by PosUtils.activitycode. Codes 3 and 6 are rewritten to 2 and 5 before finishing.
     * Code 5 sets tableid to 500 and roomCaption to TakeAway before opening QuickSalesActivity.
     * Any code not listed here leaves this activity open.
     */
    private void completedAction() {
        if (PosUtils.activitycode == 1) {
            finish();
        } else if (PosUtils.activitycode == 2) {
            Intent intent = new Intent(getApplicationContext(), StoreTablesActivity.class);
            startActivity(intent);
            finish();
        } else if (PosUtils.activitycode == 3) {
            PosUtils.activitycode = 2;
            finish();
        } else if (PosUtils.activitycode == 5) {
            PosUtils.tableid = 500;
            PosUtils.roomCaption = "TakeAway";
            Intent intent = new Intent(getApplicationContext(), QuickSalesActivity.class);
            startActivity(intent);
            finish();
        } else if (PosUtils.activitycode == 6) {
            PosUtils.activitycode = 5;
            finish();
        } else if (PosUtils.activitycode == 7) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Closes the output stream, then the input stream, then the socket, on a pool thread. An
     * exception at one step skips the later closes and is only logged. stopWorker is set first so
     * that code polling it sees the stop.
     */
    @SuppressWarnings("deprecation")
    public class CloseBluetooth extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                stopWorker = true;
                if (mmOutputStream != null)
                    mmOutputStream.close();
                if (mmInputStream != null)
                    mmInputStream.close();
                if (mmSocket != null)
                    mmSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return z;
        }
    }

    /**
     * Connects the RFCOMM socket in doInBackground and passes the outcome through isSuccess to
     * onPostExecute, which runs on the main thread. On success the data is sent; on failure
     * printing is skipped and completedAction runs with no message shown.
     */
    @SuppressWarnings("deprecation")
    public class OpenBluetooth extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String r) {
            if (isSuccess) {
                try {
                    sendData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                completedAction();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Standard SerialPortService ID
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                // connect blocks until the link is up or throws. If it throws, mmSocket is already
                // assigned but the streams stay null and isSuccess is false.
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                // Set last, so isSuccess is true only when the socket and both streams exist.
                isSuccess = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                isSuccess = false;
            }
            return z;
        }
    }

}
