/*
 * Callbacks the share form dialog fires when the user sends or cancels.
 */
package jp.ok.pdc.littleojisan;

public interface SNSSendFormDialogListner {
	public void onSNSDialogSend(String SNSMode, String sendMessage, String imagePath);
	public void onSNSDialogCancel();
}
