/*
 * Shows the settings screen: a toolbar with a back arrow, a reset row and the app's version name.
 * Tapping reset asks for confirmation. On Yes it clears data through AppDataManager, closes this
 * screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP so the app comes back up with the
 * reset data.
 */
package com.eltemex.artsapps.hdvideoplayer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eltemex.artsapps.hdvideoplayer.b.AppDataManager;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends AppCompatActivity {
	LinearLayout resetLayout;
	TextView versionText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setTitle("Settings");
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The navigation arrow simply finishes this screen and returns to whatever launched it.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		        	   finish();
		            }
		        });
		
		resetLayout = (LinearLayout)findViewById(R.id.LLreset);
		resetLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingsActivity.this);
                builder.setMessage("Restart app to apply changes ?");
                builder.setCancelable(true);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The reset goes through the shared singleton and receives the
                                // application context, not this activity.
                                AppDataManager appDataManager=AppDataManager.getInstance();
                                appDataManager.reset(getApplicationContext());
                                 // A Timer with delay 0 runs the task once on the timer's own
                                 // thread; timer.cancel at the end stops that thread after its
                                 // single run.
                                 final Timer timer = new Timer();
                                 timer.schedule(new TimerTask() {
                					
                					@SuppressLint("WrongConstant")
                					@Override
                					public void run() {
                						SettingsActivity.this.finish();
                						Intent mStartActivity = new Intent(getApplicationContext(), MainActivity.class);
                						// With standard launch mode, CLEAR_TOP closes activities
                						// above an existing MainActivity and recreates it, so its
                						// onCreate runs and rescans.
                						mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                						startActivity(mStartActivity);
                						timer.cancel();
                					}
                				}, 0);
                            }
                    });

                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the prompt without resetting anything.
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
			}
		});

		versionText = (TextView)findViewById(R.id.tvversiondescription);
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package with no extra flags, only to read its versionName.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText("V "+pInfo.versionName);
	}

}
