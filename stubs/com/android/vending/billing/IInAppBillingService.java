package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Google Play の課金サービスのインターフェースの代役。InAppBilling が呼ぶものだけを持つ。
 * 同じプロセスの Binder だけを扱う。
 */
public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder obj) {
			// Only casts; AIDL-generated stubs wrap a binder from another process in a Proxy.
			return (IInAppBillingService) obj;
		}
	}
}
