/*
 * Logs the player in to a backend through Facebook, Google Play Games, email and password, or as a
 * guest, and reports the outcome through a LoginManagerListener. One lazily created instance holds
 * a single busy flag, the listener passed most recently, the Facebook token and a one-shot Google
 * credentials listener. Each entry point stores the listener, returns if a login is already
 * running, sets the flag and starts an asynchronous request. After a successful backend login, the
 * profile is loaded, credentials are cached, ids go to the Spiad, wallet and daily bonus
 * singletons, and a Spiad sync is started; success is reported only when that sync answers, and a
 * failed sync logs the player out. The dialog helpers further down wrap these flows with loading
 * dialogs, result popups and analytics events.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import com.lormeren.analytics.EventSender;
import com.lormeren.currency.WalletManager;
import com.lormeren.playgames.v2.GooglePlayGames;
import com.lormeren.social.EventsBrokerV2;
import com.lormeren.spiad.SpiadManager;
import com.lormeren.spiad.SpiadObject;
import com.lormeren.spiad.SpiadResponseReceiver;
import com.lormeren.util.DialogMaker;
import com.lormeren.util.Logger;
import com.google.gson.GsonBuilder;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.dailybonus.DailyBonusManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.facebook.FacebookUser;
import com.galrelio.menu.BaseMenuActivity;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.LoginFacebookRequest;
import com.galrelio.multiplayer.rest.LoginGoogleRequest;
import com.galrelio.multiplayer.rest.LoginGuestRequest;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.FacebookLinkResponse;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.DeviceInfoHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives Spiad sync results, which end the backend login flows, and GooglePlayGames credential
 * callbacks, which it passes on to the pending googleCredentialsListener. Methods that read the
 * static context need instanceApplicationContext to have been called first.
 */
@SuppressWarnings("unchecked")
public class LoginManager implements SpiadResponseReceiver, GoogleCredentialsListener {

	/**
	 * Error codes passed to listeners. ERROR_CODE_LOGIN_FAILED is used for backend and transport
	 * failures. Facebook SDK failures forward their own codes through loginFacebookError, and
	 * executeFacebookLoginWithFeedbacks acts on -2, -1, 8 and 9.
	 */
	public static final int ERROR_CODE_LOGIN_ERROR = 1;
	public static final int ERROR_CODE_LOGIN_FAILED = 2;
	public static final int ERROR_CODE_FACEBOOK_PERMISSION_REVOKED = 3;
	public static final int MUST_LOGIN_FACEBOOK = 3;

	/**
	 * Created on the first instance() call and reused from then on.
	 */
	private static LoginManager instance;
	/**
	 * Set by instanceApplicationContext and used for string lookups, saved-login checks and cached
	 * credentials.
	 */
	private static Context context;
	/**
	 * Empty until a Facebook requestMe succeeds. It is sent to the backend by the Facebook login
	 * and link requests and saved with LoginSavedManager when they succeed.
	 */
	private String facebookAuthToken = "";
	private static boolean clearRemoveAds = true;
	/**
	 * Overwritten by every entry point, even one that then returns because a login is running, so
	 * a result always goes to the listener passed most recently. Error processing, link
	 * processing, onActivityResult and the Spiad callbacks all report to this field.
	 */
	private LoginManagerListener listener;
	/**
	 * Busy flag. It is set when a flow starts and cleared on each failure path, on a Spiad result,
	 * in processFacebookLinkResponse, cancelPending and logout. Successful backend logins leave it
	 * set until the Spiad sync answers.
	 */
	private boolean isLoginProcessRunning = false;
	/**
	 * Holds the handler for one credentials request. The class-level callbacks call it and then
	 * null it.
	 */
	private GoogleCredentialsListener googleCredentialsListener;
	private Runnable googleLoginSuccess;
	/**
	 * Set by showLoginPopup and read by the googleLogin callbacks, so Google results are tagged
	 * with the category of the last popup shown.
	 */
	private String analyticsCategory;
	private String facebookUserId;

	/**
	 * Not synchronized. Calls are expected from the flows below, which reach it from UI and SDK
	 * callbacks.
	 */
	public static LoginManager instance(){
		if (instance == null){
			instance =  new LoginManager();
		}
		return instance;
	}

	public static void instanceApplicationContext(Context pContext){
		context = pContext; 
	}

	public static void setShouldNotClearRemoveAds() {
        LoginManager.clearRemoveAds = false;
    }

	public boolean isLoginRunning() {
		return this.isLoginProcessRunning;
	}

	/**
	 * Despite its name, loginFacebookFailed is also used by non-Facebook paths: loginGalrelio
	 * sends code 3 and processErrorLoginResponse sends code 9 through it.
	 */
	public interface LoginManagerListener {
		void loginSuccess();
		void loginFailed(String errorMessage, int errorCode);
		void loginFacebookFailed(String errorMessage, int errorCode);
		void loginGoogleFailed(String errorMessage, int errorCode);
	}

	/**
	 * Required by the link flows, which cast the stored listener to this type before calling
	 * linkGalrelioFacebook or loginFacebookAlreadyLinked.
	 */
	public interface FacebookLoginListener extends LoginManagerListener {
		void loginFacebookAlreadyLinked(int errorCode, String userPicture, String userNickname);
	}

	public interface FacebookLinkListener {
		void onFacebookLinkFailed(String errorMessage, String errorCode);
	}

	/**
	 * Optional hooks for executeFacebookLoginWithFeedbacks. onSuccess runs on loginSuccess. On a
	 * Facebook failure, code -2 maps to onFail, -1 to onCancel, and any other code that is neither
	 * 8 nor 9 maps to onError.
	 */
	public interface ILogin {

		void onSuccess();
		/**
		 * Callback called when the user cancels the login process.
		 */
		void onCancel();

		/**
		 * Callback called when a generic login error occurs.
		 */
		void onError();
		void onFail();
	}

