/*
 * Plays an audio stream from a URL given in a start Intent using an ExoPlayer built in onCreate.
 * On Android O and later, onCreate also creates a low-importance notification channel. Each
 * onStartCommand reads the station and podcast extras, promotes the service to foreground on O and
 * later with a notification from getNotification, and then either starts or stops playback
 * depending on the "state" extra. It records the station id and whether playback is on in the
 * "perfil" preferences, and onDestroy releases the player, cancels notifications and resets those
 * two values.
 */
package es.fenrerix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class MusicPlayerService extends Service {
	private String url;
	/**
	 * Holds the notification most recently built by getNotification, which is called only on
	 * Android O and later.
	 */
	public static Notification mNotification;
	/**
	 * Assigned in onCreate only on Android O and later, so it is null on older versions. onDestroy
	 * fetches it itself when it is null.
	 */
	private NotificationManager mNM;
	private String tituloRadio,nombrecapitulos,descripcionRadio,descripcioncapitulos;
	private int idRadio;
	protected SharedPreferences.Editor editor;
    private boolean reproducion,state;
    private boolean podcast;
    private String direccionpodcast;

	private static final String NOTIFICATION_CHANNEL_ID ="Directos" ;



	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	SimpleExoPlayer exoPlayer;
    boolean isPlayerReady = false;
    /**
     * Notification id passed to startForeground. A foreground notification id must not be zero.
     */
    private  int channelId = 456;

	@Override
	public void onCreate() {
		exoPlayer=new SimpleExoPlayer.Builder(this).build();
		// Notification channels exist only from Android O, so on older versions no channel is
		// created and mNM stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNM.createNotificationChannel(mChannel);
		}
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		// A null Intent, as the system delivers when restarting a sticky service, carries no URL
		// to play, so the service stops itself.
		if (intent == null) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// Read on every Android version: playback needs them, not only the notification.
		url = intent.getStringExtra("URL");
		state = intent.getBooleanExtra("state", true);
        tituloRadio = intent.getStringExtra("tituloRadio");
        descripcionRadio = intent.getStringExtra("descripcionRadio"); // Descripcion
        idRadio = intent.getIntExtra("idRadio", 1);

		nombrecapitulos = intent.getStringExtra("nombrecapitulos"); //nombre del capitulo del podcast
		descripcioncapitulos = intent.getStringExtra("descripcioncapitulos"); //descripcion del capitulo del podcast
		direccionpodcast = intent.getStringExtra("direccionpodcast"); // direccion podcast
		podcast = intent.getBooleanExtra("podcast", false); // informa si es podcast o no

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating Notification

            startForeground(channelId, getNotification());



        }

        if (exoPlayer != null) {
            Toast.makeText(this, "Iniciando streaming ...", Toast.LENGTH_LONG).show();
        }

        // state defaults to true when the extra is absent. A failed start stops the service; false
        // stops playback. Either way playerOn records whether the stream plays.
        if (state) {
            try {

                MediaItem mediaItem = MediaItem.fromUri(url);

                // Any exception while setting up or starting the stream stops the service and
                // returns before the preferences below are written.
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
                exoPlayer.play();
            } catch (Exception e) {
                Log.i("Exception", "Exception in streaming exoplayer e = " + e);
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
        } else {
            // stop(false) halts playback without resetting the player, unlike the stop(true) in
            // onDestroy. Here cancelAll also removes the notification on Android O and later.
            exoPlayer.stop(false);

            if (mNM != null) {
                mNM.cancelAll();
            }
        }

        // Records the current station id and whether a stream plays. onDestroy overwrites these
        // with 0 and false, and commit writes them synchronously.
        SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
        editor = settings.edit();
        editor.putInt("idRadioPrefs", idRadio);
        editor.putBoolean("playerOn", state);
        editor.commit();

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
	public void onDestroy() {
		
			try {
				if (exoPlayer != null) {
                    // stop(true) resets the player before release frees it. The Throwable catch
                    // lets notification and preference cleanup still run if either call fails.
                    exoPlayer.stop(true);
                    exoPlayer.release();
                }
			} catch (Throwable e) {
				e.printStackTrace();
			}

		if (mNM != null) {
			mNM.cancelAll();
		} else {
			mNM = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);
			mNM.cancelAll();
		}

		SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
		editor = settings.edit();
		editor.putInt("idRadioPrefs", 0);
		editor.putBoolean("playerOn", false);
		editor.commit();
		
		
		
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
    private Notification getNotification() {

        // Build Notification
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(tituloRadio)
                .setContentText(descripcionRadio)
                .setContentIntent(null)
                .setOngoing(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        mNotification = builder.build();

		return mNotification;
	}
}
