/*
 * Keeps the current user's identity and login state in memory and mirrors it to the U9_USER
 * SharedPreferences through save and loadFromPrefs. It also stores an encrypted phone and nick
 * file in a per-id directory under USERS_DIR. Each network operation builds an ApiRequest whose
 * cmd parameter selects the action and sends it through ApiClient. The reply goes to
 * UserResponseCallback, which runs an operation-specific JsonCallback to update fields, saves
 * preferences when result is 0, then reports the code to the caller. getInstanceWithContext must
 * have seen a live context before preferences can be read or written.
 */
package com.soldetra.soldetra.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.core.TimeSync;
import com.soldetra.soldetra.server.ApiClient;
import com.soldetra.soldetra.server.ApiRequest;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.adapter.ResourceProvider;
import com.soldetra.soldetra.utils.AppConfig;
import com.soldetra.soldetra.utils.CryptoUtils;
import com.soldetra.soldetra.utils.DeviceUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.wifi.WifiHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供用户管理的单例类，与服务端交互，如登录、注册、更改信息等。
 * 手机号或密码为空时，不联网登录，直接返回-1
  */
public class UserManager {
	/**
	 * Created lazily; both getters are synchronized on the class, so only one instance is made.
	 */
	private static UserManager instance = null;

	/**
	 * Set only once, from the first non-null context; after its referent is collected, save and
	 * loadFromPrefs silently do nothing and addCommonParams falls back to defaults.
	 */
	private WeakReference<Context> contextRef; // 弱引用，在异步回调中使用，避免内存泄露

	/**
	 * userUrl and loginUrl point to the same endpoint; the cmd parameter, not the URL, tells login
	 * apart from the other operations.
	 */
	private static String userUrl  = ServerUrls.SERVER + "user";
	private static String headUploadUrl  = ServerUrls.SERVER + "user/head";
	private static String loginUrl  = ServerUrls.SERVER + "user";
	private static String headDownloadUrl  = ServerUrls.SERVER + "user/head";

	// 每个实例的变量
	private int id = 0; // 值大于0就是用户的标志
	/**
	 * Zero means no guest id yet; hasNoGuestId treats any value up to 0 as missing.
	 */
	private int guestId = 0;
	private String phone = "";
	private String email = "";
	private String nick = ""; //昵称
	private String password = ""; //哈希后的密码
	private int gender = 0;
	private String headPath = "";
    private String headUrl = "";

	// 用户状态
	private final static int STATE_OFFLINE = 0; // 已登出或登录失败
	private final static int STATE_ONLINE = 2; //在线用户
	private final static int STATE_LOGIN_FAILED = 1; //登录验证失败
	private final static int STATE_LOCAL_OFFLINE = 3; //本地用户 没有拿到游客id
	private final static int STATE_LOCAL_ONLINE = 4; //已经拿到游客id的游客

	private final static int STATE_UNSET = -1; //初始状态
	private int state = STATE_UNSET; //当前用户状态

	/**
	 * 返回UserManager的单例对象，调用时无须传递ApplicationContext
	 * @return
	 */
	public static synchronized UserManager getInstance() {
		// If the application context is null and no context has been kept yet, preferences are not
		// loaded and state stays STATE_UNSET until a later call supplies one.
		return getInstanceWithContext(MyApplication.getAppContext());
	}
	
	/**
	 * 初始化并返回UserManager的单例对象，首次传入的非空Context会被弱引用保存
	 * @return
	 */
	public static synchronized UserManager getInstanceWithContext(Context context) {
		if(instance == null) {
			instance = new UserManager();
		}
		
		if(instance.contextRef == null && context != null) {
			instance.contextRef = new WeakReference<Context>(context);
		}

		//如果状态没设置 
        if(instance.state == STATE_UNSET && instance.contextRef != null) { //首次需要载入配置
        	// loadFromPrefs always leaves state set when the context is alive, so this runs once;
        	// if the weak reference is already cleared, state stays unset and the next call
        	// retries.
        	instance.loadFromPrefs();
        }
        
		return instance;
	}
	
	// 创建用户根目录
	private UserManager() {
		FileUtils.createDirectory(MyBaseFragmentActivity.USERS_DIR);
	}

