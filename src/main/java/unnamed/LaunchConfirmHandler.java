/*
 * Asks the user to confirm leaving the app for a web link, a phone call or an SMS, then carries it
 * out. accept picks a prompt and action type from the string's scheme and shows a ConfirmDialog.
 * onDialogResult acts only on signal 2: it opens the URL and quits for web and tel links, or sends
 * the SMS through Platform. The send outcome arrives in onResult, and a per-frame tick then
 * redraws and shows an error dialog if sending failed.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

public final class LaunchConfirmHandler implements DialogListener, TickListener, SendCallback, Navigable {
    private String browserPrompt;
    private String smsPrompt;
    private String callPrompt;
    private String smsErrorPrompt;

    private TextFont cancelColor;
    private TextFont okColor;

    /**
     * 0 browser, 1 call, 2 SMS; set by accept and read in onDialogResult.
     */
    private int actionType;
    private String url;

    private boolean unusedFlag;
    private boolean pendingShutdown;
    private boolean sendFailed;

    public LaunchConfirmHandler() {
        pendingShutdown = false;

    	this.browserPrompt = "Do you wish to launch the browser? The application will then shutdown.";
    	this.callPrompt = "Press 'Yes' to begin the phonecall.";
    	this.smsPrompt = "Do you wish to send an SMS? This may incur a charge.";
    	this.smsErrorPrompt = "There was a problem sending your message.";

    	this.cancelColor = ListFactory.createFont(0, 0, 0);
    	this.okColor = ListFactory.createFont(0, 0, 0);

        unusedFlag = false;
    }

    public final boolean accept(String urlOrTel) {
    	this.url = urlOrTel;

        String message = null;
        // Any other scheme returns false and shows no dialog. tel: is tested inside this branch so
        // it gets the call prompt.
        if (urlOrTel.startsWith("http://") || urlOrTel.startsWith("https://") || urlOrTel.startsWith("tel:")) {
        	if (urlOrTel.startsWith("tel:")) {
        		message = this.callPrompt;
        		this.actionType = 1;
        	} else {
        		message = this.browserPrompt;
        		this.actionType = 0;
        	}
        } else if (urlOrTel.startsWith("sms://")) {
        	message = this.smsPrompt;
        	this.actionType = 2;
        } else {
        	return false;
        }

    	ConfirmDialog dialog = new ConfirmDialog(message, 20, (byte) 6, false, this.okColor, this.cancelColor, this, 0);
		dialog.show();
		return true;
    }

    public final void onCancel() {
	}

	public final void onDialogResult(ConfirmDialog dialog, byte result) {
		// Signals other than 2 do nothing.
		if (2 != result) {
			return;
		}
		
		String recipient;
		String messageBody;

		switch (this.actionType) {
		case 0:
		case 1:
	        Platform.openUrl(url);
	        AppMidlet.getInstance().quit();
	        break;

		case 2:
			// url has the form sms://<recipient>|<message>
			int separatorIndex;
			// Without a separator nothing is sent and no tick is scheduled.
			if ((separatorIndex = this.url.indexOf("|")) == -1) {
				break;
			}

			recipient = this.url.substring("sms://".length(), separatorIndex);
			messageBody = this.url.substring(separatorIndex + 1);

			try {
				MessageConnection messageConnection = (MessageConnection) Connector.open("sms://" + recipient);
				Platform.sendMessage(messageConnection, messageBody, null, this);
				TickScheduler.scheduleEveryFrame(this);
			} catch (Exception e) {
				// Opening or handing off failed: a failure is recorded and the tick is still
				// scheduled, so the error dialog appears.
				onResult(false);
				TickScheduler.scheduleEveryFrame(this);
			}
			break;
			
		default:
			break;
		}
	}

    public final void onResult(boolean success) {
    	// Only records the outcome. The UI work happens in onTick.
    	sendFailed = !success;
    	pendingShutdown = true;
    }

    public final void onTick() {
    	// Runs once per completed send: it redraws the root, unregisters, clears the flag and
    	// tells of a failed send.
    	if (pendingShutdown) {
    		UiComponent.getRoot().invalidate();
			TickScheduler.remove(this);
			pendingShutdown = false;
			if (sendFailed) {
				new ConfirmDialog(this.smsErrorPrompt, 20, (byte) 1, false, this.okColor, this.cancelColor, this, 0).show();
			}
		}
	}

    public final void onSending() {
    }
}
