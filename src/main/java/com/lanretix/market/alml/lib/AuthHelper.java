/*
 * Wraps a ButtonResourceModel client behind one lazily created, process-wide AuthState and turns
 * its login, token and refresh callbacks into one AuthCallback result per request. Each public
 * entry point first passes through ensureInitialized, which builds and initializes the shared
 * state once and then hands it to a per-request continuation. That continuation returns the stored
 * token, refreshes it when forced or past its stored expiry, or starts interactive authentication
 * when an Activity is available. Token successes are saved as JSON by SecureData into the client's
 * secure string, and their expiry is kept in SharedPreferences. A background thread then fetches
 * an acst value from the id token for the analytics user id, and specific failure codes wipe both
 * stores and, given an Activity and callback, restart authentication.
 */
package com.lanretix.market.alml.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.robin.AcstRequest;
import com.lanretix.android.welsavio.connection.robin.AcstResponse;
import com.lanretix.market.alml.util.LoginLogo;

import model.ButtonResourceModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only static state; the instance methods fetchAuOneToken, fetchAuOneTokenSilent and
 * showSettings read no instance fields and delegate to the shared static flow.
 */
public abstract class AuthHelper
{
	// 認証後に移動するコントロールURL
	private static final ButtonResourceModel.LoginUrlBase authConfig = new ButtonResourceModel.LoginUrlBase()
	{{
		url = "com.example.app://auidlogin";
	}};

	/**
	 * Returned by loadSecure when the client call throws, so the rest of that method can read
	 * getData and getResult without null checks; both parts are null, and hasFailed treats that
	 * null result as a failure.
	 */
	private static final ButtonResourceModel.SecureString emptySecureResult = new ButtonResourceModel.SecureString(null, null);
	/**
	 * Fallback failure with code 4 and no message, used whenever a failure must be reported but no
	 * OperationResult exists, for example when init threw or a silent request finds the user
	 * logged out.
	 */
	private static final ButtonResourceModel.OperationResult defaultErrorResult = new ButtonResourceModel.OperationResult(4, null);
	/**
	 * Set only after the client's init succeeds, through finishInit's done callback, and never set
	 * back to null here, so once non-null every later ensureInitialized reuses it. isLoggedIn,
	 * loginBlocking and getAuthClient read it without taking the class lock.
	 */
	private static AuthState authState = null;



	/**
	 * Sends an analytics event only when the result is null or has a non-zero code; code 0 sends
	 * nothing. The action gets "_Response" for results delivered to a callback and "_Result" for
	 * values returned directly, so ("init", false, code 4 with null message) sends action
	 * init_Result with label 4【null】.
	 */
	private static void logResult(String method, boolean response, ButtonResourceModel.OperationResult operationResult)
	{
		String log = null;

		if (operationResult == null)
		{
			log = "none【null】";
		}
		else if (operationResult.getCode() != 0)
		{
			log = operationResult.getCode() + "【" + operationResult.getMessage() + "】";
		}

		if (log != null)
		{
			AnalyticsTracker.sendEvent("【Imp】LOLaエラー", method + (response ? "_Response" : "_Result"), log);
		}
	}


	// ログにトークンを出さない
	private static String mask(String value)
	{
		return value == null ? "null" : "***";
	}



	// アップデート前の暗号化データに対応
	private static class SecureData
	{
		/**
		 * Outcome of the last load or store of the secure string. null means nothing is cached, so
		 * loadSecure reads the store again; any non-null value, even a failure, makes later
		 * getters serve the in-memory fields. transient keeps it out of the JSON.
		 */
		transient ButtonResourceModel.OperationResult secureStringResult;

		@SerializedName("accessToken")
		String accessToken;

		@SerializedName("idToken")
		String idToken;

		@SerializedName("auOneToken")
		String auOneToken;

		@SerializedName("auOneUrl")
		String auOneUrl;

		@SerializedName("acst")
		String acst;

		/**
		 * transient so the serializer is not itself serialized; created lazily by clear, which the
		 * constructor runs first, and kept across later clears.
		 */
		transient Gson gson;


		SecureData()
		{
			clear();
		}


		/**
		 * Overwrites the stored secure string with an empty string, then drops every cached field
		 * so the next getter reloads and finds it empty. The store's outcome is only logged, and a
		 * thrown error is swallowed.
		 */
		synchronized void erase(@NonNull ButtonResourceModel lolaManager)
		{
			// クリア
			ButtonResourceModel.OperationResult result = null;

			try
			{
				result = lolaManager.storeSecureString("");
			}
			catch (Throwable e)
			{
				DebugLog.printStackTrace(e);
				result = toErrorResult(e);
			}

			logResult("storeSecureString", false, result);

			clear();

			DebugLog.debug("secureData=" + this);
		}


		/**
		 * Each getter loads lazily and pairs one field with secureStringResult, so callers check
		 * getResult before trusting the data; null data with a successful result means that field
		 * was never stored.
		 */
		synchronized ButtonResourceModel.SecureString getAcst(@NonNull AuthState info)
		{
			loadSecure(info);
			return new ButtonResourceModel.SecureString(acst, secureStringResult);
		}


		synchronized ButtonResourceModel.SecureString getAuOneToken(@NonNull AuthState info)
		{
			loadSecure(info);
			return new ButtonResourceModel.SecureString(auOneToken, secureStringResult);
		}


		synchronized ButtonResourceModel.SecureString getIdToken(@NonNull AuthState info)
		{
			loadSecure(info);
			return new ButtonResourceModel.SecureString(idToken, secureStringResult);
		}


