/*
 * Callback fired once an OAuth request token is ready for the PIN step.
 */
package jp.ok.pdc.littleojisan;

public interface TwitterControllerListner {
	public void twitterRequestTokenComp();
}
