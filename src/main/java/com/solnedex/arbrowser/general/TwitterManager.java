package com.solnedex.arbrowser.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Posts a status with OAuth. It reuses a stored access token or opens browser authorization, and
 * the post resumes when the callback intent reaches processAuthorizationCallback.
 */
class TwitterManager {

	/** Application context.*/
	private Context mContext;

	/** Twitter instance.*/
	private Twitter twitter;

	 /** Set through setTwitterAppCredentials.*/
	private String ConsumerKEY=null;

	 /** Set through setTwitterAppCredentials.*/
	private String ConsumerSECRET=null;
	 /** Set through setTwitterAppCredentials.*/
	private String CallBackURL=null;
	// the scheme should end with a ://. Host could be null.
	
	/** Consumer to authorize application to use twitter's account.*/
	private static CommonsHttpOAuthConsumer consumer;
	/** Provider we need to connect with for getting a correct url.*/
	private static OAuthProvider provider;
	/** Information used to retrieve previously stored access token.*/
	private static final String TWITTER_PREFERENCES_NAME = "twitter_pref";	

	/** Stored Access token.*/
	private AccessToken accesToken;
	
	/** Text we going to post later.*/
	private String text;
	
 /** Simple constructor.*/
	public TwitterManager(Context con)
	{
		mContext=con;
	}
	
	/** 
	 * Used to start sending out twitter post to twitter server.
	 * @param text . Data which will be posted to Twitter.
	 */
	public void startTwitterPost(String text)
	{
		// All three credentials from setTwitterAppCredentials are required. Without them only a
		// toast is shown.
		if(ConsumerKEY!=null&&ConsumerSECRET!=null&&CallBackURL!=null)
		{
		// assign text to be posted
		this.text=text;

		// check if we logged before, if no we proceed to OAuth authorization

		boolean loggedBefore=false;

		// Any failure while reading the stored token is treated as not logged in.
		try {
			loggedBefore = checkForSavedLogin();
		} catch (Exception e) {
			// no need to handle the exception.
		}

		if (!loggedBefore) {
			// text stays in its field so it can be posted after the authorization callback.
			askAuth();
		} else {
			// we are authorized to use twitter functionalities, update status
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(ConsumerKEY, ConsumerSECRET);
		twitter.setOAuthAccessToken(accesToken);		
			new AsyncTwittSender(twitter,text).execute();
		}
		}else
		{
	      Toast.makeText(mContext, "Not valid twitter credentials !",
	    		  Toast.LENGTH_LONG).show();		}
	}
	
/**
 * Check for saved login and get access token, if exists.
 */
	private boolean checkForSavedLogin() {
		accesToken = getAccessToken();
		return accesToken != null;
	}

	/** Get access token, if exists.*/
	private AccessToken getAccessToken() {
		// The preferences name includes the consumer key, so each app key keeps its own tokens.
		SharedPreferences sharedPref = mContext.getSharedPreferences(TWITTER_PREFERENCES_NAME
				+ ConsumerKEY, Context.MODE_PRIVATE);

		String key = sharedPref.getString("accessTokenToken", "");
		String secret = sharedPref.getString("accessTokenSecret", "");		

		// Missing entries default to "", so an empty key or secret counts as no stored token.
		if (key == null || secret == null || "".equals(secret)
				|| "".equals(key)) {

			return null;
		}
		return new AccessToken(key, secret);
	}