		@SuppressWarnings("Duplicates")
		private void loadSecure(@NonNull AuthState info)
		{
			// Loads only when nothing is cached. clear runs first so that a failed or unparsable
			// load leaves every token field null rather than stale.
			if (secureStringResult == null)
			{
				clear();

				ButtonResourceModel.SecureString secureString = null;

				ButtonResourceModel.OperationResult result;

				try
				{
					secureString = info.authClient.getSecureString();
					result = secureString.getResult();
				}
				catch (Throwable e)
				{
					DebugLog.printStackTrace(e);
					result = toErrorResult(e);
				}

				logResult("getSecureString", false, result);

				// Covers the client throwing, so the code below always has an object; its null
				// result leaves secureStringResult null, and the next getter call retries the
				// load.
				if (secureString == null)
				{
					secureString = getEmptySecureResult();
				}

				String str = secureString.getData();
				secureStringResult = secureString.getResult();
				String log = describeResultWithPrefix("", secureStringResult);
				DebugLog.debug("data=" + mask(str) + (log == null ? " SUCCESS" : log));

				// A failed result is cached as it is, so later getters return null data with that
				// same failure until erase, storeTokens or storeAcst replaces the cached result.
				if (hasFailed(secureStringResult))
				{
				}
				else if (StringUtils.isNotEmpty(str))
				{
					// Only a value wrapped in braces is parsed as the JSON that persist writes;
					// any other non-empty value is handled as a bare token in the older format. An
					// unparsable JSON value falls through with the fields still cleared while the
					// load result stays cached.
					if (str.startsWith("{") && str.endsWith("}"))
					{
						try
						{
							// Parses into a separate instance and copies the five token fields,
							// keeping this object's own gson and secureStringResult, which are
							// transient and null in the parsed copy.
							SecureData obj = (SecureData) gson.fromJson(str, SecureData.class);
							DebugLog.debug("json to class: secureData=" + obj);

							accessToken = obj.accessToken;
							idToken = obj.idToken;
							auOneToken = obj.auOneToken;
							auOneUrl = obj.auOneUrl;
							acst = obj.acst;

							DebugLog.debug("secureData=" + this);

							return;
						}
						catch (Throwable e)
						{
							DebugLog.printStackTrace(e);
						}
					}
					else
					{
						DebugLog.debug("migration start");

						// Migrates the older format: the bare value becomes auOneToken, is
						// rewritten as JSON, and the expiry is set to the current time. Because
						// checkTokenLimit compares strictly, the token counts as expired as soon
						// as the clock moves past that instant, and resolveToken then forces a
						// refresh.
						auOneToken = str;
						persist(info.authClient);
						AuthState.saveLimitOf(info, System.currentTimeMillis());

						DebugLog.debug("migration end: Expired au one token");
					}
				}
				else
				{
					DebugLog.debug("empty");
				}

				DebugLog.debug("secureData=" + this);
			}
			else
			{
				DebugLog.debug("secureData=" + this);
			}
		}


		/**
		 * Resets the cache so the next getter reloads from the store; gson survives the reset.
		 */
		void clear()
		{
			if (gson == null)
			{
				gson = new Gson();
			}

			secureStringResult = null;
			accessToken = null;
			idToken = null;
			auOneToken = null;
			auOneUrl = null;
			acst = null;
		}


		/**
		 * Replaces only acst but persists every field as it is in memory, so the other fields must
		 * already be loaded; fetchAcst runs only after storeAuthResult's getIdToken has loaded
		 * them. Returns the store result, or null if storeSecureString threw, because the cache
		 * marker is cleared before persisting.
		 */
		synchronized ButtonResourceModel.OperationResult storeAcst(@NonNull ButtonResourceModel lolaManager, String acst)
		{
			this.acst = acst;

			secureStringResult = null;

			persist(lolaManager);

			return secureStringResult;
		}


		synchronized ButtonResourceModel.OperationResult storeTokens(@NonNull ButtonResourceModel lolaManager, String accessToken, String idToken, String auOneToken, String auOneUrl)
		{
			// clear also drops acst, so a new token set is stored without the previous acst until
			// fetchAcst stores a fresh one.
			clear();

			this.accessToken = accessToken;
			this.idToken = idToken;
			this.auOneToken = auOneToken;
			this.auOneUrl = auOneUrl;

			persist(lolaManager);

			return secureStringResult;
		}


		/**
		 * Writes the five token fields as JSON, with transient fields excluded, and caches the
		 * store result. If storeSecureString throws, the error is only logged and
		 * secureStringResult keeps its prior value, which is null when called from storeTokens or
		 * storeAcst.
		 */
		@SuppressWarnings("Duplicates")
		void persist(@NonNull ButtonResourceModel lolaManager)
		{
			ButtonResourceModel.OperationResult result;

			try
			{
				result = lolaManager.storeSecureString(gson.toJson(this));
				secureStringResult = result;
			}
			catch (Throwable e)
			{
				DebugLog.printStackTrace(e);
				result = toErrorResult(e);
			}

			logResult("storeSecureString", false, result);

			DebugLog.debug("secureData=" + this);
		}


		/**
		 * Tokens are masked, so only their presence ("***" or "null") reaches the debug log.
		 */
		@Override
		public String toString()
		{
			return "SecureData{"
					+ "secureStringResult='" + describeResultWithPrefix("", secureStringResult) + '\''
					+ ",\n\taccessToken='" + mask(accessToken) + '\''
					+ ",\n\tidToken='" + mask(idToken) + '\''
					+ ",\n\tauOneToken='" + mask(auOneToken) + '\''
					+ ",\n\tauOneUrl='" + mask(auOneUrl) + '\''
					+ ",\n\tacst='" + mask(acst) + '\''
					+ '}';
		}

	}



