/*
 * Plays an audio stream as a started service. Each start command reads the URL and station details
 * from its intent. With state true, a StreamingThread prepares and starts the MediaPlayer, posts a
 * status-bar notification and saves the station id and playerOn in the "perfil" preferences. With
 * state false, it pauses a running stream and clears notifications. onDestroy releases the player,
 * clears notifications and resets those preferences, and the reproducion flag set by the streaming
 * thread tells the pause branch whether playback actually began.
 */
package es.fenrerix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.pelmerex.GeoQSDK;
import com.pelmerex.LocationUpdatesService;

import java.io.IOException;

public class servRepro extends Service {
    private static final String TAG = "MyService";
    MediaPlayer player;
    private NotificationManager mNM;
    /**
     * Id under which showNotification posts, and updates, the playback notification.
     */
    private int NOTIFICATION = 1034;
    private String tituloRadio;
    private String url;
    private boolean state;
    protected SharedPreferences.Editor editor;
    private int idRadio;
    private String descripcionRadio;
    private String nombrecapitulos;
    private String descripcioncapitulos;
    private boolean reproducion;
    private String direccionpodcast;
    private boolean podcast;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // The channel exists before onStartCommand calls startForeground. Below Android 8, mNM
        // stays null until playback starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNM.createNotificationChannel(channel);
        }

        player = new MediaPlayer();
        player.setLooping(false); // Set looping

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the service goes foreground at once, before the intent is
            // checked. It uses GeoQSDK.channelId as the notification id and a notification from
            // getNotification.
            startForeground(GeoQSDK.channelId, getNotification(true));
        }

        // A null intent carries no URL or command, so the service stops itself.
        if(intent==null){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

		/* url*/
        url = intent.getStringExtra("URL");

		/* play*/
        state= intent.getBooleanExtra("state", true);

		/* Informacion */
        tituloRadio = intent.getStringExtra("tituloRadio");
        descripcionRadio = intent.getStringExtra("descripcionRadio");
        // idRadio falls back to 1 when missing, and state above falls back to true, so an intent
        // without "state" starts playback.
        idRadio=intent.getIntExtra("idRadio", 1);

        nombrecapitulos= intent.getStringExtra("nombrecapitulos");
        descripcioncapitulos= intent.getStringExtra("descripcioncapitulos");
        direccionpodcast= intent.getStringExtra("direccionpodcast");
        podcast = intent.getBooleanExtra("podcast", false);

        if(player!=null && state){
            Toast.makeText(servRepro.this, "Iniciando streaming ...", Toast.LENGTH_LONG).show();
        }

        if(state){
            try {
                if(player!=null){
                    // Prepare and start run on a new thread for each play command. This catch only
                    // covers starting that thread.
                    new Thread(new StreamingThread()).start();
                }
            } catch (Exception e) {
                Log.i("Exception", "Exception in streaming mediaplayer e = " + e);
            }
        }
        else
        {
            // Pausing keeps playerOn true. Only onDestroy writes false and resets idRadioPrefs to
            // 0. Only a playing stream can be paused; one still preparing is not started.
            if(reproducion){
                player.pause();
            }
            reproducion = false;

            if(mNM!=null){
                mNM.cancelAll();
            }

            SharedPreferences settings= getSharedPreferences("perfil", MODE_PRIVATE);
            editor=settings.edit();
            editor.putInt("idRadioPrefs", idRadio);

            editor.putBoolean("playerOn", true);

            editor.commit();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    class StreamingThread implements Runnable {

        /**
         * prepare() blocks while the stream connects, so it runs here rather than on the main
         * thread. Its failures are only printed, and start() is still attempted unless a pause came
         * meanwhile. If start() throws, the service stops itself, skipping the notification and the
         * preference writes.
         */
        public void run() {
            try {
                if(player!=null){
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setDataSource(url);
                    player.prepare();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if(player!=null && state){
                    player.start();
                    reproducion = true;
                    // Fetched here because below Android 8 onCreate leaves mNM null, and
                    // showNotification needs it.
                    mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Display a notification about us starting.  We put an icon in the status bar.
                    showNotification(podcast);


                    SharedPreferences settings= getSharedPreferences("perfil", MODE_PRIVATE);
                    editor=settings.edit();
                    editor.putInt("idRadioPrefs", idRadio);

                    editor.putBoolean("playerOn", true);

                    editor.commit();

                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Any Throwable from stop, reset or release is only printed. The notification and
        // preference cleanup below therefore still runs.
        try{
            if(player!=null){
                player.stop();
                player.reset();
                player.release();
            }
            player=null;
        }catch(Throwable  t){
            t.printStackTrace();
        }

        if(mNM!=null){
            mNM.cancelAll();
        }else{
            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            showNotification(podcast);
            mNM.cancelAll();
        }

        SharedPreferences settings= getSharedPreferences("perfil", MODE_PRIVATE);
        editor=settings.edit();
        // idRadioPrefs 0 and playerOn false together mark that no station is playing.
        editor.putInt("idRadioPrefs", 0);

        editor.putBoolean("playerOn", false);

        editor.commit();

    }

    /**
     * Posts a notification titled with tituloRadio. Tapping it reopens TabActivity with the
     * current reproducion and idRadio as extras.
     */
    private void showNotification(boolean podcast) {
        CharSequence text = tituloRadio;

        // From Android 8 a notification is only shown on a channel.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, NOTIFICATION_CHANNEL_ID).setSmallIcon(R.drawable.icon).setTicker(text).build()
                : new Notification(R.drawable.icon, text, System.currentTimeMillis());
        Intent intent;

        if(podcast){
            intent = new Intent(this, TabActivity.class);
        }else{
            intent = new Intent(this, TabActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("reproducion", reproducion);
        intent.putExtra("idRadio", idRadio);

        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the same
        // pending intent, so a tap carries the latest values.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Assigning the flags, rather than adding to them, leaves only FLAG_NO_CLEAR, so the user
        // cannot swipe the notification away. cancelAll in onDestroy or on pause removes it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.contentIntent = contentIntent;


        // Send the notification.
        mNM.notify(NOTIFICATION, notification);


    }

    /**
     * Notification channel id.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Directos";

    /**
     * Gets the notification with passed parameters.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification getNotification(Boolean onGoing) {
        // Builds the foreground notification with tituloRadio as its title and onGoing deciding
        // whether it is ongoing. It also stores the result in the static
        // LocationUpdatesService.mNotification before returning it.
        Log.d("GeoQ", "getNotification onGoing = " + onGoing);

        Notification.Builder builder = new Notification
                .Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(tituloRadio)
                .setContentText("")
                .setContentIntent(null)
                .setOngoing(onGoing.booleanValue())
                .setPriority(Notification.PRIORITY_LOW)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        LocationUpdatesService.mNotification = builder.build();
        return LocationUpdatesService.mNotification;
    }
}
