/*
 * Sends one asynchronous HTTP GET or POST and either applies the returned interstitial delivery
 * rates to IntersticialTypeManager or streams a large zip body to a file. A caller creates an
 * instance with a URL and request and response types, then sets the Handler, Basic auth details
 * and POST fields before execute(), because the background task reads them when it runs. HttpTask
 * builds the request off the main thread. Its response handler fills mResultMap or records an
 * error resource ID in mErrMsgCode, and onPostExecute posts a Message whose Bundle carries the
 * success flag, that code and the serialized result map.
 */
package com.android.util.advertisment.interstitial;

import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ok.pdc.littleojisan.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ISDeliveryRateConnection {
	
	// リクエスト後の結果データを（キー:値）の形で保持
	protected HashMap<String, Object> mResultMap;
	
	private String mTag = "BaseConnection";
	private Handler mHandler = null;
	
	private String mUri = null;
	private boolean mAvailBasicAuth = false;
	/**
	 * Must be a REQ_TYPE_* value; any other value fails the task with ERR_HTTP_INVALID_REQMETHOD.
	 */
	private int mRequestMethod = 0;
	/**
	 * Only RES_TYPE_JSON and RES_TYPE_ZIP_LARGE have a branch; the other types leave mResultMap
	 * empty on a 200 response.
	 */
	private int mResponseMethod = 0;
	private List<NameValuePair> mPostParams = null;
	/**
	 * Target file for RES_TYPE_ZIP_LARGE; only the four-argument constructor sets it.
	 */
	private String mSaveFilePath = null;
	
	private String mName = null;
	private String mPass = null;
	
	/**
	 * Added as query parameters to a GET request when non-null.
	 */
	private HashMap<String, String> mParams; 
	
	// エラーメッセージ
	private int mErrMsgCode = 0;
	 
	
	// 設定項目
	// 認証判定
	private static final boolean AUTH_CHECK = true;

	// URL関連
	public static final String REQUEST_ENC = "UTF-8"; // POST使用時にエンコード
	public static final String RESPONSE_ENC = "UTF-8"; // response時の文字コード
	
	// リクエストタイプ
	public static final int REQ_TYPE_HTTP_GET = 0;
	public static final int REQ_TYPE_HTTP_POST = 1;
	
	// レスポンスタイプ
	public static final int RES_TYPE_TEXT = 0;
	public static final int RES_TYPE_JSON = 1;
	public static final int RES_TYPE_BITMAP = 2;
	public static final int RES_TYPE_ZIP = 3;
	public static final int RES_TYPE_ZIP_LARGE = 4;
	
	// Bitmap型保持用キー
	public static final String KEY_BITMAP = "BITMAP";
	
	// zip格納先入力用キー
	public static final String KEY_PATH_ZIP = "PATH_ZIP";

	/**
	 * mSaveFilePath stays null here, so this form fits every response type except
	 * RES_TYPE_ZIP_LARGE.
	 */
	public ISDeliveryRateConnection(String uri, int request_type, int response_type) {
		this.mUri = uri;
		this.mRequestMethod = request_type;
		this.mResponseMethod = response_type;
		
		// POST用の領域をインスタンス化しておく
		this.mPostParams = new ArrayList<NameValuePair>();
	}

	public ISDeliveryRateConnection(String uri, int request_type, int response_type, String save_file_path) {
		this.mUri = uri;
		this.mRequestMethod = request_type;
		this.mResponseMethod = response_type;
		this.mSaveFilePath = save_file_path;
		
		// POST用の領域をインスタンス化しておく
		this.mPostParams = new ArrayList<NameValuePair>();
	}

	/**
	 * Has an effect only together with setBASICAuthInfo; turning it on without both a name and a
	 * password fails the request with ERR_HTTP_BASICAUTH_INFO.
	 */
	public void setAvailableBASICAuth(boolean flag) {
		this.mAvailBasicAuth = flag;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void setBASICAuthInfo(String name, String pass) {
		this.mName = name;
		this.mPass = pass;
	}
	
	/**
	 * The pairs are form-encoded with REQUEST_ENC into the POST body; a GET request ignores them.
	 */
	public void addPostParam(String post_name, String post_value) {
		this.mPostParams.add(new BasicNameValuePair(post_name, post_value));
	}
	
	/**
	 * Each call starts a new HttpTask. All settings must be in place before this call, and the
	 * result comes back only through the Handler.
	 */
	public void execute() {
		
		HttpTask task = new HttpTask();
		task.execute();
	}


	/**
	 * JSON形式のレスポンスをパースし、インタースティシャル広告の配信設定に反映する
	 *
	 * @param jsonString サーバから帰ってきたJSONなString
	 * @throws JSONException パースときの例外処理
	 */
	public void parse(String jsonString) throws JSONException {
		// Parses the same way as the JSON response path, but runs synchronously on the caller's
		// thread; if a required key is missing, the null map is still passed to the manager.
		Map<String, Integer> map = parseIntersticialMap(jsonString);
		IntersticialTypeManager manager = IntersticialTypeManager.getInstance();
		manager.setIntersticialType(map);
	}

	/**
	 * Runs only after a successful request, when the response handler has already created
	 * mResultMap.
	 */
	void debug() {
		// いまのところ要素をKey : valueの形で出力
		for (Map.Entry<String, Object> entry : mResultMap.entrySet()) {
			Log.v(this.mTag, entry.getKey() + ":" + entry.getValue());
		}
	}

	/**
	 * These opt* getters store a default value instead of throwing when the key is missing.
	 */
	protected void putString(JSONObject jo, String key) {
		mResultMap.put(key, jo.optString(key));
	}

	protected void putInteger(JSONObject jo, String key) {
		mResultMap.put(key, jo.optInt(key));
	}

	protected void putBoolean(JSONObject jo, String key) {
		mResultMap.put(key, jo.optBoolean(key));
	}

	/**
	 * mResultMap is created only while a 200 response is handled, so call this after a successful
	 * run.
	 */
	public Object getResult(String key) {
		return mResultMap.get(key);
	}
	
	///////////////////////////////////////////////
	// 内包型
	// ＜解説＞非同期通信のクラス
	///////////////////////////////////////////////
	private class HttpTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Built in onPreExecute and used by the execute call in doInBackground.
		 */
		private ResponseHandler<Void> response_handler = null;


		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (mErrMsgCode == 0) {
				debug();
			}

			// 結果をメッセージにまとめる
			Message message = new Message();
			Bundle bundle = new Bundle();

			// On failure the error resource ID is sent together with a null map.
			if (mErrMsgCode != 0) {
				bundle.putBoolean("http_success", false);
				bundle.putInt("http_response", mErrMsgCode);
				bundle.putByteArray("RESULTMAP", null);
			} else {
				bundle.putBoolean("http_success", true);
				bundle.putInt("http_response", 0);

				// 結果用Mapをシリアライズして格納
				byte[] buf = null;
				// The map is Java-serialized into bytes, and receivers read it back with
				// ObjectInputStream. If serialization throws, buf stays null but http_success is
				// still true.
				try {
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
					objectOut.writeObject(mResultMap);
					buf = byteOut.toByteArray();
				} catch (Exception e) {
					e.printStackTrace();
				}
				bundle.putByteArray("RESULTMAP", buf);
			}

			message.setData(bundle);
			// Without a Handler the result is discarded.
			if (mHandler != null) {
				mHandler.sendMessage(message);
			}
		}

		@Override
		protected void onPreExecute() {
			
			// HTTPレスポンスのハンドラ
			this.response_handler = new ResponseHandler<Void>() {

				@Override
				public Void handleResponse(HttpResponse response) throws IOException {
					String response_str = null;

					// ステータスを取得
					int statuscode = response.getStatusLine().getStatusCode();

					HttpEntity entity = response.getEntity();
					entity.toString();

					// ログ出力
					Log.d("HTTPDEBUG", "レスポンスコード：" + statuscode);

					// switch分によりステータスで処理を分ける
					switch (statuscode) {
						// Only status 200 produces results. 400, 404, 500 and 503 get their own
						// error IDs, and every other status, including other 2xx codes, gets the
						// generic connect error.
						case 200:
							// OK
							Log.d("HTTPDEBUG", "レスポンス取得に成功");
	
							try {
								// 結果取得用のコンテナをインスタンス化
								entity = response.getEntity();
								Map<String, Integer> map;
								// A new map is created for each response, before branching, so
								// either branch can write to it.
								mResultMap = new HashMap<String, Object>();
								
								switch (mResponseMethod) {
									// The rates go straight to IntersticialTypeManager, so
									// mResultMap stays empty for JSON responses.
									case RES_TYPE_JSON:
										// JSON形式のレスポンスを取得
										response_str = EntityUtils.toString(entity, RESPONSE_ENC);
										// JSON形式のデータを解析
										map = parseIntersticialMap(response_str);
										IntersticialTypeManager manager = IntersticialTypeManager.getInstance();
										manager.setIntersticialType(map);
										System.out.println("取得結果は" + map);
										break;

									case RES_TYPE_ZIP_LARGE:
										// zipファイルの場合
										// インプットストリームを取得する
										InputStream is = entity.getContent();
										FileOutputStream fos = new FileOutputStream(mSaveFilePath);
									
										int read_size = 0;
										// Copies in 16 KiB chunks until read returns -1, so the
										// whole body is never held in memory at once.
										byte buf[] = new byte[16384]; // 16kb
										
										while (true) {
											if ((read_size = is.read(buf, 0, buf.length)) == -1) {
												break;
											}
											fos.write(buf, 0, read_size); 
										}
								
										fos.flush();
										fos.close();
									
										// 結果用Mapに格納
										mResultMap.put(KEY_PATH_ZIP, mSaveFilePath);
										break;
								}
								
							} catch (IOException e1) {
								e1.printStackTrace();
								// An I/O failure while reading or writing the body marks the run
								// as failed.
								mErrMsgCode = R.string.ERR_HTTP_IO;
							} catch (ParseException e2) {
								// A ParseException is only logged, and the run still counts as a
								// success.
								e2.printStackTrace();
							} 
							break;
	
						case 400:
							// BadRequest
							Log.d("HTTPDEBUG", "400 Bad Request");
							mErrMsgCode = R.string.ERR_HTTP_STAT_400;
						
							break;
	
						case 404:
							// NotFound
							Log.d("HTTPDEBUG", "404 Not Found");
							mErrMsgCode = R.string.ERR_HTTP_STAT_404;
							break;
	
						case 500:
							// Internal Server Error
							Log.d("HTTPDEBUG", "500 Internal Server Error");
							mErrMsgCode = R.string.ERR_HTTP_STAT_500;
							break;
	
						case 503:
							// Service Unavailable
							Log.d("HTTPDEBUG", "503 Service Unavailable");
							mErrMsgCode = R.string.ERR_HTTP_STAT_503;
							break;
	
						default:
							Log.d("HTTPDEBUG", "通信エラー");
							mErrMsgCode = R.string.ERR_HTTP_CONNECT;
						break;
					}
				
					// Results travel through the shared fields, not through the return value.
					return null;
				}
			
			};
		
		}

		@Override
		protected Integer doInBackground(Void... v) {

			Log.d("HTTPDEBUG", "START");
			HttpUriRequest request = null;
		
			// Stays 0 unless execution throws; setup failures return -1 directly.
			int res = 0;

		// リクエストメソッドの設定
		switch (mRequestMethod) {
			case REQ_TYPE_HTTP_GET:
				// URIビルダーでURLを組み立てる
				Uri.Builder builder = new Uri.Builder();
				// mUri is set as the builder path, the query parameters are appended, and the
				// whole string is percent-decoded before HttpGet parses it.
				builder.path(mUri);

				if(mParams != null){
					for(Map.Entry<String, String> k : mParams.entrySet()) {
					builder.appendQueryParameter(k.getKey(), k.getValue());
					}
				}
					
				
				String uri = android.net.Uri.decode(builder.build().toString());
			
				try {
					request = new HttpGet(uri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// HttpGet throws IllegalArgumentException for a string it cannot parse as a
					// URI.
					mErrMsgCode = R.string.ERR_HTTP_ILLEGAL_ARGUMENT;
					return -1;
				}
				break; // GET
		
			case REQ_TYPE_HTTP_POST:
			
				// URIをインスタンス化
				URI uri_post;
			
				try {
					uri_post = new URI(mUri);
					Log.d("HTTPDEBUG", "URL OK");
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
					mErrMsgCode = R.string.ERR_HTTP_ILLEGAL_ARGUMENT;
					return -1;
				}
			
				try {
					// The collected form pairs become the request body, encoded with REQUEST_ENC.
					request = new HttpPost(uri_post);
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(mPostParams, REQUEST_ENC));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mErrMsgCode = R.string.ERR_HTTP_ILLEGAL_ARGUMENT;
					return -1;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mErrMsgCode = R.string.ERR_HTTP_INVALID_ENCCODE;
					return -1;
				}
				break; // POST
		
			default:
				// 例外処理
				mErrMsgCode = R.string.ERR_HTTP_INVALID_REQMETHOD;
				return -1;
		}

		// DefaultHTTPClientをインスタンス化
		DefaultHttpClient http_client = new DefaultHttpClient();
		// Connection timeout in milliseconds: a host that does not accept within 5 s fails with an
		// IOException, which is caught below.
		http_client.getParams().setParameter("http.connection.timeout", 5000);

		// リクエストヘッダにBASIC認証の認証情報を追加
		if (mAvailBasicAuth) {
			if (mName == null || mPass == null) {
				mErrMsgCode = R.string.ERR_HTTP_BASICAUTH_INFO;
				return -1;
			}
			
			// Credentials are scoped to the request's host and port. getPort() returns -1 when the
			// URL has no port, and AuthScope treats -1 as any port.
			String host = request.getURI().getHost();
			int port = request.getURI().getPort();
			Credentials credentials = new UsernamePasswordCredentials(mName, mPass);
			AuthScope scope = new AuthScope(host, port);
			http_client.getCredentialsProvider().setCredentials(scope, credentials);
		}

		Log.d("HTTPDEBUG", "REQUEST START");

		// default.http.client.executeメソッドを呼び出す(例外処理も)
		try {
			// The response handler runs inside this call, so its error codes are set before
			// onPostExecute reads them.
			http_client.execute(request, this.response_handler);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mErrMsgCode = R.string.ERR_HTTP_PROTOCOL;
			res = -1;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			mErrMsgCode = R.string.ERR_HTTP_ILLEGAL_STATE;
			res = -1;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mErrMsgCode = R.string.ERR_HTTP_ILLEGAL_ARGUMENT;
			res = -1;

		} catch (IOException e) {
			e.printStackTrace();
			mErrMsgCode = R.string.ERR_HTTP_IO;
			res = -1;

		}
		// 接続を解放
		http_client.getConnectionManager().shutdown();
		return res;
		}


	}
	
	/**
	 * インタースティシャル広告の配信設定のJSONを解析してMapにする
	 * キーが足りない場合など解析に失敗した場合はnullを返す
	 *
	 * @param: String [jsonString] JSONのStringが来る
	 */

		public static Map<String, Integer> parseIntersticialMap(String jsonString) {
		
			// Seven keys are required: getInt throws when one is missing or not numeric, and the
			// catch then returns null. JSON with all seven keys but no iMobile key yields an
			// eight-entry map with iMobile set to 0.
			Map<String, Integer> map = null;
		
			try {
				JSONObject json  = new JSONObject(jsonString);
				Integer smartc = json.getInt(IntersticialDef.JSON_KEY_SMARTC);
				Integer adlantis = json.getInt(IntersticialDef.JSON_KEY_ADLANTIS);
				Integer direct = json.getInt(IntersticialDef.JSON_KEY_DIRECTTAP);
				Integer admob = json.getInt(IntersticialDef.JSON_KEY_ADMOB);
				Integer adstir = json.getInt(IntersticialDef.JSON_KEY_ADSTIR);
				Integer mmedia = json.getInt(IntersticialDef.JSON_KEY_MMEDIA);
				Integer inmobi = json.getInt(IntersticialDef.JSON_KEY_INMOBI);
				
				// iMobileはキーが無ければ0
				Integer imobile = 0;
				if(json.has(IntersticialDef.JSON_KEY_IMOBILE)){
					imobile = json.getInt(IntersticialDef.JSON_KEY_IMOBILE);
				}
				
				// Created only after every required key has been read, so a partial map is never
				// returned.
				map = new HashMap<String, Integer>();
			
				// ここでKEYと　Valueを紐付け
				map.put(IntersticialDef.JSON_KEY_SMARTC, smartc);
				map.put(IntersticialDef.JSON_KEY_ADLANTIS, adlantis);
				map.put(IntersticialDef.JSON_KEY_DIRECTTAP, direct);
				map.put(IntersticialDef.JSON_KEY_ADMOB, admob);
				map.put(IntersticialDef.JSON_KEY_ADSTIR, adstir);
				map.put(IntersticialDef.JSON_KEY_MMEDIA,mmedia);
				map.put(IntersticialDef.JSON_KEY_INMOBI, inmobi);
				map.put(IntersticialDef.JSON_KEY_IMOBILE, imobile);
			
			
			} catch(JSONException e) {
			
				return null;
			
			}
		
			return map;
		}
	

}