	/**
	 * Per-process login state: a preferences file holding the token expiry under "limit", the
	 * client instance, the SecureData cache and the last observed login flag. The static helpers
	 * ending in Of only forward to private instance methods.
	 */
	private static class AuthState
	{
		private final SharedPreferences prefs;
		final ButtonResourceModel authClient;
		private final SecureData secureData;
		/**
		 * Last value returned by refreshLoginState; hasLoginChanged compares the next refresh
		 * against it.
		 */
		boolean loggedIn;


		public AuthState(Context context)
		{
			prefs = context.getSharedPreferences("app_lola_info", Context.MODE_PRIVATE);
			authClient = new ButtonResourceModel();
			secureData = new SecureData();
			loggedIn = false;
		}


		@NonNull
		static SecureData secureDataOf(@NonNull AuthState info)
		{
			return info.secureData;
		}


		static void clearOf(@NonNull AuthState info)
		{
			info.clearStoredData();
		}


		static boolean isLimitExceeded(@NonNull AuthState info)
		{
			return info.checkTokenLimit();
		}


		static void saveLimitOf(@NonNull AuthState info, long limitMillis)
		{
			info.saveLimit(limitMillis);
		}


		@SuppressWarnings("Duplicates")
		static void storeResultOf(@NonNull AuthState info, String methodName, Object callback, String accessToken, long limit, String idToken, String auOneToken, String auOneUrl)
		{
			info.storeAuthResult(methodName, callback, accessToken, limit, idToken, auOneToken, auOneUrl);
		}


		/**
		 * Clears both stores, the secure string through erase and the expiry; checkTokenLimit then
		 * reads the default 0 and reports the token as expired.
		 */
		private void clearStoredData()
		{
			secureData.erase(authClient);

			prefs.edit()
					.remove("limit")
					.apply();
		}


		/**
		 * Refreshes the flag and returns true only when it flipped; for example, false then true
		 * after a login gives true, and a second call with no change gives false.
		 */
		public boolean hasLoginChanged()
		{
			boolean before = loggedIn;
			boolean now = refreshLoginState();

			boolean result = before != now;

			DebugLog.debug("before=" + before + " after=" + loggedIn);

			return result;
		}


		/**
		 * A missing "limit" reads as 0, so with no stored expiry any current time counts as
		 * exceeded. The comparison is strict: a limit equal to now is not yet exceeded.
		 */
		private boolean checkTokenLimit()
		{
			long limit = prefs.getLong("limit", 0);

			long now = System.currentTimeMillis();
			boolean isOver = now > limit;

			if (isOver)
			{
				DebugLog.debug("token limit over now=" + now + "> limit=" + limit);
			}

			return isOver;
		}


		/**
		 * Runs on the thread started by storeAuthResult. An exception, a null response or a
		 * response with errors leaves acstString null, and that null is still sent as the
		 * analytics user id and persisted in place of any earlier acst.
		 */
		private void fetchAcst(String idToken)
		{
			String acstString = null;

			try
			{
				AcstRequest request = new AcstRequest(idToken, 60);
				AcstResponse responseModel = request.run();
				DebugLog.debug("response=" + responseModel);
				if ((responseModel != null) && (responseModel.errors == null))
				{
					acstString = responseModel.acst;
				}
			}
			catch (Throwable e)
			{
				DebugLog.trace(e);
			}

			AnalyticsTracker.setUserId(acstString);

			secureData.storeAcst(authClient,acstString);
		}


		/**
		 * Stores an absolute epoch-millisecond expiry; storeAuthResult passes now plus limit
		 * seconds, so limit 3600 at now 1,000,000 stores 4,600,000.
		 */
		private void saveLimit(long limitMillis)
		{
			prefs.edit()
					.putLong("limit", limitMillis)
					.apply();
		}


		/**
		 * Handles a token success from getAuthToken or refreshAuthToken. The callback is either an
		 * AuthCallback, which gets one onResult, or a CountDownLatch, which is counted down; any
		 * other type gets neither.
		 */
		@SuppressWarnings("Duplicates")
		private void storeAuthResult(String methodName, Object callback, String accessToken, long limit, String idToken, String auOneToken, String auOneUrl)
		{
			DebugLog.debug(methodName + " success"
					+ "\n\taccess token=" + mask(accessToken)
					+ "\n\tlimit=" + limit
					+ "\n\tid token=" + mask(idToken)
					+ "\n\tau one token=" + mask(auOneToken)
					+ "\n\tau one url=" + mask(auOneUrl));

			ButtonResourceModel.OperationResult secureTokenResult = null;

			// An empty auOneToken skips storing entirely, and a thrown store also leaves
			// secureTokenResult null; hasFailed then treats the call as failed, and the
			// AuthCallback gets the default code 4 error.
			if (StringUtils.isNotEmpty(auOneToken))
			{
				try
				{
					secureTokenResult = secureData.storeTokens(authClient, accessToken, idToken, auOneToken, auOneUrl);
				}
				catch (Throwable e)
				{
					DebugLog.printStackTrace(e);
				}
			}

			// Called with no Activity or callback, so it never restarts authentication here; for
			// codes 10, 55 or 9 it still wipes both stores and the client data before the failure
			// is reported below.
			checkDeleteRequired(methodName + ": store secure string", AuthState.this, secureTokenResult, null, null);

			// On failure the expiry is not updated, so an old or missing limit stays in place.
			if (hasFailed(secureTokenResult))
			{
				if (callback instanceof AuthCallback) {
					if (secureTokenResult == null) {
						secureTokenResult = AuthHelper.getDefaultErrorResult();
					}
					((AuthCallback) callback).onResult(secureTokenResult.getCode(), null, null, toResultMap(secureTokenResult));
				}
			}
			else
			{
				// save token expiry time
				saveLimit(System.currentTimeMillis() + (limit * 1000));

				// On success the callback gets code 0 and auOneToken, the same value resolveToken
				// later serves from the cache.
				if (callback instanceof AuthCallback)
				{
					((AuthCallback) callback).onResult(0, auOneToken, null, null);

					AnalyticsTracker.trackTokenSuccess();
				}
			}

			if (callback instanceof CountDownLatch)
			{
				((CountDownLatch) callback).countDown();
			}


			// Reads the id token back through the cache: after a successful persist the in-memory
			// value is served, otherwise the store is read again. Only a code 0 result with a
			// non-empty token starts fetchAcst; a null result, a failure or an empty token clears
			// the analytics user id instead.
			ButtonResourceModel.SecureString secureIdTokenResult = secureData.getIdToken(AuthState.this);
			ButtonResourceModel.OperationResult resultIdToken = secureIdTokenResult.getResult();
			String log = describeResultWithPrefix("", resultIdToken);
			DebugLog.debug("secureIdToken data=" + mask(secureIdTokenResult.getData()) + (log == null ? " SUCCESS" : log));

			String idTokenResult = resultIdToken == null || resultIdToken.getCode() != 0
					? null
					: secureIdTokenResult.getData();
			if (StringUtils.isNotEmpty(idTokenResult))
			{
				// fetchAcst runs its request synchronously, so it is moved to a new thread; its
				// storeAcst is synchronized on the same SecureData as the other stores.
				new Thread(() -> fetchAcst(idTokenResult)).start();
			}
			else
			{
				AnalyticsTracker.setUserId(null);
			}

		}


