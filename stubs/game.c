/*
 * ゲームのネイティブ側 (エンジンとゲーム本体) の代役。OjisanAndroid が読み込む libgame.so になる。
 * Java から呼ばれる6つのコールバックは、受け取ったものを android.util.Log (タグ "game") に書くだけ。
 */
#include <jni.h>
#include <stdio.h>

static void logCallback(JNIEnv *env, const char *name, jstring arg)
{
	char message[512];
	const char *value = arg != NULL ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
	snprintf(message, sizeof message, "%s(%s)", name, value);
	if (arg != NULL) {
		(*env)->ReleaseStringUTFChars(env, arg, value);
	}

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_jp_ok_pdc_littleojisan_OjisanAndroid_onTWLoginSuccess(JNIEnv *env, jclass cls, jstring userName)
{
	logCallback(env, "onTWLoginSuccess", userName);
}

JNIEXPORT void JNICALL Java_jp_ok_pdc_littleojisan_OjisanAndroid_onTWLoginCancel(JNIEnv *env, jclass cls)
{
	logCallback(env, "onTWLoginCancel", NULL);
}

JNIEXPORT void JNICALL Java_jp_ok_pdc_littleojisan_OjisanAndroid_onTWSendComplete(JNIEnv *env, jclass cls)
{
	logCallback(env, "onTWSendComplete", NULL);
}

JNIEXPORT void JNICALL Java_jp_ok_pdc_littleojisan_OjisanAndroid_onTWSendError(JNIEnv *env, jclass cls)
{
	logCallback(env, "onTWSendError", NULL);
}

JNIEXPORT void JNICALL Java_com_android_vending_billing_InAppBilling_onSuccess(JNIEnv *env, jclass cls, jstring message)
{
	logCallback(env, "onSuccess", message);
}

JNIEXPORT void JNICALL Java_com_android_vending_billing_InAppBilling_onCancel(JNIEnv *env, jclass cls)
{
	logCallback(env, "onCancel", NULL);
}
