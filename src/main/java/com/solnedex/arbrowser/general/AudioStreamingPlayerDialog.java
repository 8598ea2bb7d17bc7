/*
 * Streams audio from a URL with Android's MediaPlayer inside a full-screen translucent dialog that
 * shows play/pause, stop and close buttons over a background image. The constructor loads the
 * button and background images and builds one of three code-built layouts: portrait, used for
 * tablets and portrait phones, or a left or right landscape variant with a vertical control
 * column. It then wires the buttons and starts asynchronous preparation. The dialog is its own
 * click, prepared, error and completion listener, so the status label, spinner and play/pause
 * image change both on button presses and on player callbacks. The shared flags isPreparing and
 * isStopPressed record whether preparation is under way and whether the player must be prepared
 * again before it can play. Closing or pressing back releases the player, sends an empty message
 * to the caller's handler and dismisses the dialog.
 */
package com.solnedex.arbrowser.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Only the views built by the chosen layout method exist: loadingTitlePortrait is set only in the
 * portrait layout and loadingTitleLandscape only in the landscape ones. Every method therefore
 * repeats the same tablet-then-orientation branching before it touches a label. mediaPlayer is
 * null before loadAudio runs and again after a close or an error.
 */
class AudioStreamingPlayerDialog extends Dialog implements View.OnClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * Orientation codes compared with currentOrientation. Phones use them to choose a layout,
     * image rotation and label; tablets ignore them and always take the portrait branch.
     */
    private static final int MODE_PORTRAIT = 0;
    private static final int MODE_LANDSCAPE_LEFT = 1;
    private static final int MODE_LANDSCAPE_RIGHT = 2;
    /**
     * Set when stop halts playback and cleared once the next play press starts re-preparation. It
     * is the only thing that sends a play press down the prepare path instead of calling start.
     */
    private boolean isStopPressed = false;
    /**
     * True from each prepareAsync call until onPrepared. Play presses are ignored during that
     * time.
     */
    private boolean isPreparing = false;
    /**
     * When true, the portrait layout with the larger tablet dimensions is used whatever
     * currentOrientation says.
     */
    private boolean isTablet = false;
    /**
     * Used to build every view, load images, show the error toast and read display metrics for dp
     * and sp conversion.
     */
    Context mContext;
    private int currentOrientation;
    /**
     * Receives an empty message with what = 0 each time the dialog is closed.
     */
    private Handler ResumeBotomLabelHandler;
    private String audioURL;
    private Button stopButton;
    private Button playAndPauseButton;
    private Button closeButton;
    private TextView loadingTitlePortrait;
    /**
     * Set only by the two landscape layout methods. It stays null on tablets and in portrait.
     */
    private VerticalTextView loadingTitleLandscape;
    private ProgressBar roundBar;
    /**
     * Parsed once in loadAudio and reused as the data source when playback restarts after a stop.
     */
    private Uri myUri;
    private MediaPlayer mediaPlayer;
    /**
     * Kept as bitmaps so each use can wrap them in a new BitmapDrawable or pass them to the
     * rotation helper for the landscape layouts.
     */
    private Bitmap playButtonImage;
    private Bitmap pauseButtonImage;
    private Bitmap stopButtonImage;
    /**
     * Used directly as view backgrounds and never rotated.
     */
    private Drawable closeButtonImage;
    private Drawable portaritBGimage;
    private Drawable landscapeBGimage;

    /**
     * Images must be loaded before a layout method runs because the builders use them. The layout
     * must exist before initPlayerButtons and loadAudio, which both use the button, label and
     * spinner fields. Arguments are sizes in dp, and in sp for the last one, for the layout
     * methods. Tablet example: 260 tall by 450 wide, placed 150 dp from the top.
     */
    public AudioStreamingPlayerDialog(Context context, String audioURL, int currentOrientation, Handler ResumeBotomLabelHandler, boolean isTablet) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        this.audioURL = audioURL;
        this.currentOrientation = currentOrientation;
        this.ResumeBotomLabelHandler = ResumeBotomLabelHandler;
        this.isTablet = isTablet;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        playButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(mContext, "images/play_button.png");
        pauseButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(mContext, "images/pause_button.png");
        stopButtonImage = UtilitiesFunctions.getImageBitmapFromRawFolder(mContext, "images/stop_button.png");
        closeButtonImage = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext, "images/close_button_icon.png");
        portaritBGimage = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext, "images/audio_portrait_bg.png");
        landscapeBGimage = UtilitiesFunctions.getImageDrawableFromRawFolder(mContext, "images/audio_landscape_bg.png");
        if (isTablet) {
            setContentView(initPortraitView(260, 450, 150, 40, 80, 30, 40, 8, 8, 50, 40, 23));
        } else {
            if (this.currentOrientation == MODE_PORTRAIT) {
                setContentView(initPortraitView(160, 250, 150, 35, 45, 15, 28, 5, 5, 35, 25, 12));
            } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                // Landscape phones swap the background to 250 dp tall by 160 wide. The third
                // argument becomes a side margin instead of a top margin.
                setContentView(initLandscapeLeftView(250, 160, 50, 35, 45, 15, 28, 5, 5, 35, 25, 12));
            } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                setContentView(initLandscapeRightView(250, 160, 50, 35, 45, 15, 28, 5, 5, 35, 25, 12));
            }
        }
        initPlayerButtons();
        loadAudio();
    }

    /**
     * Picks the action by comparing the clicked view with the three button fields. onBackPressed
     * reuses the close branch by passing closeButton.
     */
    public void onClick(View v) {
        if (v == playAndPauseButton) {
            // The player is released after a playback error. While it prepares it cannot start
            // yet, and onPrepared starts it.
            if (mediaPlayer == null || isPreparing) {
                return;
            }
            // Not playing covers paused, stopped and completed players. The pause image is shown
            // at once, even when re-preparation follows.
            if (!mediaPlayer.isPlaying()) {
                // Tablets are checked first because they always have the portrait views, whatever
                // currentOrientation holds.
                if (isTablet) {
                    playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
                    loadingTitlePortrait.setVisibility(View.VISIBLE);
                    loadingTitlePortrait.setText("Playing...");
                } else {
                    if (this.currentOrientation == MODE_PORTRAIT) {
                        playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
                        loadingTitlePortrait.setVisibility(View.VISIBLE);
                        loadingTitlePortrait.setText("Playing...");
                    } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                        // The left layout uses 90 and the right layout -90, the same angles its
                        // builder used, so the swapped image keeps the orientation of the
                        // original.
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, pauseButtonImage, 90));
                        loadingTitleLandscape.setVisibility(View.VISIBLE);
                        loadingTitleLandscape.setText("Playing..");
                    } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, pauseButtonImage, -90));
                        loadingTitleLandscape.setVisibility(View.VISIBLE);
                        loadingTitleLandscape.setText("Playing...");
                    }
                }
                // After a stop the player has to be prepared again before it can start
                if (isStopPressed) {
                    try {
                        // The source is the Uri kept from loadAudio, so no new parsing happens
                        // here. Any exception is caught and preparation is still attempted.
                        mediaPlayer.setDataSource(mContext, myUri);
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    }
                    // This Loading.. text replaces the Playing text set just above, because sound
                    // only begins when onPrepared runs.
                    if (isTablet) {
                        loadingTitlePortrait.setVisibility(View.VISIBLE);
                        loadingTitlePortrait.setText("Loading..");
                    } else {
                        if (this.currentOrientation == MODE_PORTRAIT) {
                            loadingTitlePortrait.setVisibility(View.VISIBLE);
                            loadingTitlePortrait.setText("Loading..");
                        } else {
                            loadingTitleLandscape.setVisibility(View.VISIBLE);
                            loadingTitleLandscape.setText("Loading..");
                        }
                    }
                    roundBar.setVisibility(View.VISIBLE);
                    // Preparation ends in onPrepared, which starts playback. Raising isPreparing
                    // makes further play presses no-ops until then. Clearing isStopPressed means a
                    // later pause and play resumes with start directly.
                    mediaPlayer.prepareAsync();
                    isPreparing = true;
                    isStopPressed = false;
                } else {
                    // Resumes from a pause. After onCompletion it plays again from the beginning,
                    // because MediaPlayer.start restarts a completed track.
                    mediaPlayer.start();
                }
            } else {
                if (isTablet) {
                    loadingTitlePortrait.setVisibility(View.VISIBLE);
                    loadingTitlePortrait.setText("Paused!");
                    playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
                } else {
                    if (this.currentOrientation == MODE_PORTRAIT) {
                        loadingTitlePortrait.setVisibility(View.VISIBLE);
                        loadingTitlePortrait.setText("Paused!");
                        playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
                    } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                        loadingTitleLandscape.setVisibility(View.VISIBLE);
                        loadingTitleLandscape.setText("Paused!");
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, 90));
                    } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                        loadingTitleLandscape.setVisibility(View.VISIBLE);
                        loadingTitleLandscape.setText("Paused!");
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, -90));
                    }
                }
                // Pause keeps the position. isStopPressed stays false, so the next press takes the
                // plain start branch above.
                mediaPlayer.pause();
            }
        } else if (v == stopButton) {
            // Stop acts only while audio is playing. Pressing it while paused, preparing or after
            // completion changes nothing, and a paused track keeps its position.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // A stopped MediaPlayer cannot start again without preparation. The flag routes
                // the next play press through setDataSource and prepareAsync.
                isStopPressed = true;
                if (isTablet) {
                    loadingTitlePortrait.setVisibility(View.INVISIBLE);
                    playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
                } else {
                    if (this.currentOrientation == MODE_PORTRAIT) {
                        loadingTitlePortrait.setVisibility(View.INVISIBLE);
                        playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
                    } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                        loadingTitleLandscape.setVisibility(View.INVISIBLE);
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, 90));
                    } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                        loadingTitleLandscape.setVisibility(View.INVISIBLE);
                        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, -90));
                    }
                }
            }
        } else if (v == closeButton) {
            // After an error the player is already null. Close then skips the release and still
            // notifies the handler and dismisses.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // reset comes before release and the field is nulled afterwards. Later callbacks
                // and button checks then see no player.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Sent on every close, with or without a player, so the caller is told each time the
            // dialog goes away. The handler passed to the constructor must not be null.
            ResumeBotomLabelHandler.sendEmptyMessage(0);
            dismiss();
        }
    }

    /**
     * Back closes the dialog as the close button does, so the player is released and the handler
     * is notified.
     */
    @Override
    public void onBackPressed() {
        onClick(closeButton);
    }

    /**
     * Creates the player, starts asynchronous preparation and shows the loading state. On any
     * exception the player is released as after a playback error, and the dialog stays open.
     */
    private void loadAudio() {
        try {
            // Keeping the Uri in a field lets the stop-then-play path reuse it without parsing
            // again.
            myUri = Uri.parse(audioURL);
            mediaPlayer = new MediaPlayer();
            // The stream type and all three listeners are set before prepareAsync. A quick
            // prepared or error callback is then delivered to this dialog.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mContext, myUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
            // Set right after prepareAsync, so a play press made while loading is ignored and
            // onPrepared alone starts playback.
            isPreparing = true;
            if (isTablet) {
                // The pause image is shown during loading because playback begins automatically
                // once preparation ends. Tapping it then pauses, not plays.
                playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
                loadingTitlePortrait.setVisibility(View.VISIBLE);
                loadingTitlePortrait.setText("Loading...");
            } else {
                if (this.currentOrientation == MODE_PORTRAIT) {
                    playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(pauseButtonImage));
                    loadingTitlePortrait.setVisibility(View.VISIBLE);
                    loadingTitlePortrait.setText("Loading...");
                } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                    playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, pauseButtonImage, 90));
                    loadingTitleLandscape.setVisibility(View.VISIBLE);
                    loadingTitleLandscape.setText("Loading...");
                } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                    playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, pauseButtonImage, -90));
                    loadingTitleLandscape.setVisibility(View.VISIBLE);
                    loadingTitleLandscape.setText("Loading...");
                }
            }
            // The spinner becomes visible here after initPlayerButtons hid it. onPrepared,
            // onCompletion or nothing hides it again.
            roundBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("SampleApp", "Failed to invoke audio", e);
            // If the exception came before the MediaPlayer existed, the field is still null. Then
            // only the log entry is written and no toast appears.
            if (mediaPlayer != null) {
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Runs after the first preparation from loadAudio and after each re-preparation that follows a
     * stop. Both cases start playback without another press. The field is used instead of the
     * player argument; they refer to the same instance.
     */
    public void onPrepared(MediaPlayer player) {
        isPreparing = false;
        mediaPlayer.start();
        if (isTablet) {
            loadingTitlePortrait.setVisibility(View.VISIBLE);
            loadingTitlePortrait.setText("Playing...");
        } else {
            // Only two branches are needed because both landscape layouts share
            // loadingTitleLandscape.
            if (currentOrientation == MODE_PORTRAIT) {
                loadingTitlePortrait.setVisibility(View.VISIBLE);
                loadingTitlePortrait.setText("Playing...");
            } else {
                loadingTitleLandscape.setVisibility(View.VISIBLE);
                loadingTitleLandscape.setText("Playing...");
            }
        }
        // GONE takes the spinner out of the loading row's layout. The labels use INVISIBLE
        // elsewhere, which keeps their space.
        roundBar.setVisibility(View.GONE);
    }

    /**
     * Returns the controls to the ready-to-play look. isStopPressed is left false, so the next
     * play press calls start and the track plays again from the beginning.
     */
    public void onCompletion(MediaPlayer player) {
        if (isTablet) {
            loadingTitlePortrait.setVisibility(View.INVISIBLE);
            playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
        } else {
            if (this.currentOrientation == MODE_PORTRAIT) {
                loadingTitlePortrait.setVisibility(View.INVISIBLE);
                playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
            } else if (this.currentOrientation == MODE_LANDSCAPE_LEFT) {
                loadingTitleLandscape.setVisibility(View.INVISIBLE);
                playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, 90));
            } else if (this.currentOrientation == MODE_LANDSCAPE_RIGHT) {
                loadingTitleLandscape.setVisibility(View.INVISIBLE);
                playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, -90));
            }
        }
        roundBar.setVisibility(View.GONE);
    }

    /**
     * Releases the player and sets it to null. From then on every button checks for null, so none
     * of them touches a released player. In the error state only reset and release are allowed.
     */
    public boolean onError(MediaPlayer player, int arg1, int arg2) {
        // Uses the field and ignores the player argument and both error codes. loadAudio's catch
        // block also calls this with MEDIA_ERROR_UNKNOWN and 0.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        Toast.makeText(mContext, "Unable to play file !", Toast.LENGTH_SHORT).show();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Builds a full-screen LinearLayout that centers a fixed-size RelativeLayout holding the
     * background. Inside are a horizontal play/stop row, a close button at the top right, and a
     * label and spinner row below the buttons. Every size and margin argument goes through
     * dpiToPixels, so it is in dp; loadingTextSize is in sp. Phone example: a 250 by 160 dp
     * background 150 dp from the top is 500 by 320 px at density 2.
     */
    private LinearLayout initPortraitView(int backgroundHeight, int backgroundWidth, int backgroundTopMargin,
                                          int buttonsRowTopMargin, int buttonSizePixels, int playButtonRightMargin,
                                          int closeButtonSizePixels, int closeButtonTopMargin, int closeButtonRightMargin,
                                          int loadingTopMargin, int roundedBarSizePixels, int loadingTextSize) {
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams mainLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParam);

        RelativeLayout backgroundLayout = new RelativeLayout(mContext);
        // LayoutParams take width first, while this method's parameters list height first.
        // Swapping them would stretch the background the wrong way.
        LinearLayout.LayoutParams backgroundParamas = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(backgroundWidth), (int) dpiToPixels(backgroundHeight)));
        backgroundParamas.setMargins(0, (int) dpiToPixels(backgroundTopMargin), 0, 0);
        backgroundLayout.setLayoutParams(backgroundParamas);
        backgroundLayout.setBackgroundDrawable(portaritBGimage);
        mainLayout.addView(backgroundLayout);

        LinearLayout playStopButtonsLayout = new LinearLayout(mContext);
        playStopButtonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        playStopButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams playStopButtonsLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playStopButtonsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        playStopButtonsLayoutParams.setMargins(0, (int) dpiToPixels(buttonsRowTopMargin), 0, 0);
        playStopButtonsLayout.setLayoutParams(playStopButtonsLayoutParams);
        // The id lets the loading row's BELOW rule point at this row. Without setId, getId would
        // give no usable reference.
        playStopButtonsLayout.setId(1);
        backgroundLayout.addView(playStopButtonsLayout);

        playAndPauseButton = new Button(mContext);
        // Starts with the play image. loadAudio swaps in the pause image as soon as loading
        // begins.
        playAndPauseButton.setBackgroundDrawable(new BitmapDrawable(playButtonImage));
        LinearLayout.LayoutParams playAndPauseButtonParams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        // Only the play button has a side margin. It is the gap between the play and stop buttons.
        playAndPauseButtonParams.setMargins(0, 0, (int) dpiToPixels(playButtonRightMargin), 0);
        playAndPauseButton.setLayoutParams(playAndPauseButtonParams);
        playStopButtonsLayout.addView(playAndPauseButton);

        stopButton = new Button(mContext);
        stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
        LinearLayout.LayoutParams stopButtonparams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        stopButton.setLayoutParams(stopButtonparams);
        playStopButtonsLayout.addView(stopButton);

        closeButton = new Button(mContext);
        closeButton.setBackgroundDrawable(closeButtonImage);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(new LayoutParams((int) dpiToPixels(closeButtonSizePixels), (int) dpiToPixels(closeButtonSizePixels)));
        // The close button is pinned to the background's top-right corner, with top and right
        // margins from closeButtonTopMargin and closeButtonRightMargin.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.setMargins(0, (int) dpiToPixels(closeButtonTopMargin), (int) dpiToPixels(closeButtonRightMargin), 0);
        closeButton.setLayoutParams(closeButtonParams);
        backgroundLayout.addView(closeButton);

        LinearLayout loadingLayout = new LinearLayout(mContext);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingLayoutParams.setMargins(0, (int) dpiToPixels(loadingTopMargin), 0, 0);
        // Places the label and spinner row under the button row, using the id set earlier.
        loadingLayoutParams.addRule(RelativeLayout.BELOW, playStopButtonsLayout.getId());
        loadingLayout.setLayoutParams(loadingLayoutParams);

        loadingTitlePortrait = new TextView(mContext);
        RelativeLayout.LayoutParams loadingTextLabelPortraitParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTitlePortrait.setLayoutParams(loadingTextLabelPortraitParams);
        loadingTitlePortrait.setText("Loading..");
        loadingTitlePortrait.setTextColor(Color.WHITE);
        // The size is already converted by SpToPixels, so it is given in raw pixels to avoid
        // scaling it twice.
        loadingTitlePortrait.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(loadingTextSize));
        loadingLayout.addView(loadingTitlePortrait);

        roundBar = new ProgressBar(mContext);
        // An indeterminate spinner is used since no load percentage is known. Its visibility is
        // switched by the loading and callback code.
        roundBar.setIndeterminate(true);
        RelativeLayout.LayoutParams roundBarParams = new RelativeLayout.LayoutParams((int) dpiToPixels(roundedBarSizePixels), (int) dpiToPixels(roundedBarSizePixels));
        roundBar.setLayoutParams(roundBarParams);
        loadingLayout.addView(roundBar);
        backgroundLayout.addView(loadingLayout);
        return mainLayout;
    }

    /**
     * Mirror of the portrait builder for one landscape side. The background is pushed to the right
     * edge and vertically centered. The control column sits at its right edge with play above
     * stop. The close button is at the bottom right, and the label and spinner column is to the
     * left of the controls. Phone call: 160 dp wide, 250 tall, 50 dp from the right.
     */
    private LinearLayout initLandscapeLeftView(int backgroundHeight, int backgroundWidth, int backgroundRightMargin,
                                               int buttonsRowRightMargin, int buttonSizePixels, int playButtonBottomMargin,
                                               int closeButtonSizePixels, int closeButtonRightMargin, int closeButtonBottomMargin,
                                               int loadingRightMargin, int roundedBarSizePixels, int loadingTextSize) {
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutParams mainLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParam);

        RelativeLayout backgroundLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams backgroundParamas = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(backgroundWidth), (int) dpiToPixels(backgroundHeight)));
        backgroundParamas.setMargins(0, 0, (int) dpiToPixels(backgroundRightMargin), 0);
        backgroundLayout.setLayoutParams(backgroundParamas);
        backgroundLayout.setBackgroundDrawable(landscapeBGimage);
        mainLayout.addView(backgroundLayout);

        LinearLayout playStopButtonsLayout = new LinearLayout(mContext);
        playStopButtonsLayout.setGravity(Gravity.CENTER_VERTICAL);
        playStopButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams playStopButtonsLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playStopButtonsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pins the vertical control column to the background's right edge, centered top to bottom,
        // with buttonsRowRightMargin as the gap.
        playStopButtonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playStopButtonsLayoutParams.setMargins(0, 0, (int) dpiToPixels(buttonsRowRightMargin), 0);
        playStopButtonsLayout.setLayoutParams(playStopButtonsLayoutParams);
        // Referenced by the LEFT_OF rule on the loading column further down.
        playStopButtonsLayout.setId(2);
        backgroundLayout.addView(playStopButtonsLayout);

        playAndPauseButton = new Button(mContext);
        LinearLayout.LayoutParams playAndPauseButtonParams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        // Play is above stop here, so a bottom margin separates them.
        playAndPauseButtonParams.setMargins(0, 0, 0, (int) dpiToPixels(playButtonBottomMargin));
        playAndPauseButton.setLayoutParams(playAndPauseButtonParams);
        // Angle 90 must match the one onClick, loadAudio and onCompletion use for
        // MODE_LANDSCAPE_LEFT, or the image would flip when swapped.
        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, 90));
        playStopButtonsLayout.addView(playAndPauseButton);

        stopButton = new Button(mContext);
        LinearLayout.LayoutParams stopButtonparams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        stopButton.setLayoutParams(stopButtonparams);
        // The stop image goes in as a plain BitmapDrawable without the rotation helper, unlike
        // play and pause.
        stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
        playStopButtonsLayout.addView(stopButton);

        closeButton = new Button(mContext);
        closeButton.setBackgroundDrawable(closeButtonImage);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(new LayoutParams((int) dpiToPixels(closeButtonSizePixels), (int) dpiToPixels(closeButtonSizePixels)));
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Bottom-right corner. In the right-hand layout the close button is at the top left
        // instead.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButtonParams.setMargins(0, 0, (int) dpiToPixels(closeButtonRightMargin), (int) dpiToPixels(closeButtonBottomMargin));
        closeButton.setLayoutParams(closeButtonParams);
        backgroundLayout.addView(closeButton);

        LinearLayout loadingLayout = new LinearLayout(mContext);
        loadingLayout.setGravity(Gravity.CENTER);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingLayoutParams.setMargins(0, 0, (int) dpiToPixels(loadingRightMargin), 0);
        loadingLayoutParams.addRule(RelativeLayout.LEFT_OF, playStopButtonsLayout.getId());
        loadingLayout.setLayoutParams(loadingLayoutParams);

        // Built with true here and false in initLandscapeRightView. The setText, color and size
        // calls are the same in both.
        loadingTitleLandscape = new VerticalTextView(mContext, true);
        RelativeLayout.LayoutParams loadingTextLabelLandscapeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTitleLandscape.setLayoutParams(loadingTextLabelLandscapeParams);
        loadingTitleLandscape.setText("Loading..");
        loadingTitleLandscape.setTextColor(Color.WHITE);
        loadingTitleLandscape.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(loadingTextSize));
        loadingLayout.addView(loadingTitleLandscape);

        roundBar = new ProgressBar(mContext);
        roundBar.setIndeterminate(true);
        RelativeLayout.LayoutParams roundBarParams = new RelativeLayout.LayoutParams((int) dpiToPixels(roundedBarSizePixels), (int) dpiToPixels(roundedBarSizePixels));
        roundBar.setLayoutParams(roundBarParams);
        loadingLayout.addView(roundBar);
        backgroundLayout.addView(loadingLayout);
        return mainLayout;
    }

    /**
     * The other landscape side, mirroring initLandscapeLeftView. The background is at the left
     * edge, and the control column is at its left with stop above play. The close button is at the
     * top left, and the label and spinner are right of the controls. Margins are applied on the
     * left or top instead of the right or bottom.
     */
    private LinearLayout initLandscapeRightView(int backgroundHeight, int backgroundWidth, int backgroundLeftMargin,
                                                int buttonsRowLeftMargin, int buttonSizePixels, int playButtonTopMargin,
                                                int closeButtonSizePixels, int closeButtonLeftMargin, int closeButtonTopMargin,
                                                int loadingLeftMargin, int roundedBarSizePixels, int loadingTextSize) {
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LayoutParams mainLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParam);

        RelativeLayout backgroundLayout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams backgroundParamas = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(backgroundWidth), (int) dpiToPixels(backgroundHeight)));
        backgroundParamas.setMargins((int) dpiToPixels(backgroundLeftMargin), 0, 0, 0);
        backgroundLayout.setLayoutParams(backgroundParamas);
        backgroundLayout.setBackgroundDrawable(landscapeBGimage);
        mainLayout.addView(backgroundLayout);

        LinearLayout playStopButtonsLayout = new LinearLayout(mContext);
        playStopButtonsLayout.setGravity(Gravity.CENTER_VERTICAL);
        playStopButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams playStopButtonsLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playStopButtonsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        playStopButtonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        playStopButtonsLayoutParams.setMargins((int) dpiToPixels(buttonsRowLeftMargin), 0, 0, 0);
        playStopButtonsLayout.setLayoutParams(playStopButtonsLayoutParams);
        // Referenced by the RIGHT_OF rule on the loading column.
        playStopButtonsLayout.setId(3);
        backgroundLayout.addView(playStopButtonsLayout);

        playAndPauseButton = new Button(mContext);
        // Angle -90 matches the MODE_LANDSCAPE_RIGHT branches elsewhere in the class.
        playAndPauseButton.setBackgroundDrawable(UtilitiesFunctions.getRotatedImageFromBitmap(mContext, playButtonImage, -90));
        LinearLayout.LayoutParams playAndPauseButtonParams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        // Play sits below stop in this layout, so its top margin is the gap between them.
        playAndPauseButtonParams.setMargins(0, (int) dpiToPixels(playButtonTopMargin), 0, 0);
        playAndPauseButton.setLayoutParams(playAndPauseButtonParams);

        stopButton = new Button(mContext);
        stopButton.setBackgroundDrawable(new BitmapDrawable(stopButtonImage));
        LinearLayout.LayoutParams stopButtonparams = new LinearLayout.LayoutParams(new LayoutParams((int) dpiToPixels(buttonSizePixels), (int) dpiToPixels(buttonSizePixels)));
        stopButton.setLayoutParams(stopButtonparams);

        // Stop is added before play, which puts stop above play, the reverse of the left layout.
        playStopButtonsLayout.addView(stopButton);
        playStopButtonsLayout.addView(playAndPauseButton);

        closeButton = new Button(mContext);
        closeButton.setBackgroundDrawable(closeButtonImage);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(new LayoutParams((int) dpiToPixels(closeButtonSizePixels), (int) dpiToPixels(closeButtonSizePixels)));
        // Pins the close button to the background's top-left corner, offset by the left and top
        // margins.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.setMargins((int) dpiToPixels(closeButtonLeftMargin), (int) dpiToPixels(closeButtonTopMargin), 0, 0);
        closeButton.setLayoutParams(closeButtonParams);
        backgroundLayout.addView(closeButton);

        LinearLayout loadingLayout = new LinearLayout(mContext);
        loadingLayout.setGravity(Gravity.CENTER_VERTICAL);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadingLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingLayoutParams.setMargins((int) dpiToPixels(loadingLeftMargin), 0, 0, 0);
        loadingLayoutParams.addRule(RelativeLayout.RIGHT_OF, playStopButtonsLayout.getId());
        loadingLayout.setLayoutParams(loadingLayoutParams);

        loadingTitleLandscape = new VerticalTextView(mContext, false);
        RelativeLayout.LayoutParams loadingTextLabelLandscapeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only this landscape label gets an extra 4 dp right margin.
        loadingTextLabelLandscapeParams.setMargins(0, 0, (int) dpiToPixels(4), 0);
        loadingTitleLandscape.setLayoutParams(loadingTextLabelLandscapeParams);
        loadingTitleLandscape.setText("Loading..");
        loadingTitleLandscape.setTextColor(Color.WHITE);
        loadingTitleLandscape.setTextSize(TypedValue.COMPLEX_UNIT_PX, SpToPixels(loadingTextSize));
        loadingLayout.addView(loadingTitleLandscape);

        roundBar = new ProgressBar(mContext);
        roundBar.setIndeterminate(true);
        RelativeLayout.LayoutParams roundBarParams = new RelativeLayout.LayoutParams((int) dpiToPixels(roundedBarSizePixels), (int) dpiToPixels(roundedBarSizePixels));
        roundBar.setLayoutParams(roundBarParams);
        loadingLayout.addView(roundBar);
        backgroundLayout.addView(loadingLayout);
        return mainLayout;
    }

    /**
     * Must run after a layout method, because the buttons, labels and spinner are created there.
     * The label and spinner start hidden, and loadAudio shows them straight after.
     */
    private void initPlayerButtons() {
        playAndPauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (isTablet) {
            loadingTitlePortrait.setVisibility(View.INVISIBLE);
        } else {
            if (currentOrientation == MODE_PORTRAIT) {
                loadingTitlePortrait.setVisibility(View.INVISIBLE);
            } else {
                loadingTitleLandscape.setVisibility(View.INVISIBLE);
            }
        }
        roundBar.setVisibility(View.GONE);
    }

    /**
     * Converts dp to pixels as dp times display density, then rounds. Example: 45 dp at density
     * 2.0 gives 90.0, and 28 dp at 1.5 gives 42.0. The rounded int is widened back to float, and
     * callers cast it to int.
     */
    private float dpiToPixels(float dpi) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, mContext.getResources().getDisplayMetrics()));
    }

    /**
     * Same as dpiToPixels but for sp, which also follows the user's font scale. Example: 12 sp
     * with a scaled density of 2.0 gives 24.0 pixels, used as a raw pixel text size.
     */
    private float SpToPixels(float dpi) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dpi, mContext.getResources().getDisplayMetrics()));
    }
}