		/**
		 * Any exception from refreshTokenExists counts as logged out and is reported to analytics.
		 */
		public boolean refreshLoginState()
		{
			boolean before = loggedIn;


			DebugLog.debug("before=" + before);

			try
			{
				loggedIn = authClient.refreshTokenExists();

			}
			catch (Throwable e)
			{
				DebugLog.printStackTrace(e);
				loggedIn = false;
				AuthHelper.logCallResult("refreshTokenExists", false, toErrorResult(e));
			}

			DebugLog.debug("after =" + loggedIn);

			return loggedIn;
		}

	}



	/**
	 * Static and synchronized, so concurrent first calls cannot create two states; the
	 * continuation runs while the class lock is held and before this method returns. If init fails
	 * or throws, no state is kept, the continuation gets a null state and the init result (null
	 * when init threw), and the next call tries again.
	 */
	private static synchronized void ensureInitialized(Context context, @NonNull InitCallback initializedCallback)
	{
		if (authState == null)
		{
			DebugLog.enter();

			AuthState info = new AuthState(context);


			ButtonResourceModel.OperationResult result = null;
			ButtonResourceModel.OperationResult resultTmp = null;

			try
			{
				result = info.authClient.init(context, ServiceModeUtils.getAppEdition());

				resultTmp = result;
			}
			catch (Throwable e)
			{
				DebugLog.printStackTrace(e);
				result = toErrorResult(e);
			}

			logResult("init", false, result);

			// resultTmp, not result, is tested so that a thrown init, where resultTmp stays null,
			// also counts as failure.
			if  (isFailure(resultTmp))
			{
				DebugLog.error("lola init error");

				initializedCallback.onInit(null, resultTmp, null);
			}
			else
			{
				// The new state is published through the done callback after refreshLoginState and
				// before onInit, so the continuation already sees authState set.
				finishInit(info, initializedCallback, () -> AuthHelper.setState(info));
			}
		}
		else
		{
			finishInit(authState, initializedCallback, null);
		}

	}


	/**
	 * Shared tail of both init paths: refreshes the login flag, runs the optional publish step,
	 * then hands the state to the continuation with no error and no JSON.
	 */
	private static void finishInit(@NonNull AuthState info, @NonNull InitCallback initializedCallback, @Nullable DoneCallback doneCallback)
	{
		info.refreshLoginState();

		if (doneCallback != null)
		{
			doneCallback.onDone();
		}

		initializedCallback.onInit(info, null, null);
	}



	/**
	 * Returns false with no state; otherwise it returns hasLoginChanged, which is true only when
	 * the refreshed flag differs from the previously recorded one, and records the new value.
	 */
	public static boolean isLoggedIn()
	{

		if (authState == null)
		{
			DebugLog.warn("info null");

			return false;
		}

		return authState.hasLoginChanged();
	}


	/**
	 * A null result counts as failure, so the same check covers a returned error code and a thrown
	 * call whose result was never assigned.
	 */
	private static boolean isFailure(@Nullable ButtonResourceModel.OperationResult result)
	{
		return result == null
				|| result.getCode() != 0;
	}


	/**
	 * Initializes if needed and reports the current login flag; releaseLatch ignores its
	 * arguments, so the latch is counted down for every init outcome. A failed first init leaves
	 * authState null, giving false.
	 */
	public static boolean loginBlocking(Context context)
	{
		CountDownLatch latch = new CountDownLatch(1);

		AuthHelper.ensureInitialized(context, (info, result, resultJson) -> AuthHelper.releaseLatch(latch, info, result, resultJson));

		try
		{
			latch.await();
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
		}

		AuthState info = authState;
		DebugLog.debug("info=" + info);

		return info != null
				&& info.refreshLoginState();
	}


