/*
 * Works out the screen's physical diagonal in inches from DisplayMetrics and uses it, with display
 * density, to size and place the views of an interstitial ad: the icon image, the close icon, the
 * content frame, the root padding and an ad view. checkTablet treats anything over 6 inches as a
 * tablet, and several methods split tablets again at 8 inches by calling calcDisplayInch a second
 * time. Sizes are either fixed raw pixel counts or base values multiplied by density and truncated
 * to int. Nothing is cached, so every call reads the current display again.
 */
package com.android.util.advertisment.interstitial;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ResizeUtils {
	
	/**
	 * タブレットの判定をします
	 * @param act
	 * @return true...Tablet false...Mobile
	 */
	public static boolean checkTablet(Activity act) {
		// The comparison is strict, so a diagonal of exactly 6.0 inches counts as mobile.
		int targetTabletInch = 6;
		double termTablet = calcDisplayInch(act);
		return targetTabletInch < termTablet;
	}
	
	/**
	 * ディスプレイサイズ（インチ表示）取得
	 * @param act
	 * @return 対角線のインチ数
	 */
	private static double calcDisplayInch(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;
		// Pixels divided by the physical dots per inch give inches for each axis, using xdpi and
		// ydpi separately. For example, 1080x1920 at 480 dpi gives 2.25 by 4.0 inches.
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;
		// Pythagorean diagonal; the 2.25 by 4.0 example gives about 4.59 inches, so it counts as
		// mobile.
		double diagonalInches = Math.sqrt(
				(widthInches * widthInches) + (heightInches * heightInches));
		
		return diagonalInches;
	}
	
	/**
	 * アイコンをリサイズ/マージンの調整をする
	 * @param targetImageView
	 * @param act
	 */
	public static void setIconMargins(ImageView targetImageView, Activity act) {
		Resources resources = act.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		final float scale = metrics.density;
		// Changes the view's existing FrameLayout.LayoutParams in place and does not call
		// setLayoutParams. A tablet is only changed when density is in [1.33, 1.5): the size is a
		// raw 170 px, and at 1.33 the margins are (int)2.66=2 left and (int)13.3=13 bottom. A
		// phone at exactly density 2.0 only gets margins. Above 2.0 and up to 3.0 it also gets 400
		// px and FIT_CENTER. Any other density leaves the view untouched.
		if(checkTablet(act) == true) {
			//Tablet
			if(1.33f <= scale && scale < 1.5f) {
				FrameLayout.LayoutParams tmpLayoutParams =
						(FrameLayout.LayoutParams)targetImageView.getLayoutParams();
				tmpLayoutParams.width = 170;
				tmpLayoutParams.height = 170;
				tmpLayoutParams.setMargins(
						(int)(2.0f * scale), 0, 0, (int)(10.0f * scale));
			}
		} else {
			//Smartphone
			if(2.0f <= scale) {
				FrameLayout.LayoutParams tmpLayoutParams =
						(FrameLayout.LayoutParams)targetImageView.getLayoutParams();
				if(2.0f == scale) {
					//xhdpi
					tmpLayoutParams.setMargins(20, 0, 0, 50);
				} else if(3.0f >= scale) {
					//xxhdpi
					tmpLayoutParams.height = 400;
					tmpLayoutParams.width = 400;
					tmpLayoutParams.setMargins(20, 0, 0, 50);
					targetImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
		}
	}
	
	public static FrameLayout.LayoutParams createCloseIconLayoutParams(Activity act) {
		double inch = calcDisplayInch(act);
		float scale = act.getResources().getDisplayMetrics().density;
		final int BASE_SIZE = 30;
		FrameLayout.LayoutParams tmpLayoutParams = null;
		// Three bands by diagonal: (6, 8) inches gives a fixed 133 px, 8 and over gives 150 px,
		// and 6.0 or less uses the density-scaled phone size. The negative top and right margins
		// push the icon past the parent's top-right corner.
		if(6.0 < inch && inch < 8.0) {
			//タブレット/標準サイズ
			tmpLayoutParams = new FrameLayout.LayoutParams(133, 133);
			tmpLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			tmpLayoutParams.setMargins(0, (int)(-22.5 * scale), (int)(-22.5 * scale), 0);
		} else if(inch >= 8.0) {
			//タブレット/8インチ以上
			tmpLayoutParams = new FrameLayout.LayoutParams(150, 150);
			tmpLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			tmpLayoutParams.setMargins(0, (int)(-28.25 * scale), (int)(-28.25 * scale), 0);
		} else {
			//スマートフォン
			tmpLayoutParams = new FrameLayout.LayoutParams(
					(int)(BASE_SIZE * scale), (int)(BASE_SIZE * scale));
			tmpLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			// At density 3.0 this gives a 90x90 px icon with -45 px top and right margins, so it
			// hangs half outside the corner.
			tmpLayoutParams.setMargins(0, (int)(-15.0f * scale), (int)(-15.0f * scale), 0);
		}
		return tmpLayoutParams;
	}
	
	public static FrameLayout.LayoutParams createLayoutParams(Activity act) {
		FrameLayout.LayoutParams resultLayoutParams = null;
		// A phone gets a square of 300 times density, truncated (density 2.75 gives 825 px).
		// Tablets get a fixed 800 or 900 px square, split at 8 inches.
		if(checkTablet(act) == false) {
			//Smartphone
			resultLayoutParams = createLayoutParamsMobile(act);
		} else {
			//Tablet
			final double TABLET_INCH_TARGET = 8.0;
			if(calcDisplayInch(act) < TABLET_INCH_TARGET) {
				resultLayoutParams = new FrameLayout.LayoutParams(800, 800);
			} else {
				resultLayoutParams = new FrameLayout.LayoutParams(900, 900);
			}
		}
		return resultLayoutParams;
	}
	
	private static FrameLayout.LayoutParams createLayoutParamsMobile(Activity act) {
		final int DISPLAY_SIZE = 300;
		float scale = act.getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams tmpLayoutParams = new FrameLayout.LayoutParams(
				(int)(DISPLAY_SIZE * scale), (int)(DISPLAY_SIZE * scale));
		return tmpLayoutParams;
	}
	
	public static void resizeSmartCIcon(Activity activity, ImageView closeView) {
		//タブレットの場合、アイコンのスケールタイプを設定する
		if(checkTablet(activity) == true) {
			//タブレット/8インチ未満
			if(calcDisplayInch(activity) < 8.0) {
				closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				//タブレット/8インチ以上
				closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}
	
	public static int createRootPadding(Activity activity) {
		int result = 0;
		final int NORMAL_PADDING = 20;
		// With density 2.0 this gives 60 px for a tablet under 8 inches, (int)70.0=70 px at 8
		// inches or more, and 40 px for a phone.
		float scale = activity.getResources().getDisplayMetrics().density;
		//タブレットの場合、paddingを1.5倍（8インチ以上は1.75倍）にする
		if(checkTablet(activity) == true) {
			//タブレット/8インチ未満
			if(calcDisplayInch(activity) < 8.0) {
				result = (int)(NORMAL_PADDING * 1.5 * scale);
			} else {
				//タブレット/8インチ以上
				result = (int)(NORMAL_PADDING * 1.75 * scale);
			}
		} else {
			result = (int)(NORMAL_PADDING * scale);
		}
		return result;
	}
	
	public static void resizeAppVadorView(Activity activity, View view) {
		double tabletTerm = 6.0;
		// Here exactly 6.0 inches takes the tablet branch, while checkTablet needs more than 6. On
		// a tablet the view's previous layout params, margins included, are replaced by centered
		// MATCH_PARENT ones.
		if(calcDisplayInch(activity) < tabletTerm) {
			//モバイル
		} else {
			//タブレット
			FrameLayout.LayoutParams tmpLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			tmpLayoutParams.gravity = Gravity.CENTER;
			view.setLayoutParams(tmpLayoutParams);
		}
	}
	
}