	// 数值变量只提供getter
	public int getId() {
		return this.id;
	}

	public int getGuestId() {
		return this.guestId;
	}

	public String getPhone() {
		return this.phone;
	}

	// 需要手工设置字符串变量，注意应当更新到文件中
	public void setPhone(String value) {
		this.phone = value;
	}

	public String getNick() {
		// Logged-out users get the guest label formatted with an empty string, and local guests
		// get generateDefaultNick; only ONLINE and LOGIN_FAILED return the stored nick.
		if((this.state == STATE_OFFLINE)){ //已登出或登录失败
            return MyApplication.getAppContext().getString(ResourceProvider.getGuestLabelRes(1),"");
        }
        else if(this.state == STATE_LOCAL_OFFLINE || this.state == STATE_LOCAL_ONLINE){ //游客使用默认昵称
            return generateDefaultNick();
        }
		return this.nick;
	}

    public void setNick(String value) {
        this.nick = value;
    }
	
	public void setPassword(String value){
		// Stored as a hex SHA-256 digest, the form that login and register send, so callers pass
		// the plain password.
		this.password = CryptoUtils.sha256Hex(value); //密码哈希后存储
	}

	public int getState() {
		return state;
	}

	/**
	 * 获取用户目录，这是用户个人数据的根目录，以用户Id作为目录名，
	 * 目录会在此函数调用时创建，父目录在构造函数处创建
	 * @return
	 */
	public String getUserDir() {
        // For a local user with id 0 this is USERS_DIR/0/, the directory that listLocalAccounts
        // skips and applyServerId renames.
        String dir = MyBaseFragmentActivity.USERS_DIR + id + File.separator; //用户目录
        FileUtils.createDirectory(dir);
        return dir;
	}
	
	/**
	 * Fire-and-forget calls need this rather than null, because UserResponseCallback returns at
	 * once on a null callback and never runs the JsonCallback or save.
	 */
	public static ResultCallback createNoOpCallback() {
		return new ResultCallback() {
			public void callBack(int result) {}
		};
	}

	/**
	 * 保存用户信息到本地配置，网络业务操作成功后会自动调用此函数
	 */
	public void save() {
		// Without a live context nothing is written; otherwise every field, state included, goes
		// through one editor.
		if(contextRef == null || contextRef.get() == null) {
			return;
		}
		
		SharedPreferences.Editor editor = contextRef.get().getSharedPreferences("U9_USER", Context.MODE_PRIVATE).edit();
		editor.putString("phone", phone);
		editor.putString("email", email);
		editor.putString("password", password);
		editor.putString("nick", nick);
		editor.putString("headPath", headPath);
		editor.putString("headUrl", headUrl);
		editor.putInt("id", id);
		editor.putInt("guestId", guestId);
		editor.putInt("gender", gender);
		editor.putInt("state", state);
		editor.apply();
	}

	public void loadFromPrefs(){
		if(contextRef == null || contextRef.get() == null) {
			return;
		}
		
		SharedPreferences prefs = contextRef.get().getSharedPreferences("U9_USER", Context.MODE_PRIVATE);
		phone = prefs.getString("phone", ""); //手机号
		email = prefs.getString("email", "");
		password = prefs.getString("password", "");
		nick = prefs.getString("nick", "");
		headPath = prefs.getString("headPath", "");
        headUrl = prefs.getString("headUrl", "");

		id = prefs.getInt("id", 0); //身份信息
		guestId = prefs.getInt("guestId", 0);
		gender = prefs.getInt("gender", 0);
		state = prefs.getInt("state", STATE_LOCAL_OFFLINE); //初始默认是本地用户
		// A stored -1 becomes a local user. A saved online session is downgraded, so isOnline
		// still holds but changeNick, changePassword and uploadHead refuse until verifyLogin
		// succeeds.
		if(state == STATE_UNSET){
			state = STATE_LOCAL_OFFLINE;
		}else if(state == STATE_ONLINE){
			state = STATE_LOGIN_FAILED; //需要重新验证登录
		}
		if(TextUtils.isEmpty(nick)){
			nick = generateDefaultNick();
			// Only the nick key is written here; the other loaded fields stay as they are on disk.
			SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nick", nick);
			editor.apply(); //把此默认昵称写进配置
		}
	}