	/**
	 * Passes the Activity through, so resolveToken may start interactive authentication when
	 * logged out or when a delete or re-login code calls for it.
	 */
	public void fetchAuOneToken(final Activity activity, String locationExt, final String resultUrlScheme, final AuthCallback authCallback, boolean forceRefresh)
	{
		AuthHelper.ensureInitialized(activity, (info, result, resultJson) -> AuthHelper.getAuOneToken(authCallback, forceRefresh, activity, info, result, resultJson));
	}


	/**
	 * resolveToken gets no Activity here, so a logged-out state reports the default failure
	 * instead of starting authentication, and refresh errors go straight to the callback.
	 */
	public void fetchAuOneTokenSilent(Context context, String locationExt, final String resultUrlScheme, final AuthCallback authCallback, boolean forceRefresh)
	{
		AuthHelper.ensureInitialized(context, (info, result, resultJson) -> AuthHelper.getAuOneTokenSilent(authCallback, forceRefresh, info, result, resultJson));
	}


	/**
	 * Once initialized, always starts interactive authentication, logged in or not; a failed init
	 * reports its result, or the default code 4 when init threw.
	 */
	public void showSettings(Activity activity, final AuthCallback authCallback)
	{
		AuthHelper.ensureInitialized(activity, (info, result, resultJson) -> AuthHelper.openSettings(activity, authCallback, info, result, resultJson));
	}


	/**
	 * With no state, a failed init is forwarded to the callback; with a null callback the request
	 * is dropped after the warning.
	 */
	private static void getAuOneToken(final AuthCallback authCallback, boolean forceRefresh, final Activity activity, @Nullable AuthState info, ButtonResourceModel.OperationResult result, String resultJson)
	{
		if ((info == null) || (authCallback == null))
		{
			DebugLog.warn("info=" + info + " callback=" + authCallback);

			if (authCallback != null)
			{
				callbackIfFailed("get au one token", authCallback, result);
			}

			return;
		}

		if (StringUtils.isNotEmpty(resultJson))
		{
			authCallback.onResult(0, resultJson, null, null);
		}
		else
		{
			resolveToken(info, forceRefresh, authCallback, activity);
		}

	}


	/**
	 * Same flow as getAuOneToken but with no Activity, so resolveToken never starts interactive
	 * authentication.
	 */
	private static void getAuOneTokenSilent(final AuthCallback authCallback, boolean forceRefresh, @Nullable AuthState info, ButtonResourceModel.OperationResult result, String resultJson)
	{
		if ((info == null) || (authCallback == null))
		{
			DebugLog.warn("info=" + info + " callback=" + authCallback);

			if (authCallback != null)
			{
				callbackIfFailed("get au one token silent", authCallback, result);
			}

			return;
		}

		if (StringUtils.isNotEmpty(resultJson))
		{
			authCallback.onResult(0, resultJson, null, null);
		}
		else
		{
			resolveToken(info, forceRefresh, authCallback, null);
		}

	}


	/**
	 * Reached only through finishInit's done callback, inside the synchronized ensureInitialized.
	 */
	private static void setState(@NonNull AuthState info)
	{
		AuthHelper.authState = info;
	}


	/**
	 * Counts down regardless of outcome; loginBlocking reads authState itself afterwards.
	 */
	private static void releaseLatch(CountDownLatch latch, AuthState info, ButtonResourceModel.OperationResult result, String resultJson)
	{
		latch.countDown();
	}


	/**
	 * Continuation of dumpSecureData: loads the secure data if needed and sets the analytics user
	 * id to acst, or to null when there is no state or the load failed. It closes the
	 * DebugLog.enter opened in dumpSecureData.
	 */
	private static void storeUserId(AuthState info, ButtonResourceModel.OperationResult result, String resultJson)
	{
		DebugLog.debug("info=" + info);

		String str = null;

		if (info != null)
		{
			ButtonResourceModel.SecureString secureStringResult = AuthState.secureDataOf(info).getAcst(info);

			String log = describeResultWithPrefix("", secureStringResult.getResult());
			DebugLog.debug("secureString data=" + mask(secureStringResult.getData()) + (log == null ? " SUCCESS" : log));

			if (!hasFailed(secureStringResult.getResult()))
			{
				str = secureStringResult.getData();
			}
		}

		AnalyticsTracker.setUserId(str);

		DebugLog.exit();
	}


	private static void openSettings(Activity activity, final AuthCallback authCallback, AuthState info, ButtonResourceModel.OperationResult result, String resultJson)
	{
		if (info != null)
		{
			requestAuthentication(activity, info, authCallback);
		}
		else
		{
			callbackIfFailed("show setting", authCallback, result);
		}

	}


	/**
	 * Uses the shared client or a temporary one and calls only its deleteData; nothing happens if
	 * a temporary client cannot be initialized.
	 */
	public static void removeData(Context context)
	{
		ButtonResourceModel authClient = getAuthClient(context, "remove data");
		if (authClient != null)
		{
			deleteData("remove data", authClient);
		}
	}


	/**
	 * Returns null for a code 0 result, so callers treat null as success; a null result gives
	 * "<callingFunc> result=null", which is " result=null" in loadSecure's log.
	 */
	@Nullable
	private static String describeResult(String callingFunc, @Nullable ButtonResourceModel.OperationResult operationResult)
	{

		if (operationResult == null)
		{
			return callingFunc + " result=null";
		}

		int result = operationResult.getCode();

		return result == 0 ? null
				: callingFunc + "\n\tcode=" + result
				+ "\n\tmessage=" + operationResult.getMessage();
	}


	@Nullable
	private static String describeResultWithPrefix(String callingFunc, @Nullable ButtonResourceModel.OperationResult operationResult)
	{
		return describeResult(callingFunc, operationResult);
	}