	/**
	 * Runs in two stages: an SDK login, then requestMe for the user data, then a backend call.
	 * When linkAvalaible is true and a guest or Google login is saved, the Facebook account is
	 * linked to the current account. Otherwise the backend logs in with Facebook alone.
	 */
	public <T extends LoginManagerListener> void loginFacebook(final Activity ctx, final boolean linkAvalaible, final T listener) {

		this.listener = listener;

		// A second call while busy does nothing except replace the stored listener.
		if(isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		FacebookManager.instance().login(ctx, new FacebookManager.FBMLoginCallback() {
			@Override
			public void onUserData(Object data) {

				FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
					@Override
					public void onUserInfoData(Object data) {

						// Clears the busy flag before continuing. linkGalrelioFacebook and
						// loginGalrelioFacebook both return early while the flag is set, so
						// clearing it later would stall the flow here.
						facebookAuthToken = FacebookManager.instance().getAccessToken();
						isLoginProcessRunning = false;
						// Stores the Facebook user id so that later calls to getUserId, such as
						// the one in linkFacebook, can find it.
						FacebookManager.instance().saveUserId(context);

						if(linkAvalaible && shouldLinkFacebook()) {
							// The cast requires callers that allow linking to pass a
							// FacebookLoginListener.
							linkGalrelioFacebook(ctx, (FacebookLoginListener) listener);
						} else {
							// A null override email leaves it to savePlayerEmail to take the
							// address from the Facebook user.
							loginGalrelioFacebook(ctx, null, listener);	
						}
					}

					@Override
					public void onError(String error) {
						// Both failure paths go through loginFacebookError, which clears the busy
						// flag before reporting.
						loginFacebookError(LoginManager.ERROR_CODE_LOGIN_FAILED, R.string.dialog_text_login_could_not_get_facebook_info,
								listener);
					}
				});
			}

			@Override
			public void onError(String error, int errorCode) {
				loginFacebookError(errorCode, R.string.dialog_text_login_facebook_error, listener);
			}
		});
	}

	/**
	 * Same two SDK stages as loginFacebook, but the result is always linked to the current account
	 * and never used for a separate login.
	 */
	public <T extends LoginManagerListener> void linkFacebook(final Activity ctx, final T listener) {

		this.listener = listener;

		if(isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		// Read before the SDK login, so the check below sees the id that was stored before this
		// attempt. An id that was already stored is never overwritten here.
		final String loggedFacebookUserId = FacebookManager.instance().getUserId(context);
		FacebookManager.instance().login(ctx, new FacebookManager.FBMLoginCallback() {
			@Override
			public void onUserData(Object data) {

				FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
					@Override
					public void onUserInfoData(Object data) {

						facebookAuthToken = FacebookManager.instance().getAccessToken();
						isLoginProcessRunning = false;
						if (loggedFacebookUserId == null) {
							FacebookManager.instance().saveUserId(context);
						}

						linkGalrelioFacebook(ctx, (FacebookLoginListener) listener);
					}

					@Override
					public void onError(String error) {
						loginFacebookError(LoginManager.ERROR_CODE_LOGIN_FAILED, R.string.dialog_text_login_could_not_get_facebook_info,
								listener);
					}
				});
			}

			@Override
			public void onError(String error, int errorCode) {
				loginFacebookError(errorCode, R.string.dialog_text_login_facebook_error, listener);
			}
		});
	}

	/**
	 * Single exit for Facebook SDK failures. It always reports through loginFacebookFailed with a
	 * localized text and the given code.
	 */
	public <T extends LoginManagerListener> void loginFacebookError(int errorCode, int textID, T listener) {
		clearRemoveAds = true;
		isLoginProcessRunning = false;
		listener.loginFacebookFailed(context.getString(textID), errorCode);
	}

	/**
	 * When a Facebook login is saved but the session has been revoked, it reports code 3 at once
	 * without starting a login. On that path neither the stored listener nor the busy flag is
	 * touched.
	 */
	public <T extends LoginManagerListener> void loginFacebookHandlingRevoked(final Activity ctx, final boolean linkAvalaible, final T listener) {
		if (LoginSavedManager.hasLoginFacebook(ctx) && FacebookManager.instance().isSessionRevoked()) {
			listener.loginFacebookFailed(context.getString(R.string.dialog_text_login_could_not_get_facebook_info),
					LoginManager.ERROR_CODE_FACEBOOK_PERMISSION_REVOKED);
		} else {
			loginFacebook(ctx, linkAvalaible, listener);
		}
	}

	/**
	 * Sends the stored Facebook token, an empty second argument, the device id, the optional
	 * override email, the guest id and the locale string (such as "en_US") to the backend. On
	 * success, the Facebook login is saved before the shared post-login processing runs.
	 */
	public void loginGalrelioFacebook(final Activity ctx, final String overrideEmail, final LoginManagerListener listener) {

		this.listener = listener;

		if(isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		LoginFacebookRequest.login(this.facebookAuthToken, "", DeviceInfoHelper.getDeviceIndentifier(), overrideEmail, GalrelioPlayerManager.getGuestId(ctx), ctx.getResources().getConfiguration().locale.toString(), new ILoginCallback() {

			@Override
			public void onError(String errorMessage) {
				clearRemoveAds = true;
				isLoginProcessRunning = false;
				listener.loginFailed(errorMessage, LoginManager.ERROR_CODE_LOGIN_FAILED);
			}

			@Override
			public void onResponseReceived(LoginResponse response) {
				if (response.isSuccess()) {
					LoginSavedManager.saveLoginFacebook(ctx, facebookAuthToken);
					processLoginResponse(ctx, response, overrideEmail);
				} else {
					// Backend rejections go to processErrorLoginResponse, which reads the stored
					// listener field rather than this method's parameter.
					processErrorLoginResponse(ctx, response);
				}
			}
		});
	}

	/**
	 * Links Facebook to the account that is currently signed in, identified by the profile's web
	 * auth token. The guest id is sent along as well.
	 */
	public void linkGalrelioFacebook(final Activity ctx, final FacebookLoginListener listener) {

		this.listener = listener;

		if (isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		String authToken = PlayerProfile.instance().getWebAuthToken(context);

		LoginFacebookRequest.link(facebookAuthToken, authToken, DeviceInfoHelper.getDeviceIndentifier(), GalrelioPlayerManager.getGuestId(ctx), new ILoginCallback() {

			@Override
			public void onError(String errorMessage) {
				clearRemoveAds = true;
				isLoginProcessRunning = false;
				listener.loginFailed(errorMessage, LoginManager.ERROR_CODE_LOGIN_FAILED);
			}

			@Override
			public void onResponseReceived(LoginResponse response) {
				// The response is cast to FacebookLinkResponse, so the link request is expected to
				// produce that subtype. This path reports straight from the response and starts no
				// Spiad sync.
				processFacebookLinkResponse(ctx, (FacebookLinkResponse) response);
			}
		});
	}


	/**
	 * Logs the user in through Google Play Games: requests the signed user credentials and,
	 * once granted, passes the user email and auth token to the backend.
	 *
	 * @param ctx The current Activity
	 * @param listener A listener to be notified of Google login success and error.
	 */
	public void loginGoogle(final Activity ctx, final LoginManagerListener listener) {

		this.listener = listener;

		// The same busy check as the other flows, so a Google request is never started while
		// another login runs.
		if(isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		// One-shot handler, replaced on each call. The class-level callbacks null it after the
		// first result, so any further result for the same request is ignored.
		googleCredentialsListener = new GoogleCredentialsListener() {

			@Override
			public void onCredentialsGranted(String userEmail, String oauthToken) {
				Logger.log("GooglePlayGames",
						String.format("onCredentialsGranted(userEmail, userAuthToken), userEmail: %s", userEmail));

				// The busy flag stays set; it is cleared later by the backend error paths or by
				// the Spiad result.
				continueLoginGalrelioGoogle(ctx, userEmail, oauthToken, listener);
			}

			@Override
			public void onCredentialsError(int errorCode) {

				clearRemoveAds = true;
				isLoginProcessRunning = false;
				// loginGoogle accepts a null listener without failing on this path.
				if (listener != null)
					listener.loginGoogleFailed(context.getString(R.string.dialog_text_login_could_not_get_google_info), errorCode);
			}
		};

		// Requests the user credentials on Google Play Games. The result arrives through
		// onCredentialsGranted or onCredentialsError, which forward it to the listener above.
		GooglePlayGames.instance().requestSignedUserCredentials();
	}

	/**
	 * Listens for callbacks from the GooglePlayGames singleton regarding credentials errors
	 * or success.
	 */
	@Override
	public void onCredentialsGranted(String userEmail, String userAuthToken) {
		if (googleCredentialsListener != null) {
			googleCredentialsListener.onCredentialsGranted(userEmail, userAuthToken);
			// Nulled only after forwarding, so a handler that starts a new request during the call
			// is cleared as well.
			googleCredentialsListener = null;
		}
	}

	/**
	 * Listens for callbacks from the GooglePlayGames singleton regarding credentials errors
	 * or success.
	 */
	@Override
	public void onCredentialsError(int errorCode) {
		if (googleCredentialsListener != null) {
			googleCredentialsListener.onCredentialsError(errorCode);
			googleCredentialsListener = null;
		}
	}

	/**
	 * Cancel any ongoing login execution.
	 */
	public void cancelPending() {
		// Clears the flag first so that a new flow can start at once. The stored listener and
		// googleCredentialsListener are kept, so a credentials callback that still arrives is
		// forwarded.
		isLoginProcessRunning = false;
		LoginFacebookRequest.cancelPending();
		LoginGoogleRequest.cancelPending();
		LoginGuestRequest.cancelPending();
		RestRequestsManager.cancelPending();
	}


	/**
	 * Called once the Google credentials are granted; performs the login on the backend
	 * with the user email and auth token.
	 */
	private void continueLoginGalrelioGoogle(final Activity ctx, final String userEmail,
											 final String userAuthToken, final LoginManagerListener listener) {
		Logger.log(getClass(), String.format("continueLoginGalrelioGoogle(ctx, userEmail, userAuthToken, listener), ctx: %s, userEmail: %s, listener: %s",
				ctx, userEmail, listener));

		// The guest id goes with the Google credentials, as in the Facebook flows.
		LoginGoogleRequest.login(userEmail, userAuthToken, GalrelioPlayerManager.getGuestId(ctx), DeviceInfoHelper.getDeviceIndentifier(), new ILoginCallback() {

			@Override
			public void onError(String errorMessage) {
				clearRemoveAds = true;
				isLoginProcessRunning = false;
				Logger.log("LoginGoogleRequest", String.format("onError(errorMessage), errorMessage: %s", errorMessage));
				listener.loginFailed(errorMessage, LoginManager.ERROR_CODE_LOGIN_FAILED);
			}

			@Override
			public void onResponseReceived(LoginResponse response) {
				Logger.log("LoginGoogleRequest", String.format("onResponseReceived(response), response: %s", response));

				if (response.isSuccess()) {
					Logger.log("LoginGoogleRequest", "response.isSuccess() == true");
					// Saves the email and token for the saved-login checks, such as
					// shouldLinkFacebook, before the shared processing runs.
					LoginSavedManager.saveLoginGoogle(ctx, userEmail, userAuthToken);
					Logger.log("LoginGoogleRequest", "LoginSavedManager.saveLoginGoogle()");
					// The email becomes the override in savePlayerEmail. It is used only when a
					// Facebook user is loaded but has no email of its own.
					processLoginResponse(ctx, response, userEmail);
				} else {
					Logger.log("LoginGoogleRequest", "response.isSuccess() == false");
					processErrorLoginResponse(ctx, response);
				}
			}
		});
	}

	/**
	 * Email and password login. The transport reports succeeded=false for failures, and the body
	 * is parsed with Gson into a LoginResponse. Unlike the other flows, this one does its own
	 * post-login work inline instead of calling processLoginResponse.
	 */
	public void loginGalrelio(final Activity ctx, final String email, final String password, final LoginManagerListener listener) {

		this.listener = listener;

		if(isLoginProcessRunning) return;

		isLoginProcessRunning = true;

		RestRequestsManager.doLoginGalrelio(email, password, new IRestResponse() {
			@Override
			public void onReceive(boolean succeeded, String responseObject) {
				if(succeeded) {
					LoginResponse response = new GsonBuilder().create().fromJson(responseObject, LoginResponse.class);
					if(!response.isSuccess()) {
						isLoginProcessRunning = false;
						// Code 3 is reported through loginFacebookFailed with a null message.
						// clearRemoveAds is not reset in that case.
						if(response.getErrorCode() == 3) {
							listener.loginFacebookFailed(null, 3);
						} else {
							clearRemoveAds = true;

							// A backend message is shown only when it is non-empty. For example,
							// "" or null falls back to the generic localized text.
							if(response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
								listener.loginFailed(response.getErrorMessage(), LoginManager.ERROR_CODE_LOGIN_FAILED);
							} else {
								listener.loginFailed(context.getString(R.string.dialog_text_login_galrelio_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
							}						}

					} else{
						// Credentials go to Spiad and the other singletons first, so the sync
						// started below uses the new token and id.
						defineCredentials(response.getWebAuthToken(), response.getIdUser());
						LoginSavedManager.saveLoginGalrelio(ctx, email, password);
						PlayerProfile.instance().loadFromLoginData(ctx, response);
						GalrelioPlayerManager.setUserEmail(email, ctx);
						GalrelioPlayerManager.setPlayerId(response.getIdUser(), ctx);
						GalrelioPlayerManager.setUserName(response.getUsername(), ctx);
						new CachedUserCredentials(context).saveCredentials(response.getAuthToken(), response.getWebAuthToken(), response.getIdUser());
						sendAnalyticsVip();
						verifySmartAdsPlayerVIP(ctx);
						// Registering before syncing ensures the result reaches this instance. The
						// busy flag is held until onSpiadDataResponse or onSpiadRequestFailed.
						SpiadManager.instance().registerSpiadReceiver(LoginManager.this);
						SpiadManager.instance().spiadSync();
					}
				} else{
					clearRemoveAds = true;

					isLoginProcessRunning = false;
					listener.loginFailed(context.getString(R.string.dialog_text_login_galrelio_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
				}
			}
		});
	}

	/**
	 * Reads the VIP state from PlayerProfile, so it must run after loadFromLoginData. Both callers
	 * keep that order.
	 */
	private void sendAnalyticsVip() {
		AnalyticsManager.instance().sendEvent(
				"BuracoGalrelioLogin",
				PlayerProfile.instance().isVip() ? "vip" : "basico",
				"Galrelio");
	}

	/**
	 * Accepts any Context, not only an Activity. On transport errors the listener gets the generic
	 * localized text rather than the error message, which is only logged.
	 */
	public void loginGuest(final Context ctx, final LoginManagerListener listener) {

		this.listener = listener;

		if (this.isLoginProcessRunning) return;

		this.isLoginProcessRunning = true;

		LoginGuestRequest.login(GalrelioPlayerManager.getGuestId(ctx), new ILoginGuestCallback() {

			@Override
			public void onError(final String errorMessage) {
				clearRemoveAds = true;
				isLoginProcessRunning = false;
				Logger.log("LoginGuestRequest", String.format("onError(errorMessage), errorMessage: %s", errorMessage));
				listener.loginFailed(context.getString(R.string.dialog_text_login_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
			}

			@Override
			public void onResponseReceived(final LoginGuestResponse response) {
				Logger.log("LoginGuestRequest", String.format("onResponseReceived(response), response: %s", response));

				if (response.isSuccess()) {
					Logger.log("LoginGuestRequest", "response.isSuccess() == true");
					// The guest id returned by the backend is stored before processing, so later
					// guest, Facebook and Google requests send that id.
					GalrelioPlayerManager.setGuestId(ctx, response.getGuestId());
					processLoginGuestResponse(ctx, response);
				} else {
					clearRemoveAds = true;
					isLoginProcessRunning = false;
					Logger.log("LoginGuestRequest", "response.isSuccess() == false");

					if (response.getErrorMessage() != null && response.getErrorMessage().length() > 0)
						listener.loginFailed(response.getErrorMessage(), LoginManager.ERROR_CODE_LOGIN_FAILED);
					else
						listener.loginFailed(context.getString(R.string.dialog_text_login_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
				}
			}
		});
	}

	/**
	 * Copies the guest response into a LoginResponse so that PlayerProfile.loadFromLoginData can
	 * be reused. Unlike processLoginResponse, it sets no player id, username or email in
	 * GalrelioPlayerManager and sends no VIP analytics event.
	 */
	private void processLoginGuestResponse(final Context ctx, final LoginGuestResponse loginResponse) {
		Logger.log(getClass(), String.format("processLoginGuestResponse(ctx, loginResponse), ctx: %s, loginResponse: %s", ctx, loginResponse));

		LoginResponse response = new LoginResponse();
		response.setIdUser(loginResponse.getIdUser());
		response.setAvatarPath(loginResponse.getAvatarPath());
		response.setUsername(loginResponse.getUsername());
		response.setVip(loginResponse.isVip());
		response.setAuthToken(loginResponse.getAuthToken());
		response.setWebAuthToken(loginResponse.getWebAuthToken());

		// Must come before the Spiad sync started at the end of this method.
		defineCredentials(loginResponse.getWebAuthToken(), loginResponse.getIdUser());

		PlayerProfile.instance().loadFromLoginData(ctx, response);

		new CachedUserCredentials(context).saveCredentials(loginResponse.getAuthToken(), loginResponse.getWebAuthToken(), loginResponse.getIdUser());

		LoginSavedManager.saveLoginGuest(ctx);

		SpiadManager.instance().registerSpiadReceiver(LoginManager.this);
		SpiadManager.instance().spiadSync();
	}

	/**
	 * Resets the Spiad singleton before giving it the new web token and user id. The wallet and
	 * daily bonus singletons receive only the id.
	 */
	private void defineCredentials(String pWebAuthToken, String pUserId) {
		SpiadManager.instance().clear();
		SpiadManager.instance().setAuthToken(pWebAuthToken);
		SpiadManager.instance().setPlayerId(pUserId);
		WalletManager.instance().setPlayerId(pUserId);
		DailyBonusManager.instance().setPlayerId(pUserId);
	}

	/**
	 * Picks the email to store. With no Facebook user loaded, it asks Facebook asynchronously and
	 * stores that email, ignoring overrideEmail; a failure is only logged. With a user loaded, the
	 * Facebook email wins, and overrideEmail is used only when that email is null. If both are
	 * null, the stored email is left unchanged.
	 */
	private void savePlayerEmail(final Context context, final String overrideEmail) {
		Logger.log(getClass(), String.format("savePlayerEmail(context, overrideEmail), context: %s, overrideEmail: %s", context, overrideEmail));

		if (FacebookManager.instance().getUser() == null) {
			Logger.log(getClass(), "FacebookManager.instance().getUser() == null");
			FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {

				@Override
				public void onUserInfoData(Object userInfoData) {
					Logger.log("FacebookManager", String.format("requestMe.onUserInfoData(data), data: %s", userInfoData));
					String userEmail = ((FacebookUser)userInfoData).getEmail();
					GalrelioPlayerManager.setUserEmail(userEmail, context);
				}

				@Override
				public void onError(String error) {
					Logger.log("FacebookManager", String.format("requestMe.onError(error), error: %s", error));
				}
			});

		} else {
			Logger.log(getClass(), "FacebookManager.instance().getUser() != null");

			FacebookUser fbUser = FacebookManager.instance().getUser();
			if (fbUser.getEmail() != null ) {
				GalrelioPlayerManager.setUserEmail(fbUser.getEmail(), context);

			} else if(overrideEmail != null) {
				GalrelioPlayerManager.setUserEmail(overrideEmail, context);
			}
		}
	}

	/**
	 * Ends a link flow without a Spiad sync. On success, the id and username come from the profile
	 * already loaded, not from the response. On failure, code 8 goes to loginFacebookFailed, and
	 * any other code is treated as "already linked" and receives the active account's avatar and
	 * screen name.
	 */
	private void processFacebookLinkResponse(Activity ctx, FacebookLinkResponse response) {
		Logger.log(getClass(), String.format("processFacebookLinkResponse(ctx, response), ctx: %s, response: %s", ctx, response));

		isLoginProcessRunning = false;

		if(response.isSuccess()) {
			LoginSavedManager.saveLoginFacebook(ctx, this.facebookAuthToken);
			GalrelioPlayerManager.setPlayerId(PlayerProfile.instance().getId(),ctx);
			GalrelioPlayerManager.setUserName(PlayerProfile.instance().getUsername(), ctx);

			if(this.listener != null) {
				this.listener.loginSuccess();
			}
		} else {
			if(this.listener != null) {
				if (response.getErrorCode() == 8) {
					this.listener.loginFacebookFailed(response.getErrorMessage(), response.getErrorCode());
				} else {
					((FacebookLoginListener)this.listener).loginFacebookAlreadyLinked(response.getErrorCode(), response.getAvatarUrlOfActiveUser(), response.getScreenNameOfActiveUser());
				}
			}
		}
	}

	/**
	 * Shared success path for the Facebook and Google backend logins. The profile is loaded first
	 * so sendAnalyticsVip sees the new VIP state. Spiad credentials are set just before
	 * registering and syncing, and the busy flag stays set until that sync answers.
	 */
	private void processLoginResponse(Activity ctx, LoginResponse response, String overrideEmail) {
		Logger.log(getClass(), String.format("processLoginResponse(ctx, response, overrideEmail), ctx: %s, response: %s, overrideEmail: %s", ctx, response, overrideEmail));
		PlayerProfile.instance().loadFromLoginData(ctx, response);
		savePlayerEmail(ctx, overrideEmail);
		GalrelioPlayerManager.setPlayerId(response.getIdUser(), ctx);
		GalrelioPlayerManager.setUserName(response.getUsername(), ctx);
		new CachedUserCredentials(context).saveCredentials(response.getAuthToken(), response.getWebAuthToken(), response.getIdUser());
		sendAnalyticsVip();
		verifySmartAdsPlayerVIP(ctx);
		defineCredentials(response.getWebAuthToken(), response.getIdUser());
		SpiadManager.instance().registerSpiadReceiver(LoginManager.this);
		SpiadManager.instance().spiadSync();
	}

	/**
	 * Maps a rejected backend login onto the stored listener. Code 9 goes to loginFacebookFailed
	 * with a null message, which executeFacebookLoginWithFeedbacks turns into an email prompt.
	 * Otherwise a non-empty message is shown, except that code 11 shows the localized "email
	 * already in use" text instead. An empty message, including with code 11, falls back to the
	 * generic text.
	 */
	private void processErrorLoginResponse(Context ctx, LoginResponse response) {
		clearRemoveAds = true;
		isLoginProcessRunning = false;
		Logger.log(getClass(), String.format("processErrorLoginResponse(ctx, response), ctx: %s, response: %s", ctx, response));

		if(response.getErrorCode() == 9) {
			listener.loginFacebookFailed(null, 9);
		}
		else if(response.getErrorMessage() != null && response.getErrorMessage().length() > 0) {
			if(response.getErrorCode() == 11) {
				listener.loginFailed(ctx.getString(R.string.email_already_in_use), LoginManager.ERROR_CODE_LOGIN_FAILED);
			} else {
				listener.loginFailed(response.getErrorMessage(), LoginManager.ERROR_CODE_LOGIN_FAILED);
			}
		} else {
			listener.loginFailed(context.getString(R.string.dialog_text_login_galrelio_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
		}
	}

	/**
	 * Handles only request code 9. On RESULT_OK with a "user_email" extra, it resumes the backend
	 * Facebook login using that email as the override. A missing extra or any other result code
	 * reports an invalid email with code 0.
	 */
	public void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {

		if(requestCode == 9) {

			if(resultCode == Activity.RESULT_OK) {
				String overrideEmail = data.getStringExtra("user_email");
				if(overrideEmail != null) {
					// Cleared first because loginGalrelioFacebook returns early while the flag is
					// set.
					isLoginProcessRunning = false;
					// Uses the stored listener, so the result goes to whoever started the
					// interrupted flow.
					loginGalrelioFacebook(ctx, overrideEmail, listener);
				} else {
					isLoginProcessRunning = false;
					listener.loginFacebookFailed(context.getString(R.string.dialog_text_invalid_email), 0);
				}
			} else {
				isLoginProcessRunning = false;
				listener.loginFacebookFailed(context.getString(R.string.dialog_text_invalid_email), 0);
			}
		}
	}
    
    /**
     * Handles only request code 102. An empty grantResults array counts as denied, and a denial
     * clears the busy flag and shows the not-connected popup.
     */
    public void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        
        if (requestCode == 102) {
            // If granted, continue
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permission granted
                // Passes the stored googleLoginSuccess runnable.
                googleLogin(ctx, googleLoginSuccess);
            } else {// permission denied
                isLoginProcessRunning = false;
                DialogMaker.showLoginResultPopup(ctx, R.string.login_google, R.string.google_not_connected, null);
            }
        }
    }

	/**
	 * Same as the two-argument form, using the stored googleLoginSuccess runnable.
	 */
	public void googleLogin(final Activity pActivity) {
		googleLogin(pActivity, googleLoginSuccess);
	}
	
	/**
	 * Shows a loading dialog and starts loginGoogle with a listener that turns each outcome into
	 * UI. On success, pLoginSuccess runs on the UI thread only after the result popup is
	 * dismissed. A backend failure shows a generic connection error, and a loginFacebookFailed
	 * callback only closes the progress dialog.
	 */
	public void googleLogin(final Activity pActivity, final Runnable pLoginSuccess) {
		showLoading(pActivity);
		LoginManager.instance().loginGoogle(pActivity,
				new LoginManager.LoginManagerListener() {

					@Override
					public void loginSuccess() {

						// analyticsCategory is the field set by the last showLoginPopup call, not
						// a parameter.
						AnalyticsManager.instance().sendEvent(analyticsCategory, "success", "login.google");
						EventSender.getInstance(context).sendLoginEvent("google");


						DialogMaker.showLoginResultPopup(pActivity, R.string.login_google, R.string.google_connected, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(pLoginSuccess != null) {
									pActivity.runOnUiThread(pLoginSuccess);
								}
							}
                        });
					}

					@Override
					public void loginFailed(String errorMessage, int errorCode) {
						showConnectionErrorDialog(pActivity, pActivity.getString(R.string.dialog_text_login_error));
					}

					@Override
					public void loginFacebookFailed(String errorMessage, int errorCode) {
						DialogMaker.closeProgressDialog();							
					}

					@Override
					public void loginGoogleFailed(String errorMessage, int errorCode) {
						String analytcsValue;
						// Maps the code to an analytics label. For example, 2 gives "failed", 1
						// gives "error" and 3 gives "canceled". Any other code, such as one
						// forwarded from GooglePlayGames, gives "unknown".
						switch (errorCode) {
						case LoginManager.ERROR_CODE_LOGIN_FAILED:
							analytcsValue = "failed";
							break;
						case LoginManager.ERROR_CODE_LOGIN_ERROR:
							analytcsValue = "error";
							break;
						case 3:
							analytcsValue = "canceled";
							break;
						default:
							analytcsValue = "unknown";
							break;
					    }
						clearRemoveAds = true;
						AnalyticsManager.instance().sendEvent(analyticsCategory, analytcsValue,  "login.google");
						DialogMaker.showLoginResultPopup(pActivity, R.string.login_google, R.string.google_not_connected, null);
					}                	

				});

	}

	private void showLoading(final Activity pActivity) {
		DialogMaker.showSimpleLoading(pActivity, false, null);
	}

	/**
	 * Shows a connect dialog whose three actions, in the order passed, are Facebook, Google and
	 * guest. An empty pAnalyticsCategory suppresses the view and click events, but the guest
	 * success and failure events and the back event are still sent. The category must be non-null,
	 * because isEmpty is called on it.
	 */
	public void showLoginPopup(final Activity pActivity, final int pMessage, final String pAnalyticsCategory, final Runnable pLoginSuccess) {
		analyticsCategory = pAnalyticsCategory;
		if(!analyticsCategory.isEmpty())
			AnalyticsManager.instance().sendEvent(analyticsCategory, "view", analyticsCategory);
		
		DialogMaker.showConnectDialog(pActivity, pMessage, new Runnable() {
			@Override
			public void run() {
				// Passes false for linking, so this option always does a plain Facebook login and
				// never a link.
				executeFacebookLoginWithFeedbacks(pActivity, false, analyticsCategory, pLoginSuccess);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if(!pAnalyticsCategory.isEmpty())
					AnalyticsManager.instance().sendEvent(pAnalyticsCategory, "click", "button.google");
                googleLogin(pActivity, pLoginSuccess);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if(!pAnalyticsCategory.isEmpty())
					AnalyticsManager.instance().sendEvent(pAnalyticsCategory, "click", "button.guest");
				
				showLoading(pActivity);
				GameSoundsManager.INSTANCE.playAction();
				// A guest login that succeeds closes the progress dialog before running
				// pLoginSuccess on the UI thread. The Facebook and Google failure callbacks are
				// left empty because the guest flow reports only through loginFailed.
				LoginManager.instance().loginGuest(pActivity, new LoginManagerListener() {
					@Override
					public void loginSuccess() {
						AnalyticsManager.instance().sendEvent(pAnalyticsCategory, "success", "login.guest");
						EventSender.getInstance(context).sendLoginEvent("guest");
						DialogMaker.closeProgressDialog();
						if(pLoginSuccess != null) {
							pActivity.runOnUiThread(pLoginSuccess);
						}
					}

					@Override
					public void loginFailed(final String errorMessage, int errorCode) {
						clearRemoveAds = true;

						// Code 2 (ERROR_CODE_LOGIN_FAILED) is tagged "failed" and any other code
						// "error". The shown guest paths only produce code 2.
						AnalyticsManager.instance().sendEvent(pAnalyticsCategory, errorCode == LoginManager.ERROR_CODE_LOGIN_FAILED ? "failed" : "error", "login.guest");
						showConnectionErrorDialog(pActivity, errorMessage);
					}

					@Override
					public void loginFacebookFailed(String errorMessage, int errorCode) {}

					@Override
					public void loginGoogleFailed(String errorMessage, int errorCode) {}
				});						
			}
		});	

		// Must come after showConnectDialog, because getDialog returns the dialog that is
		// currently shown. Backing out clears isRequestedNewWindow.
		DialogMaker.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AnalyticsManager.instance().sendEvent(pAnalyticsCategory, "back", "button.cancel");
				BaseMenuActivity.isRequestedNewWindow = false;
			}
		});	
	}

	/**
	 * Convenience form with no ILogin hooks.
	 */
	public void executeFacebookLoginWithFeedbacks(final Activity pActivity,
												  final boolean pLinkAvailable,
												  final String analyticsCategory,
												  final Runnable pLoginSuccess) {
		executeFacebookLoginWithFeedbacks(pActivity, pLinkAvailable, analyticsCategory, pLoginSuccess, null);
	}

	/**
	 * Wraps loginFacebook with a FacebookLoginListener that drives dialogs, analytics and the
	 * optional ILogin hooks. analyticsCategory must be non-null. When it is empty, the click,
	 * success and login events are skipped.
	 */
	public void executeFacebookLoginWithFeedbacks(final Activity pActivity, final boolean pLinkAvailable, final String analyticsCategory, final Runnable pLoginSuccess, final LoginManager.ILogin iLogin) {
        if(!analyticsCategory.isEmpty())
            AnalyticsManager.instance().sendEvent(analyticsCategory, "click", "button.facebook");
        instance().loginFacebook(pActivity, pLinkAvailable, new FacebookLoginListener() {
            @Override
            public void loginSuccess() {
                if(!analyticsCategory.isEmpty()) {
                    AnalyticsManager.instance().sendEvent(analyticsCategory, "success", "login.facebook");
                    EventSender.getInstance(context).sendLoginEvent("facebook");
                }

                if (iLogin != null) {
                    iLogin.onSuccess();
                }

                DialogMaker.showLoginResultPopup(pActivity, R.string.login_facebook, R.string.facebook_connected, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(pLoginSuccess != null) {
                            pActivity.runOnUiThread(pLoginSuccess);
                        }
                    }
                });
            }

            @Override
            public void loginFacebookAlreadyLinked(final int errorCode, final String userPicture, final String userNickName) {
				// Delegates to the shared link-conflict dialog with dispatchFacebookFailedEvent
				// false, so closing that dialog reports nothing back here.
				LoginManager.this.loginFacebookAlreadyLinked(pActivity, pLinkAvailable, false, this, errorCode, userPicture, userNickName);
            }

            @Override
            public void loginFacebookFailed(String errorMessage, int errorCode) {
                Logger.log("INVITE_FRIENDS", "loginFacebookFailed: message - %s, errorCode %d", errorMessage, errorCode);
                DialogMaker.closeProgressDialog();
                // Code 8 shows the failed popup. Code 9 asks the player for an email. Any other
                // code is mapped onto ILogin, then the player is logged out and the not-connected
                // popup is shown.
                if (errorCode == 8) {
                    showFacebookLoginFailedDialog(pActivity, analyticsCategory);
                } else if(errorCode == 9) {
                    // Captured so that the click handler can resume the backend login with this
                    // same listener, which lets a repeated code 9 reopen the prompt.
                    final FacebookLoginListener loginManagerListener = this;
                    pActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            HashMap<Object, Object> data = new HashMap<Object, Object>();

                            data.put(DialogMaker.Values.TITLE, R.string.need_your_email);
                            data.put(DialogMaker.Values.TOP_TEXT, R.string.need_your_email_info);

                            data.put(DialogMaker.Values.EDIT_TEXT_LINE_1, "");
                            data.put(DialogMaker.Values.EDIT_TEXT_LINE_1_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                            data.put(DialogMaker.Values.BUTTON_LARGE_1_LABEL, R.string.send);
                            // Keeps the dialog open after the send action, so an invalid address
                            // can be corrected in place.
                            data.put(DialogMaker.Values.DO_NOT_DISMISS_ME_IN_YOUR_ACTION, DialogMaker.Values.BUTTON_LARGE_1_ACTION);
                            data.put(DialogMaker.Values.BUTTON_LARGE_1_ACTION, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String email = DialogMaker.getEditTextLine1().getText().toString();
                                    if (!email.isEmpty() && email.contains("@") && email.contains(".")) {
                                        // Removes the dismiss listener first, so the prompt
                                        // closing after a valid email does not trigger the logout
                                        // path set below.
                                        DialogMaker.getDialog().setOnDismissListener(null);
                                        DialogMaker.showSimpleLoading(pActivity, false, null);
                                        loginGalrelioFacebook(pActivity, DialogMaker.getEditTextLine1().getText().toString(), loginManagerListener);
                                    } else {
                                        DialogMaker.getDialog().findViewById(R.id.tableRowTextViewDescription).setVisibility(View.VISIBLE);
                                        DialogMaker.getTextViewDescription().setText(R.string.invalid_email);
                                    }
                                }
                            });

                            data.put(DialogMaker.Values.BUTTON_CLOSE_ACTION, null);
                            DialogMaker.showComplexInfoDialogWithIcon(pActivity, data);

                            DialogMaker.setCancelOnTouchOutsideEnabled(false);
                            DialogMaker.getDialog().setCancelable(false);
                            // Any other dismissal, such as the close button, logs out and
                            // re-enters with -999. That code is not 8, 9, -2 or -1, so it reaches
                            // ILogin.onError, a second logout and the not-connected popup.
                            DialogMaker.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    LoginManager.this.logout();
                                    loginFacebookFailed(null, -999);
                                }
                            });
                            DialogMaker.getTextViewDescription().setTextColor(pActivity.getResources().getColor(android.R.color.holo_red_light));
                            // Validates the address as it is typed, using the same rule as the
                            // send action, and hides or shows the error row to match.
                            TextWatcher textWatcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    String email = s.toString();
                                    if (!email.isEmpty() && email.contains("@") && email.contains(".")) {
                                        DialogMaker.getDialog().findViewById(R.id.tableRowTextViewDescription).setVisibility(View.GONE);
                                        DialogMaker.getTextViewDescription().setText("");
                                    } else {
                                        DialogMaker.getDialog().findViewById(R.id.tableRowTextViewDescription).setVisibility(View.VISIBLE);
                                        DialogMaker.getTextViewDescription().setText(R.string.invalid_email);
                                    }
                                }
                            };
                            DialogMaker.getEditTextLine1().addTextChangedListener(textWatcher);
                        }
                    });
                } else {
                    // -2 maps to onFail, -1 to onCancel and every other code to onError. Each hook
                    // is skipped when iLogin is null.
                    if (errorCode == -2) {
                        if (iLogin != null) {
                            iLogin.onFail();
                        }

                    } else if (errorCode == -1) {
                        if (iLogin != null) {
                            iLogin.onCancel();
                        }

                    } else {
                        if (iLogin != null) {
                            iLogin.onError();
                        }
                    }

                    LoginManager.instance().logout();
                    DialogMaker.showLoginResultPopup(pActivity, R.string.login_facebook, R.string.facebook_not_connected, null);
                }
            }

            @Override
            public void loginFailed(final String errorMessage, int errorCode) {
                Logger.log("INVITE_FRIENDS", "loginFailed: message - %s, errorCode - %d", errorMessage, errorCode);
                // An empty message means a generic failure: it tags analytics, logs out and shows
                // the connection error dialog. A non-empty message is shown in a dialog whose
                // dismissal calls loginFacebookFailed("", 9), which then opens the email prompt.
                if(errorMessage.isEmpty()) {

                    clearRemoveAds = true;

                    if(!analyticsCategory.isEmpty())
                        AnalyticsManager.instance().sendEvent(analyticsCategory, errorCode == LoginManager.ERROR_CODE_LOGIN_FAILED ? "failed" : "error", "login.facebook");

                    LoginManager.instance().logout();
                    showConnectionErrorDialog(pActivity, pActivity.getString(R.string.dialog_text_login_error));
                } else {
                    DialogMaker.closeProgressDialog();
                    pActivity.runOnUiThread(	new Runnable() {
                        @Override
                        public void run() {
                            HashMap<Object, Object> data = new HashMap<Object, Object>();
                            data.put(DialogMaker.Values.TITLE, R.string.login_facebook);
                            data.put(DialogMaker.Values.TEXT_INFO, errorMessage);
                            data.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
                            data.put(DialogMaker.Values.ON_DISMISS_LISTENER, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    loginFacebookFailed("", 9);
                                }
                            });

                            DialogMaker.showComplexInfoDialogWithIcon(pActivity, data);
                        }
                    });

                }
            }

            @Override
            public void loginGoogleFailed(String errorMessage, int errorCode) {

            }

        });
    }

	/**
	 * Shown when the Facebook account already belongs to another player, with that player's
	 * picture and nickname; errorCode 25 sets the dialog's third argument. OPEN_FACEBOOK does a
	 * full logout and then retries loginFacebook with the same listener. Every other action goes
	 * through onClickClose.
	 */
	public void loginFacebookAlreadyLinked(final Activity activity, final boolean linkAvalaible, final boolean dispatchFacebookFailedEvent,
										   final FacebookLoginListener listener, final int errorCode, final String userPicture, final String userNickName) {
		Logger.log("INVITE_FRIENDS", "loginFacebookAlreadyLinked: userPicture - %s, userNickname - %s", userPicture, userNickName);
		DialogMaker.closeProgressDialog();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				DialogMaker.showFacebookLinkConnectDialog(activity, true, errorCode == 25, userPicture, userNickName, new DialogMaker.FacebookLinkDialogListener() {
					// The full logout runs before the retry, so the current profile and saved
					// login data are cleared before the Facebook account is logged in.
					private void facebookAction() {
						logout();
						showLoading(activity);
						loginFacebook(activity, linkAvalaible, listener);
						BaseMenuActivity.isRequestedNewWindow = false;
					}
					@Override
					public void onShow() {

					}

					@Override
					public void onClickAction(View ignored, Action action) {
						if (action == Action.OPEN_FACEBOOK) {
							facebookAction();
						} else {
							onClickClose(null);
						}
					}

					@Override
					public void onClickClose(View ignored) {
						BaseMenuActivity.isRequestedNewWindow = false;
						// Ends only the Facebook session, unlike logout, which also clears saved
						// logins and the profile.
						FacebookManager.instance().logout();
						if (dispatchFacebookFailedEvent && listener != null) listener.loginFacebookFailed(
								activity.getString(R.string.dialog_text_login_could_not_get_facebook_info),
								LoginManager.ERROR_CODE_LOGIN_FAILED);
					}
				});
			}
		});
	}
	            
	/**
	 * Posts to the UI thread. The error event is skipped when the category is empty, but the popup
	 * is always shown.
	 */
	public void showFacebookLoginFailedDialog(final Activity pActivity, final String pAnalyticsCategory) {
		pActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!pAnalyticsCategory.isEmpty())
					AnalyticsManager.instance().sendEvent(pAnalyticsCategory, "error", "login.facebook");
				DialogMaker.showLoginResultPopup(pActivity, R.string.login_facebook, R.string.facebook_not_connected, null);
			}
		});
	}
	
	/**
	 * Closes the progress dialog on the calling thread, then builds and shows the error dialog on
	 * the UI thread.
	 */
	private void showConnectionErrorDialog(final Activity pActivity, final String msg) {		
		DialogMaker.closeProgressDialog();
		pActivity.runOnUiThread(	new Runnable() {

			@Override
			public void run() {


				HashMap<Object, Object> data = new HashMap<Object, Object>();
				data.put(DialogMaker.Values.TITLE, R.string.error);
				data.put(DialogMaker.Values.TEXT_INFO, msg);
				data.put(DialogMaker.Values.BUTTON_LINE_1_LABEL, R.string.dialog_continue);
				DialogMaker.showComplexInfoDialogWithIcon(pActivity, data);
				BaseMenuActivity.isRequestedNewWindow = false;
			}
		});

	}

	/**
	 * True when a guest or Google login is saved. loginFacebook then links Facebook to that
	 * account instead of logging in separately.
	 */
	public boolean shouldLinkFacebook() {
		return LoginSavedManager.hasLoginGuest(context) || LoginSavedManager.hasLoginGoogle(context);
	}
	
	/**
	 * True only when no Facebook, Google or guest login is saved.
	 */
	public boolean shouldConnectFacebook() {
		return !LoginSavedManager.hasLoginFacebook(context) && !LoginSavedManager.hasLoginGoogle(context) && !LoginSavedManager.hasLoginGuest(context);
	}

	/**
	 * Clears the busy flag, saved logins, profile, Facebook session, events broker, daily bonus,
	 * wallet and Spiad state, then re-initializes the wallet after its clear. The stored listener
	 * and facebookAuthToken are kept. saveUserId runs after the Facebook logout, so it stores the
	 * id the manager reports once logged out.
	 */
	public void logout() {
		isLoginProcessRunning = false;
		LoginSavedManager.clearLoginData(context);
		PlayerProfile.instance().clear(context);
		FacebookManager.instance().logout();
		FacebookManager.instance().saveUserId(context);
		EventsBrokerV2.getInstance().logout();
		DailyBonusManager.instance().clear();
		WalletManager.instance().clear();
		SpiadManager.instance().clear();
		WalletManager.instance().initializeWallet();
	}

	/**
	 * Final success step for the flows that sync Spiad. Unregistering keeps later syncs, started
	 * by any other code, from reporting a login again.
	 */
	@Override
	public void onSpiadDataResponse(SpiadObject spiadObject, String rawObject) {
		isLoginProcessRunning = false;
		if(listener != null) {
			listener.loginSuccess();
		}
		SpiadManager.instance().unregisterSpiadReceiver(this);
	}

	/**
	 * A failed sync undoes the login with a full logout before reporting generic failure, then
	 * unregisters for the same reason as on success.
	 */
	@Override
	public void onSpiadRequestFailed() {
		clearRemoveAds = true;
		isLoginProcessRunning = false;
		logout();
		if(listener != null) {
			listener.loginFailed(context.getString(R.string.dialog_text_login_galrelio_error), LoginManager.ERROR_CODE_LOGIN_FAILED);
		}
		SpiadManager.instance().unregisterSpiadReceiver(this);
	}

	/**
	 * This receiver adds no fields of its own to Spiad requests.
	 */
	@Override
	public JSONObject spiadRequestingData() {
		return new JSONObject();
	}	
	
	private void verifySmartAdsPlayerVIP(final Activity ctx) {
	}
}
