package net.adcrops.sdk.exception;

/**
 * Adcrops の広告 SDK の例外の代役。
 */
public class AdcSecurityException extends Exception {
}