	/**
	 * Answers an AuthCallback or counts down a CountDownLatch; with a null or other callback it
	 * only logs, which the delete and re-login checks rely on. A null result becomes the default
	 * code 4. If the result has code 0, describeResult is null, the fallback text is logged, and
	 * the callback still gets code 0 with a null token.
	 */
	private static void callbackFailure(String methodName, Object callback, @Nullable ButtonResourceModel.OperationResult operationResult)
	{
		if (operationResult == null)
		{
			operationResult = defaultErrorResult;
		}

		String log = describeResult(methodName + " fail result", operationResult);

		DebugLog.warn(!StringUtils.isNotEmpty(log) ? methodName + " fail result error" : log);


		if (callback instanceof AuthCallback)
		{
			((AuthCallback) callback).onResult(operationResult.getCode(), null, null, toResultMap(operationResult));
		}

		if (callback instanceof CountDownLatch)
		{
			((CountDownLatch) callback).countDown();
		}
	}


	/**
	 * Initializes if needed, then storeUserId sets the analytics user id from the stored acst.
	 */
	public static void dumpSecureData(Context context)
	{
		DebugLog.enter();

		AuthHelper.ensureInitialized(context, (info, result, resultJson) -> AuthHelper.storeUserId(info, result, resultJson));
	}


	/**
	 * Returns null when no client is available, when the client reports no path info, or when the
	 * call throws.
	 */
	@Nullable
	public static Drawable getButtonImage(Context context, LoginLogo logo)
	{
		ButtonResourceModel lolaManager = getAuthClient(context, "get state image");

		if (lolaManager == null)
		{
			return null;
		}

		try
		{
			ButtonResourceModel.PathInfo pathInfo = lolaManager.getImageButton();

			DebugLog.debug("imageButton=" + pathInfo);

			return pathInfo == null ? null
					: pathInfo.getDrawable(context, logo.getFileName());
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			logResult("getImageButton", false, toErrorResult(e));
		}

		return null;
	}


	@Nullable
	public static String getVersion(Context context)
	{
		ButtonResourceModel lolaManager = getAuthClient(context, "get version");

		if (lolaManager == null)
		{
			return null;
		}

		try
		{
			return lolaManager.getVersion();
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			logResult("getVersion", false, toErrorResult(e));
		}

		return null;
	}


	// 初期化済みのクライアントがなければ一時的に初期化したものを返す
	@Nullable
	private static ButtonResourceModel getAuthClient(Context context, String callingFunc)
	{
		// While no shared state exists, every call creates and initializes a new temporary client,
		// and that client is never stored in authState.
		ButtonResourceModel lolaManager = authState
				== null
				? null
				: authState.authClient;

		if (lolaManager == null)
		{
			lolaManager = new ButtonResourceModel();

			ButtonResourceModel.OperationResult result = null;
			ButtonResourceModel.OperationResult resultTmp = null;

			try
			{
				result = lolaManager.init(context, ServiceModeUtils.getAppEdition());
				resultTmp = result;
			}
			catch (Throwable e)
			{
				DebugLog.printStackTrace(e);
				result = toErrorResult(e);
			}

			logResult("init", false, result);

			if (hasFailed(resultTmp))
			{
				String log = describeResult("tempInit(" + callingFunc + "): lola init", resultTmp);
				if (StringUtils.isNotEmpty(log))
				{
					DebugLog.warn(log);
				}

				// Any failed or thrown init yields null, so callers must handle a missing client.
				lolaManager = null;
			}

		}

		return lolaManager;
	}


	static ButtonResourceModel.SecureString getEmptySecureResult()
	{
		return emptySecureResult;
	}


	static ButtonResourceModel.OperationResult getDefaultErrorResult()
	{
		return defaultErrorResult;
	}


	static AuthState getAuthState()
	{
		return authState;
	}


	/**
	 * This and the following package-private methods only forward to private ones or return shared
	 * constants and state.
	 */
	static void retryAuthToken(Activity activity, AuthState info, AuthCallback authCallback)
	{
		getAuthToken(activity, info, authCallback);
	}


	static boolean handleDeleteRequired(String methodName, AuthState info, ButtonResourceModel.OperationResult result, Activity activity, AuthCallback authCallback)
	{
		return checkDeleteRequired(methodName, info, result, activity, authCallback);
	}


	static boolean handleReLoginRequired(String methodName, AuthState info, ButtonResourceModel.OperationResult result, Activity activity, AuthCallback authCallback)
	{
		return checkReLoginRequired(methodName, info, result, activity, authCallback);
	}


	static void deleteAuthData(String methodName, ButtonResourceModel lolaManager)
	{
		deleteData(methodName, lolaManager);
	}


	static ButtonResourceModel.OperationResult toErrorResult(Throwable e)
	{
		return createErrorResult(e);
	}


	static void notifyFailure(String methodName, Object callback, @Nullable ButtonResourceModel.OperationResult operationResult)
	{
		callbackFailure(methodName, callback, operationResult);
	}


	static void logCallResult(String methodName, boolean response, ButtonResourceModel.OperationResult operationResult)
	{
		logResult(methodName, response, operationResult);
	}


	static boolean hasFailed(@Nullable ButtonResourceModel.OperationResult operationResult)
	{
		return isFailure(operationResult);
	}