	/** Start authorization and intent.*/
	private void askAuth() {
		// The request token is fetched on a background thread, since Android allows no network
		// access on the UI thread; the browser is opened back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {

					// consumer and provider are static and shared across instances. The callback
					// must use the same pair that issued the request token.
					consumer = new CommonsHttpOAuthConsumer(ConsumerKEY,ConsumerSECRET);

					provider = new DefaultOAuthProvider(
							"https://api.twitter.com/oauth/request_token",
							"https://api.twitter.com/oauth/access_token",
							"https://api.twitter.com/oauth/authorize");
					// Exceptions here are only logged, and no browser is opened.
					final String url = provider.retrieveRequestToken(consumer, CallBackURL);

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});

				} catch (Exception e) {
					Log.e("AR lab", "Error : " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Store access tokent (Oauth result) to used again when needed
	 * 
	 * @param accToken
	 */
	private void storeAccessToken(AccessToken accToken) {
		SharedPreferences sharedPref = mContext.getSharedPreferences(TWITTER_PREFERENCES_NAME
				+ ConsumerKEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("accessTokenToken", accToken.getToken());
		editor.putString("accessTokenSecret", accToken.getTokenSecret());

		// commit writes the preferences synchronously.
		editor.commit();
	}
	
	
	/** 
	 * Get the result from Oauth page,
	 * @param intent data coming from the oauth result
	 * 
	 */
	public void processAuthorizationCallback(Intent intent) {
		
		if(intent==null||intent.getData()==null)
			return;

		Uri uri = intent.getData();
		// Only URIs beginning with CallBackURL are handled. Others are ignored.
		if (uri != null && uri.toString().startsWith(CallBackURL)) {
			// oAuth verifier
			final String verifier = uri.getQueryParameter("oauth_verifier");
	
			// The token exchange runs on a background thread, since Android allows no network
			// access on the UI thread; the post, with its progress dialog, starts back on the UI
			// thread. On any exception nothing is stored and no post is made; the error is logged.
			new Thread(new Runnable() {
				public void run() {
					try {
						// this will populate token and token_secret in consumer

						provider.retrieveAccessToken(consumer, verifier);

						// create access token
						AccessToken a = new AccessToken(consumer.getToken(),
								consumer.getTokenSecret());

						// store the fetched tokens for future use
						storeAccessToken(a);

						// initialize Twitter4j
						twitter = new TwitterFactory().getInstance();
						twitter.setOAuthConsumer(ConsumerKEY, ConsumerSECRET);
						twitter.setOAuthAccessToken(a);

						// update status
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								new AsyncTwittSender(twitter,text).execute();
							}
						});
					} catch (Exception e) {
						Log.e("AR lab", "Error : " + e.getMessage());
					}
				}
			}).start();
		}
	}

	private class AsyncTwittSender extends AsyncTask<Void, Void, Boolean> {

		/** Used as indicator of interaction with twitter to user.*/
		private ProgressDialog m_ProgressDialog = null;
		
		/** Connnection manager and interface with twitter API.*/
		private Twitter twitter;
		
		/** Message to post.*/
		private String text; 

		public AsyncTwittSender(Twitter twitter,String text) {
			this.twitter = twitter;
			this.text=text;
			// The dialog is shown in the constructor, on the caller's thread, before execute runs.
			m_ProgressDialog = ProgressDialog.show(mContext,
					"", "Posting...", true,
					false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			boolean status = true;
			try {
				StatusUpdate _status = new StatusUpdate(text);
				twitter.updateStatus(_status);
			} catch (TwitterException e) {

				// Any TwitterException yields false, which onPostExecute reports with the failure
				// toast.
				status = false;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			m_ProgressDialog.dismiss();

			if (result) {
				Toast.makeText(mContext, "Succsesfully posted",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "Failed to post, twitt already exist!",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/** 
	 * 
	 * Used to set the Twitter credentials, used for twitting.
	 * @param ConsumerKey . Key to be used as consumer.
	 * @param ConsumerSecret . Secretary key to be used as consumer.
	 * @param CallBackScheme . Schema by which the callback will be called.
	 * @param CallBackHost . Callback host domain used to get access.
	 */
	public void setTwitterAppCredentials(String ConsumerKey,String ConsumerSecret,String CallBackScheme,String CallBackHost)
	{	
		ConsumerKEY=ConsumerKey;
		ConsumerSECRET=ConsumerSecret;
		
		StringBuilder callBackString=null;
		

		if(CallBackScheme!=null)
		{
			callBackString=new StringBuilder(CallBackScheme);
		
			callBackString. append("://");

			if(CallBackHost!=null)
				callBackString.append(CallBackHost);
		}
		
		if(callBackString!=null)
		
			CallBackURL=callBackString.toString();


	}
}
