/*
 * Shows one button that, through root, overwrites two NVRAM Wi-Fi files with copies bundled as raw
 * resources, then offers a reboot. The click handler calls FixIt, which calls extr once per target
 * file. extr stages the resource in the cache directory and has a su shell cat it onto the target,
 * returning 1 only when that shell exits with status 0. FixIt multiplies the two results, so
 * success needs both writes to succeed.
 */
package itz.cod3r.mtk0x10;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends ActionBarActivity {
	private Button Fix;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Fix = (Button)findViewById(R.id.fix);
		Fix.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A result of 1 means both writes succeeded; any other value shows the retry
				// dialog, whose button only dismisses it.
				if (FixIt() == 1) {
					new AlertDialog.Builder(MainActivity.this)
					.setTitle("Successful")
					.setMessage("NVRAM Error fixed successfully. You have to reboot to apply the changes")
					.setPositiveButton("Reboot", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Only a failure to start su reaches the catch; a su that starts
								// and then refuses shows no dialog.
								Runtime.getRuntime().exec(new String[]{"su","-c","reboot now"});
							} catch (IOException e) {
								new AlertDialog.Builder(MainActivity.this)
								.setTitle("Reboot Manually")
								.setMessage("The app can't reboot, maybe SU not allowed. REBOOT MANUALLY")
								.setPositiveButton("OK", null).create().show();
								}
						}
					})
					.setNegativeButton("Maybe Later", null).create().show();
				}
					else{
						new AlertDialog.Builder(MainActivity.this)
						.setTitle("Something went wrong!")
						.setMessage("It seems something went wrong while fixing. Did you give root permission to the app?")
						.setPositiveButton("Retry", null).create().show();
					}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_exit) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public int FixIt(){
		int fixed=0;
		try{
			// Both extr calls always run, left then right, even when the first returns 0; the
			// product is 1 only for 1*1, while 1*0 or 0*1 gives 0.
			fixed = extr(R.raw.wifi, "/data/nvram/APCFG/APRDEB/WIFI")
					*extr(R.raw.wifi_custom, "/data/nvram/APCFG/APRDEB/WIFI_CUSTOM");
		}catch (Exception e){
			fixed = 0;
		}
		return fixed;	
	}
	// Copies a raw resource into the cache dir, then writes it to the target path through a root shell.
	public int extr(int resId, String path){
		try{
			// The staging file is named after the resource id, so each resource gets its own file
			// and a rerun overwrites it.
			File temp = new File(getCacheDir(),resId+"");
			InputStream in = getResources().openRawResource(resId);
			String newFileName = temp.getAbsolutePath();
			OutputStream out = new FileOutputStream(newFileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();
			Process cp = Runtime.getRuntime().exec("su");
			DataOutputStream shell = new DataOutputStream(cp.getOutputStream());
			Log.e("Cat","cat "+temp.getAbsolutePath() + " > "+path + "\n");
			// The command is built by plain concatenation, so both paths must contain no spaces or
			// shell characters.
			shell.writeBytes("cat "+temp.getAbsolutePath() + " > "+path + "\n");
			shell.flush();
			// exit ends the su shell with cat's status.
			shell.writeBytes("exit\n");
			shell.close();
			// Blocks until the su shell exits; status 0 maps to 1 and any other status maps to 0.
			int status = cp.waitFor();
			cp.destroy();
			return status == 0 ? 1 : 0;
		}
		catch (Exception e){
			// Any exception, such as su being absent, counts as a failed write.
			Log.e("EXC", "Exception in copyFile" + e);
			return 0;
		}
	}
}