	/**
	 * Starts interactive login through the client. The immediate return value is checked too: a
	 * failed or thrown start is reported to the callback right away, while later outcomes arrive
	 * through LoginCallback.
	 */
	private static void requestAuthentication(final Activity activity, final AuthState info, final AuthCallback authCallback)
	{
		DebugLog.enter();

		ButtonResourceModel.OperationResult result = null;
		ButtonResourceModel.OperationResult resultTmp = null;

		try
		{
			result = info.authClient.requestAuthentication(activity, authConfig, new ButtonResourceModel.LoginCallback()
			{
				@Override
				public void onSuccess(Uri uri)
				{
					DebugLog.debug("auth success");
					// After a successful login the token is fetched with getAuthToken, which
					// stores it and answers the same callback.
					retryAuthToken(activity, info, authCallback);
				}


				@Override
				public void onError(ButtonResourceModel.OperationResult operationResult)
				{
					DebugLog.debug("auth fail");

					AuthHelper.logCallResult("requestAuthentication", true, operationResult);


					// Code 54 deletes the client data; any other error goes through the delete
					// check without an Activity, so it may clear data but never restarts
					// authentication. Either way the callback then gets the failure.
					if (operationResult != null && operationResult.getCode() == 54)
					{
						ButtonResourceModel.OperationResult delete = null;

						try
						{
							delete = info.authClient.deleteData();
						}
						catch (Throwable e)
						{
							DebugLog.printStackTrace(e);
							delete = toErrorResult(e);
						}

						AuthHelper.logCallResult("deleteData", false, delete);
						AuthHelper.deleteAuthData("auth cancel", info.authClient);

					}
					else
					{
						AuthHelper.handleDeleteRequired("auth cancel", info, operationResult, null, null);
					}

					notifyFailure("auth", authCallback, operationResult);
				}

			});

			resultTmp = result;
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			result = toErrorResult(e);
		}

		logResult("requestAuthentication", false, result);

		callbackIfFailed("auth call", authCallback, resultTmp);
	}


	/**
	 * Fetches tokens after a login; on success storeAuthResult stores them and answers the
	 * callback, taking the state from authState rather than the info passed here.
	 */
	private static void getAuthToken(final Activity activity, final AuthState info, final AuthCallback authCallback)
	{
		ButtonResourceModel.OperationResult result = null;
		ButtonResourceModel.OperationResult resultTmp = null;

		try
		{
			result = info.authClient.getAuthToken(null, new ButtonResourceModel.TokenCallback()
			{

				@Override
				public void onSuccess(String accessToken, long limit, String idToken, String auOneToken, String auOneUrlEnc)
				{
					AuthState.storeResultOf(AuthHelper.getAuthState(), "get auth token", authCallback, accessToken, limit, idToken, auOneToken, auOneUrlEnc);
				}


				@Override
				public void onError(ButtonResourceModel.OperationResult operationResult)
				{
					logCallResult("getAuthToken", true, operationResult);

					// When the delete check restarts authentication, the new login flow owns the
					// callback, so no failure is sent here; otherwise the failure is reported.
					if (handleDeleteRequired("get auth token", info, operationResult, activity, authCallback))
					{
					}
					else
					{
						notifyFailure("get auth token", authCallback, operationResult);
					}
				}

			});

			resultTmp = result;
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			result = toErrorResult(e);
		}

		logResult("getAuthToken", false, result);

		callbackIfFailed("get auth token call", authCallback, resultTmp);
	}


	private static void callbackIfFailed(String methodName, AuthCallback authCallback, @Nullable ButtonResourceModel.OperationResult operationResult)
	{
		if (isFailure(operationResult))
		{
			callbackFailure(methodName, authCallback, operationResult);
		}

	}


	/**
	 * For codes 10, 55 and 9 it logs, clears the SecureData and expiry, deletes client data, and
	 * returns true only if it also restarted authentication, which needs both an Activity and a
	 * callback. A null result or any other code returns false with nothing changed. After true the
	 * callback is answered by the new login flow, so the caller must not report the failure.
	 */
	private static boolean checkDeleteRequired(String methodName, AuthState info, @Nullable ButtonResourceModel.OperationResult operationResult, Activity activity, AuthCallback callback)
	{
		if (operationResult == null)
		{
			return false;
		}

		int result = operationResult.getCode();
		if (result == 10
				|| result == 55)
		{
			// A null callback makes callbackIfFailed only log the warning.
			callbackIfFailed(methodName + ": need delete data", null, operationResult);
		}
		else if (result == 9)
		{
			callbackIfFailed(methodName + ": store or get string", null, operationResult);
		}
		else
		{
			return false;
		}

		AuthState.clearOf(info);
		deleteData(methodName + ": need delete data: delete data", info.authClient);

		if (activity != null && callback != null)
		{
			DebugLog.debug(methodName + " to auth");
			requestAuthentication(activity, info, callback);
			return true;
		}

		return false;
	}


	/**
	 * Same shape as checkDeleteRequired, for codes 52 and 56, each with its own log text.
	 */
	private static boolean checkReLoginRequired(String methodName, AuthState info, @Nullable ButtonResourceModel.OperationResult operationResult, Activity activity, AuthCallback callback)
	{
		if (operationResult == null)
		{
			return false;
		}

		int result = operationResult.getCode();
		if (result == 52)
		{
			callbackIfFailed(methodName + ": need re login", null, operationResult);

			AuthState.clearOf(info);
			deleteData(methodName + ": need re login: delete data", info.authClient);
		}
		else if (result == 56)
		{
			callbackIfFailed(methodName + ": refresh token does not exists", null, operationResult);

			AuthState.clearOf(info);
			deleteData(methodName + ": refresh token does not exists: delete data", info.authClient);
		}
		else
		{
			return false;
		}

		if (activity != null && callback != null)
		{
			DebugLog.debug(methodName + " to auth");
			requestAuthentication(activity, info, callback);
			return true;
		}

		return false;
	}


