/*
 * Shows a full-screen form for writing a Facebook or Twitter share message, with the user name,
 * the share image and a live count of characters left. setSNSMode must run before the dialog is
 * first shown, because onCreate reads EditTextMaxCount once to build the length filter and the
 * first count. Send and cancel go to the registered SNSSendFormDialogListner. Send passes the
 * mode, the typed text with the store URL appended, and the unchanged image path.
 */
package jp.ok.pdc.littleojisan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SNSSendFormDialog extends Dialog {
	//Facebook・Twitterフォームの識別
	public static final String FACEBOOK_MODE = "FACEBOOK_MODE";
	public static final String TWITTER_MODE = "TWITTER_MODE";
	
	
	//Facebookは最大140文字
	private final int Facebook_Share_Text_Max_Count = 140;
	//Twitterは最大140文字
	private final int Twitter_Share_Text_Max_Count = 140;
	
	private SNSSendFormDialogListner listner;
	/**
	 * Characters the user may type, which is 140 minus the store URL length, so text plus URL fits
	 * in 140. It stays 0 until setSNSMode matches a mode, and a limit of 0 lets no text in.
	 */
	private int EditTextMaxCount = 0;
	
	private String SNSMode;
	private String shareImagePath = "";
	private String loginUserName = "";
	
	//Constractor
	public SNSSendFormDialog(Context context, String userName, String imagePath){
		super(context, 1);
		loginUserName = userName;
		shareImagePath = imagePath;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// If the background asset fails to open or read, the rest of this block is skipped, but
		// the cancel and show listeners below are still installed.
		try{
			FrameLayout frameLayout = (FrameLayout) getLayoutInflater().inflate(
					R.layout.send_form_dialog, null);
			setContentView(frameLayout);
			//背景イメージを設定
			InputStream is = getContext().getResources().getAssets().open("Archive/main_back_1_1.jpg");
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			ImageView img = (ImageView) this.findViewById(R.id.send_form_background);
			img.setImageBitmap(bmp);
			
			//ログインユーザー名を設定
			TextView loginUserNameText = (TextView)findViewById(R.id.login_user_name);
			loginUserNameText.setText(loginUserName);
			
			//シェア画像を設定
			ImageView shareImageObj = (ImageView)findViewById(R.id.share_image);
			shareImageObj.setImageURI(Uri.parse(shareImagePath));			
			
			//Cancelボタン処理
			Button cancelButton = (Button)findViewById(R.id.sns_dialog_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The cancel callback is called here because dismiss() does not fire the
					// OnCancelListener set below, so each way of closing reports cancel once.
					if(listner!=null){
						listner.onSNSDialogCancel();
					}
					dismiss();
				}
				
			});

			//Sendボタン処理
			Button sendButton = (Button)findViewById(R.id.sns_dialog_send);
			sendButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					EditText editText = (EditText)SNSSendFormDialog.this.findViewById(R.id.share_message_text);
					// The dialog is closed before the listener runs. The URL is appended with no
					// separator, so "hello" is followed directly by the store URL.
					dismiss();
					if(listner!=null){
						//本文＋URL追加
						String sendMessage = editText.getText().toString();						
						//URLをつける
						sendMessage += getApplicationStoreURL();						
						listner.onSNSDialogSend(SNSMode, sendMessage, shareImagePath);						
					}
				}
				
			});

			//本文設定
			EditText texteditor = (EditText)findViewById(R.id.share_message_text);
			
			//本文のWatcher割り当て
			texteditor.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					EditText editText = (EditText)SNSSendFormDialog.this.findViewById(R.id.share_message_text);
					TextView countText = (TextView)SNSSendFormDialog.this.findViewById(R.id.share_message_count_text);
					// The remaining count is recomputed from the whole text on each change: with a
					// limit of 80 and 5 characters typed it shows 75.
					countText.setText(String.valueOf(EditTextMaxCount-editText.getText().toString().length()));
					
				}
				
				@Override
				public void afterTextChanged(Editable editable) {
				}				
			});

			//EditTextに文字数制限をつける
			InputFilter[] _inputFilter = {new InputFilter.LengthFilter(EditTextMaxCount)};
			texteditor.setFilters(_inputFilter);
			
			//文字数表示を初期化
			TextView countText = (TextView)findViewById(R.id.share_message_count_text);
			countText.setText(String.valueOf(EditTextMaxCount));
						
			//キーボードが立ち上がるようにする
			texteditor.requestFocus();
			
		}catch(FileNotFoundException fe){
			fe.printStackTrace();
		}catch(IOException io){
			io.printStackTrace();
		}
		
		//キャンセルリスナー
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires for back-key or outside-touch cancellation, which the Cancel button does
				// not go through.
				if(listner!=null){
					listner.onSNSDialogCancel();
				}
			}
		});

		setOnShowListener(new OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
				EditText texteditor = (EditText)SNSSendFormDialog.this.findViewById(R.id.share_message_text);
				//キーボードを出す
				InputMethodManager inputManager = (InputMethodManager) OjisanAndroid.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(texteditor, 0);				
			}
			
		});
	}
	
	//リスナーの設定
	public void setSNSSendFormDialogListner(SNSSendFormDialogListner sendListner){
		listner = sendListner;
	}
	
	//SNSモードの設定
	public void setSNSMode(String snsMode){
		SNSMode = snsMode;
		// Only the two constants set a limit; any other value leaves EditTextMaxCount as it was.
		// Example: a 60-character store URL gives 140 - 60 = 80 characters.
		if(SNSMode==TWITTER_MODE){
			EditTextMaxCount = Twitter_Share_Text_Max_Count - getApplicationStoreURL().length();
		}else if(SNSMode==FACEBOOK_MODE){
			EditTextMaxCount = Facebook_Share_Text_Max_Count - getApplicationStoreURL().length();
		}		
	}
	
	//アプリストアURLを取得する
	public String getApplicationStoreURL(){
		//ベースURLの取得
		String url = getContext().getResources().getString(R.string.app_url);
		//パッケージの取得
		return url+getContext().getPackageName();
	}
}