	/////////////////////////////////////////////////////////
	//USERS_DIR/<id>/data
	
	/**
	 * 获取本地保存过的用户列表
	 * @return
	 */
	public List<AccountInfo> listLocalAccounts() {
		List<AccountInfo> result = new ArrayList<AccountInfo>();

        File usersDir = new File(MyBaseFragmentActivity.USERS_DIR); //先找到用户目录
		
		if(usersDir.exists()) {
			// Child names must parse as ints; non-numeric names are logged and skipped, and only
			// accounts whose data file passes loadAccount are returned.
			for(File child: usersDir.listFiles()) { //遍历每个子目录 取每个phone
				if(TextUtils.equals("0", child.getName())) { //不算本地未登录账户
					continue;
				}

				try {
					int accountId = Integer.parseInt(child.getName());
					AccountInfo account = new AccountInfo(accountId);
					if(loadAccount(account)) {
						result.add(account);
					}
				}catch(NumberFormatException e) {
					 e.printStackTrace();
				}
			}
		}
		
		return result;
	}

	// 将手机号和昵称加密后存入用户目录的data文件
	private void saveEncryptedProfile() {
		JSONObject json = new JSONObject();
		try {
			long currentTime = System.currentTimeMillis() / 1000L;
			// The seed is whole hours since the epoch and is stored next to the ciphertext so
			// loadAccount can rebuild the same key; e.g. 7200 s gives seed 2.
			long seed = currentTime / 3600; //以小时为周期 加密种子
			String key = makeSeedKey(seed);

			json.put("seed", seed);
			json.put("phone", CryptoUtils.encryptAesToHex(phone, key));
			json.put("nick", CryptoUtils.encryptAesToHex(nick, key));
			// The path uses the current id, so callers must set id first, as login does before
			// calling this.
			FileUtils.overwriteTextFile(getUserDir() + "data", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false for an empty file, invalid JSON, or a missing phone or nick; nick is only
	 * checked for presence, not decrypted. A missing seed returns true with the phone left empty.
	 */
	private boolean loadAccount(AccountInfo account) {
		String userDir = MyBaseFragmentActivity.USERS_DIR + account.getId() + File.separator;
		String json = FileUtils.readTextFile(userDir + "data");
		if(!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				int seed = obj.optInt("seed", -1);

				if(seed > -1) {
					String key = makeSeedKey(seed);

					String encPhone = obj.optString("phone");
					if(!TextUtils.isEmpty(encPhone)) {
						String phone = CryptoUtils.decryptAesFromHex(encPhone, key);
						account.setPhone(phone);
					}else {
						return false;
					}

					String encNick = obj.optString("nick");
					if(TextUtils.isEmpty(encNick)) {
						return false;
					}
				}
			}catch(JSONException e) {
				 return false;
			}
		}else {
			return false;
		}
		
		return true;
	}

	/**
	 * The same seed always yields the same key, which lets loadAccount decrypt a file written in
	 * an earlier hour.
	 */
	private String makeSeedKey(long seed) {
		String key = "getRandomString" + seed;
		return CryptoUtils.sha256Hex(key);
	}
	
	/////////////////////////////////////////

	// 以下是异步方法，返回tag，可调用cancelRequest停止请求
	// 参数错误或状态不符返回-1

	/**
	 * 使用手机号和密码登录
	 * @param callback 回调函数
	 * @return tag
	 */
	public long login(final ResultCallback callback) {
		// With an empty phone or password it returns -1 without contacting the server or calling
		// the callback.
		if(!"".equals(phone) && !"".equals(password)) {
			ApiRequest request = newLoginRequest();
			addLoginParams(request);
			addCommonParams(request);
			sendRequestWithHandler(request, callback, new JsonCallback() {
				@Override
				public void onResult(JSONObject json) {
					try {
						int result = json.getInt("result");
						// This handler runs before UserResponseCallback saves and notifies, so on
						// success the new id, nick and gender are already set when prefs are
						// written and the caller is told.
						if(result == 0) {
							state = STATE_ONLINE;
							int newId = json.getInt("id");
							if(newId != id) {
								id = newId;
							}
							nick = json.getString("nick");
							gender = json.getInt("gender");
							saveEncryptedProfile();
							updateHeadPath();
						}else {
							state = STATE_OFFLINE;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			return request.getTag();
		}
		return -1;
	}

	/**
	 * 验证已保存的登录信息，成功后同步服务器时间，返回1021时登出并进入游客状态
	 * @param callback 回调函数
	 * @return tag
	 */
	public long verifyLogin(final ResultCallback callback) {
		if(!"".equals(phone) && !"".equals(password)) {
			// Taken before sending so that TimeSync gets the full round trip alongside the server
			// timestamp.
			final long startTime = System.currentTimeMillis();
			ApiRequest request = newRequest();
			addLoginParams(request);
			addCommonParams(request);
			sendRequestWithHandler(request, callback, new JsonCallback() {
				@Override
				public void onResult(JSONObject json) {
					try {
						int result = json.getInt("result");
						if(result == 0) {
							state = STATE_ONLINE;
							int newId = json.getInt("id");
							if(newId != id) {
								id = newId;
							}
							nick = json.getString("nick");
							gender = json.getInt("gender");
							saveEncryptedProfile();
							updateHeadPath();
							long serverTime = json.optLong("timestamp");
							long endTime = System.currentTimeMillis();
							TimeSync.getInstance().syncTime(startTime, endTime, serverTime);
						}else if(result == 1021) {
							logout();
							enterGuestMode();
						}else {
							// Other failures leave a user whom isOnline still reports as online.
							state = STATE_LOGIN_FAILED;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			return request.getTag();
		}
		return -1;
	}

	/**
	 * 注销用户，清空本地登录信息并通知服务器
	 * @return tag
	 */
	public long logout() {
        // Local fields are cleared and saved before the request, so the logout holds even if the
        // server never answers; phone and guestId are kept. The null callback means the reply is
        // ignored entirely.
        state = STATE_OFFLINE;
        id = 0;
        password = "";
        headPath = "";
        headUrl = "";
        nick = "";
        save();
		ApiRequest request = newRequest();
		addLogoutParams(request);
		addCommonParams(request);
		sendRequest(request, null);
		return request.getTag();
	}

	// 向服务器申请游客ID，成功后游客进入在线游客状态
	public long requestGuestId(final ResultCallback callback) {
		ApiRequest request = newRequest();
		addGuestParams(request);
		addCommonParams(request);
		sendRequestWithHandler(request, callback, new JsonCallback() {
			@Override
			public void onResult(JSONObject json) {
				try {
					int result = json.getInt("result");
					// On success guestId is stored. State moves to STATE_LOCAL_ONLINE only if
					// isGuest is true when the reply arrives, and the outer save then persists
					// both.
					if(result == 0) {
						if(isGuest()) {
                            state = STATE_LOCAL_ONLINE;
                        }
                        guestId = json.getInt("guestId");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		return request.getTag();
	}

	public boolean hasNoGuestId(){
        return guestId <= 0;
	}

	public boolean isGuest() {
        // An offline user who already has a guest id does not count as a guest, and neither does a
        // local guest in STATE_LOCAL_ONLINE.
        return (state == STATE_OFFLINE && guestId == 0) || state == STATE_LOCAL_OFFLINE;
	}

	/**
	 * 检查手机号码是否被注册过，可提示用户更换号码再注册
	 * @param callback 回调函数
	 * @return tag
	 */
	public long checkRegistered(ResultCallback callback) {
		// Sends only the cmd and the phone set earlier through setPhone, with no common parameters
		// and no handler, so the server's result code goes straight to the caller.
		ApiRequest request = newRequest();
		addCheckRegisterParams(request);
		sendRequest(request, callback);
		return request.getTag();
	}

	/**
	 * No precondition is checked; phone and the hashed password must be set beforehand, and the
	 * phone also serves as the nick.
	 */
	public long register(final ResultCallback callback) {
		ApiRequest request = newRequest();
		addRegisterParams(request);
		addCommonParams(request);
		sendRequestWithHandler(request, callback, new JsonCallback() {

			// 成功则拿到用户Id，要设置好id字段，并保存
			@Override
			public void onResult(JSONObject json) {
				try {
					int result = json.getInt("result");
					if(result == 0) {
						applyServerId(json.getInt("id"));
					}else {
                        state = STATE_OFFLINE;
					}
					// Runs on failure too and writes under whatever id is current; on success
					// applyServerId has already switched to the new id.
					saveEncryptedProfile(); //保存加密的账户资料
				}catch(Exception e) {
					 e.printStackTrace();
				}
			}
		});
		return request.getTag();
	}

	/**
	 * 更新昵称，成功后更新本地
	 * @param newNick 新昵称
	 * @param callback 回调函数
	 * @return tag
	 */
	public long changeNick(final String newNick, ResultCallback callback) {
		// Requires STATE_ONLINE exactly, so a restored LOGIN_FAILED session is refused until
		// verifyLogin succeeds.
		if(STATE_ONLINE == state) {
			ApiRequest request = newRequest();
			addChangeNickParams(request, newNick);
			sendRequestWithHandler(request, callback, new JsonCallback() {

				// 成功后更新昵称，然后保存到文件中
				@Override
				public void onResult(JSONObject json) {
					try {
						int result = json.getInt("result");
						if(result == 0) {
							nick = newNick;
						}
						// The profile file is rewritten whether or not the change succeeded.
						saveEncryptedProfile();
					}catch(Exception e) {
						 e.printStackTrace();
					}
				}
			});
			return request.getTag();
		}
		notifyCallback(callback, 2); // not signed in: nothing is sent, the caller still hears back
		return -1;
	}

	/**
	 * 更新密码
	 * @param oldPassword
	 * @param newPassword
	 * @param callback
	 * @return tag
	 */
	public long changePassword(String oldPassword, final String newPassword, ResultCallback callback) {
		if(STATE_ONLINE == state) {
			ApiRequest request = newRequest();
			// Both values are hashed to match the stored format. The local password changes only
			// on result 0, and the outer save then persists it.
			oldPassword = CryptoUtils.sha256Hex(oldPassword);
			final String hashedNewPassword = CryptoUtils.sha256Hex(newPassword);
			
			addChangePasswordParams(request, oldPassword, hashedNewPassword);
			sendRequestWithHandler(request, callback, new JsonCallback() {
				@Override
				public void onResult(JSONObject json) {
					try {
						int result = json.getInt("result");
						if(result == 0) { //成功后更新本地密码
							password = hashedNewPassword;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			return request.getTag();
		}
		notifyCallback(callback, 2); // not signed in: nothing is sent, the caller still hears back
		return -1;
	}


	public long resetPassword(String password, ResultCallback callback) {
		ApiRequest request = newRequest();

		password = CryptoUtils.sha256Hex(password);
		addResetPasswordParams(request, password);
		// With no handler, the local password field stays as it was even after a successful reset,
		// although the outer save still runs on result 0.
		sendRequestWithHandler(request, callback, null);

		return request.getTag();
	}

	/**
	 * 上传头像
	 * @param callback 回调函数
	 * @return tag
	 */
	public long uploadHead(final String filePath, ResultCallback callback) {
        if(STATE_ONLINE == state) {
            // The online branch returns the upload's tag directly. On result 0 the handler copies
            // the file into the user directory, and the outer callback then saves the new
            // headPath.
            return ApiClient.getInstance().uploadFile(headUploadUrl, null, new File(filePath),
                        new UserResponseCallback(callback, new JsonCallback() {
                            @Override
                            public void onResult(JSONObject json) {
                                try {
                                    int result = json.getInt("result");
                                    if(result == 0) { //更新头像路径
                                        saveHeadFile(filePath);
                                    }
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                    );
        }
        notifyCallback(callback, 2); // not signed in: nothing is sent, the caller still hears back
        return -1;
	}

	/**
	 * 取消之前的请求
	 * @param tag  在请求函数中返回的tag
	 */
	public static void cancelRequest(long tag) {
		ApiClient.getInstance().cancel(tag);
	}
	
	/////////////////////////////////////////////////////////
	
	private ApiRequest newRequest() {
		ApiRequest request = new ApiRequest();
		request.setUrl(userUrl);
		return request;
	}

	private ApiRequest newLoginRequest() {
		// Identical to newRequest except for the URL field, which holds the same value.
		ApiRequest request = new ApiRequest();
		request.setUrl(loginUrl);
		return request;
	}

    private void addLogoutParams(ApiRequest request) {
        request.putParam("cmd", "LOGOUT");
    }

	private void addLoginParams(ApiRequest request) {
		request.putParam("cmd", "LOGIN");
		request.putParam("phone", phone);
		request.putParam("password", password);
	}

	private void addGuestParams(ApiRequest request) {
		request.putParam("cmd", "REQUEST_GUEST");
	}

	private void addCheckRegisterParams(ApiRequest request) {
		request.putParam("cmd", "CHECK_REGISTER");
		request.putParam("phone", phone);
	}

	private void addRegisterParams(ApiRequest request) {
		request.putParam("cmd", "REGISTER");
		request.putParam("phone", phone);
		request.putParam("password", password);
		request.putParam("nick", phone);
		request.putParam("gender", gender);
	}

	private void addChangeNickParams(ApiRequest request, String newNick) {
		request.putParam("cmd", "CHANGE_NICK");
		request.putParam("newNick", newNick);
	}

	private void addChangePasswordParams(ApiRequest request, String oldPassword, String newPassword) {
		request.putParam("cmd", "CHANGE_PASSWORD");
		request.putParam("oldPassword", oldPassword);
		request.putParam("newPassword", newPassword);
	}

	private void addResetPasswordParams(ApiRequest request, String newPassword) {
		request.putParam("cmd", "RESET_PASSWORD");
		request.putParam("newPassword", newPassword);
	}

	// 添加设备MAC和版本信息等公共参数
	private void addCommonParams(ApiRequest request) {
		if(contextRef == null || contextRef.get() == null) {
        	// Without a live context, a fixed MAC string is sent instead of the device's.
        	request.putParam("mac", "00:00:00:00:00:00"); 
        }else {
        	request.putParam("mac", WifiHelper.getInstance(contextRef.get()).getMacAddress());
        }
		
        // AppConfig.init runs on every request, with null when the context is gone.
        AppConfig.init(contextRef != null ? contextRef.get() : null);

        // The u9VersionCode parameter is filled from AppConfig's timeout field.
        request.putParam("u9VersionCode", AppConfig.getInstance().timeout);
        
        request.putParam("versionCode", AppConfig.getInstance().versionCode);
        request.putParam("versionName", AppConfig.getInstance().getIdentifier());
        request.putParam("product", "disk");
	}

	// 便捷请求，内部使用
	private void sendRequest(ApiRequest request, ResultCallback callback) {
		sendRequestWithHandler(request, callback, null);
	}

	// handler可以在回调客户之前处理返回的json
	private void sendRequestWithHandler(ApiRequest request, final ResultCallback callback, JsonCallback handler) {
		ApiClient.getInstance().execute(request, new UserResponseCallback(callback, handler));
	}
	
	/**
	 * Handling order: a null caller callback ends everything, and a missing body or an empty
	 * string reports 2. Otherwise the JSON handler runs, result 0 triggers save, and the result is
	 * reported. A reply without result reports 1012, and any exception, including invalid JSON,
	 * reports 2. Example: {"result":0,"id":5} runs the handler, saves, then reports 0.
	 */
	private class UserResponseCallback implements com.soldetra.soldetra.server.ResponseCallback {
		final ResultCallback callback;
		final JsonCallback jsonCallback;

		/**
		 * 构造函数
		 * @param callback 回调，给客户调用
		 */
		public UserResponseCallback(ResultCallback callback, JsonCallback jsonCallback) {
			this.callback = callback;
			this.jsonCallback = jsonCallback;
		}

		@Override
		public void onResponse(Response response) {
            if(callback == null) {
                return;
            }
            if (response == null || response.body() == null) {
                notifyCallback(callback, 2);
                return;
            }
			try {

				String jsonString = response.body().string();
                if(jsonString == null || (jsonString != null && "".equals(jsonString))) {
            			notifyCallback(callback, 2);
            			return;
                }

				JSONObject jsonObject = new JSONObject(jsonString);

				// 这个callback是做进一步操作的
				if (jsonCallback != null) {
					jsonCallback.onResult(jsonObject);
				}

				if (jsonObject.has("result")) {
					int result = jsonObject.getInt("result");
					if(result == 0) { //操作成功时，要保存相关项到文件中
						save();
					}
					
					notifyCallback(callback, result);
				}else {
					 notifyCallback(callback, 1012);
				}
			}catch(Exception e) {
				 e.printStackTrace();
				 notifyCallback(callback, 2);
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////

	/*
	* 从返回的json中取出结果并处理
	*/
	private interface JsonCallback {

		void onResult(JSONObject json);
	}

	private String  generateDefaultNick(){
        if((contextRef == null || contextRef.get() == null)){
            // Without a context, a literal prefix plus eight random characters is used; with one,
            // the guest label resource is formatted with them.
            return String.format(Locale.getDefault(), "游客%s", DeviceUtils.randomString(8));
        }
        return contextRef.get().getString(ResourceProvider.getGuestLabelRes(1),DeviceUtils.randomString(8));
	}

	private void notifyCallback(ResultCallback callback, int result) {
		// Exceptions thrown by the caller's callback, including a NullPointerException for a null
		// callback, are printed and never reach ApiClient.
		try {
			callback.callBack(result);
		}catch(Exception e) {
			 e.printStackTrace();
		}
	}

    public boolean isLocalUser() {
        return state == STATE_LOCAL_OFFLINE || state == STATE_LOCAL_ONLINE;
    }

    public void enterGuestMode() { //进入游客状态
        // Without a guest id, one is requested in the background, using a no-op callback so that
        // the response handler actually runs.
        if(hasNoGuestId()){
            state = STATE_LOCAL_OFFLINE; //还没有游客ID
            requestGuestId(createNoOpCallback());
        }else{
            state = STATE_LOCAL_ONLINE; //已有游客ID
        }

        // State is persisted here only when nick is empty; otherwise the new state lives only in
        // memory until the next save.
        if(TextUtils.isEmpty(nick)) {
            nick = generateDefaultNick();
            Context context = null;
            if(contextRef != null && contextRef.get() != null){
                context = contextRef.get();
            }else{
                context = MyApplication.getAppContext();
            }
            SharedPreferences prefs = context.getSharedPreferences("U9_USER", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nick", nick);
            editor.putInt("state", state);
            editor.apply();
        }
    }

    public boolean isLoggedOut() {
        return state == STATE_OFFLINE;
    }

    public boolean isOnline() {
        // Counts LOGIN_FAILED as online, so a restored session looks signed in before verifyLogin
        // confirms it.
        return state == STATE_ONLINE || state == STATE_LOGIN_FAILED;
    }

    public boolean isLoginFailed() {
        return state == STATE_LOGIN_FAILED;
    }

    ///////////////// 头像处理 ////////////////////////////////////////////
    /**
     * 保存头像文件，且更新头像路径
     * @param filePath 临时文件路径
     */
    private void saveHeadFile(String filePath) {
        File headFile = new File(filePath);
        // headPath changes only if the source file exists and the copy into the user directory as
        // head.png succeeds.
        if(headFile.exists()) {
            if(FileUtils.copyFileToDirectory(filePath, getUserDir(), "head.png")) {
                updateHeadPath();
            }
        }
    }

	public String getHeadPath() {
		return this.headPath;
	}

    private void updateHeadPath() { //修改头像路径
        // Sets the path without checking that the file exists; the success branches of login and
        // verifyLogin call it.
        headPath = getUserDir() + "head.png";
    }

    private void applyServerId(int newId) { //设置新ID并进入在线状态
		nick = phone;

		//本地用户的目录由0改为新id
		try {
         	// Only a local user whose id is still 0 or less moves USERS_DIR/0 to the new id, so
         	// guest data follow the account; e.g. new id 57 renames USERS_DIR/0 to USERS_DIR/57.
         	// Rename errors are printed, and id and state are set regardless.
         	if(isLocalUser() && this.id <= 0){
			 	FileUtils.renameFile(MyBaseFragmentActivity.USERS_DIR + "0", MyBaseFragmentActivity.USERS_DIR + newId); //更改目录名称
			}
		}catch(Exception e) {
			 e.printStackTrace();
		}

		this.id = newId;

        state = STATE_ONLINE;
    }
}