	/**
	 * Decision order: logged out leads to interactive login with an Activity or the default
	 * failure without one; logged in with an exceeded expiry or forceRefresh clears the stores and
	 * refreshes; otherwise the cached auOneToken is returned if its load succeeded and it is
	 * non-empty.
	 */
	private static void resolveToken(final AuthState info, boolean forceRefresh, final AuthCallback authCallback, final Activity activity)
	{
		if (info.refreshLoginState())
		{
			DebugLog.debug("refresh=" + forceRefresh);

			ButtonResourceModel.SecureString secureStringResult = null;

			// Checked before loading, so a token already known to be expired is not read from the
			// store.
			if (AuthState.isLimitExceeded(info))
			{
				forceRefresh = true;
			}
			else
			{
				secureStringResult = AuthState.secureDataOf(info).getAuOneToken(info);

				// Checked again because loadSecure's migration of a bare token sets the expiry to
				// the current time.
				if (AuthState.isLimitExceeded(info))
				{
					forceRefresh = true;
				}
			}

			// secureStringResult is null only when forceRefresh is true, so the else branch can
			// read it.
			if (forceRefresh)
			{
				AuthState.clearOf(info);
				refreshAuthToken(info, authCallback, activity);
			}
			else
			{
				ButtonResourceModel.OperationResult resultOperation = secureStringResult.getResult();
				// A null result counts as success here, unlike hasFailed. If the client's load
				// threw, the result and data are both null; the empty data sends it to the failure
				// branch, the delete check returns false for null, and the callback gets the
				// default code 4.
				int result = resultOperation == null ? 0 : resultOperation.getCode();

				String json = secureStringResult.getData();
				if (result == 0 && StringUtils.isNotEmpty(json))
				{
					authCallback.onResult(result, json, null, null);
				}
				else
				{
					if (checkDeleteRequired("get token: secure string", info, resultOperation, activity, authCallback))
					{
					}
					else
					{
						callbackFailure("get token: secure string", authCallback, resultOperation);
					}
				}
			}
		}
		else if (activity != null)
		{
			// Logged out: start interactive login when an Activity is available.
			requestAuthentication(activity, info, authCallback);
		}
		else
		{
			callbackFailure("get token: not login", authCallback, null);
		}

	}


	/**
	 * Called after resolveToken has cleared both stores, so a success repopulates them through
	 * storeAuthResult, and a failure leaves them empty.
	 */
	private static void refreshAuthToken(final AuthState info, final AuthCallback authCallback, final Activity activity)
	{
		DebugLog.enter();

		ButtonResourceModel.OperationResult result = null;
		ButtonResourceModel.OperationResult resultTmp = null;

		try
		{
			result = info.authClient.refreshAuthToken(new ButtonResourceModel.TokenCallback() {

				@Override
				public void onSuccess(String accessToken, long limit, String idToken, String auOneToken, String auOneUrl)
				{
					AuthState.storeResultOf(info, "refresh auth token", authCallback, accessToken, limit, idToken, auOneToken, auOneUrl);
				}



				@Override
				public void onError(ButtonResourceModel.OperationResult operationResult)
				{
					logCallResult("refreshAuthToken", true, operationResult);

					// Delete and re-login handling applies only with an Activity; silent requests
					// report every error directly.
					if (activity != null)
					{
						if (handleDeleteRequired("refresh auth token", info, operationResult, activity, authCallback))
						{
							return;
						}
						else if (handleReLoginRequired("refresh auth token", info, operationResult, activity, authCallback))
						{
							return;
						}
					}

					notifyFailure("refresh auth token", authCallback, operationResult);
				}

			});

			resultTmp = result;
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			result = toErrorResult(e);
		}

		logResult("refreshAuthToken", false, result);

		callbackIfFailed("refresh auth token call", authCallback, resultTmp);
	}


	private static void deleteData(String methodName, ButtonResourceModel lolaManager)
	{
		ButtonResourceModel.OperationResult result = null;
		ButtonResourceModel.OperationResult resultTmp = null;

		try
		{
			result = lolaManager.deleteData();

			resultTmp = result;
		}
		catch (Throwable e)
		{
			DebugLog.printStackTrace(e);
			result = toErrorResult(e);
		}

		logResult("deleteData", false, result);

		// Failures are only logged, since the callback passed on is null.
		callbackIfFailed(methodName, null, resultTmp);
	}


	/**
	 * Code -1 marks an exception caught around a client call and carries its localized message.
	 */
	private static ButtonResourceModel.OperationResult createErrorResult(Throwable e)
	{
		return new ButtonResourceModel.OperationResult(-1, e.getLocalizedMessage());
	}


	/**
	 * Wraps the failure under the single key "ast_result" for AuthCallback.onResult's resultMap.
	 */
	protected static Map toResultMap(ButtonResourceModel.OperationResult result)
	{
		Map resultMap = new HashMap<String, ButtonResourceModel.OperationResult>();
		resultMap.put("ast_result", result);
		return resultMap;
	}



	/**
	 * Run by finishInit before the init continuation; used only to publish a newly initialized
	 * state.
	 */
	private interface DoneCallback
	{
		void onDone();
	}



	/**
	 * Continuation passed to ensureInitialized; a null state means init failed, with initResult
	 * holding the failed result or null if init threw.
	 */
	private interface InitCallback
	{
		void onInit(@Nullable AuthState info, @Nullable ButtonResourceModel.OperationResult initResult, String resultJson);
	}



	/**
	 * On success the code is 0 and the second argument holds auOneToken; failures pass a null
	 * token and the map from toResultMap.
	 */
	public interface AuthCallback {
		void onResult(int i_result, String auoneTokenUrl, String query, Map resultMap);
	}
}
