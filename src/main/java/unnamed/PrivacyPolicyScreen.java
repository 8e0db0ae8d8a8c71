package unnamed;

import javax.microedition.lcdui.Image;

public final class PrivacyPolicyScreen implements InputValidator, DialogListener, Scorer {
    private UiComponent parent;
    /**
     * Counts consumed presses toward the reveal. Reaching exactly 3 shows the labels and resets
     * the count to 0, and the corner gesture jumps it straight to 3.
     */
    private int pressCount;
    private boolean showProfile;
    private TextItem profileLabel;
    private TextItem revLabel;
    /**
     * Progress of the corner gesture, using hitTestCorner's corner numbers: 1 after top-left, 4
     * after bottom-right, 2 after top-right and 3 after bottom-left.
     */
    private int swipeState;
    private LaunchConfirmHandler menuList;
    /**
     * URL from the latest accept call; it is opened only if the dialog returns result 2.
     */
    private String pendingUrl;

    public PrivacyPolicyScreen(TextFont r, UiComponent v, Image meshImage, String copyright, boolean isDebug) {
        // Only the first font is forwarded and true is passed as the last flag, so this path
        // always builds the profile and revision labels and sets showProfile.
        this(r, null, null, null, null, v, meshImage, copyright, null, null, true);
    }

    private PrivacyPolicyScreen(TextFont r1, TextFont r2, TextFont r3, TextFont r4, TextFont r5, UiComponent parent, Image meshImage, String copyright, String privacyUrl, String menuDescription, boolean isDebug) {
        this.parent = parent;
        // showProfile and the two labels hang on the same flag, so score never reaches a null
        // label while showProfile is true.
        this.showProfile = isDebug;
        parent.setInterceptor(this);

        // Add mesh background
        parent.append(new ImageSprite(meshImage));

        // Add copyright text
        parent.append(new TextItem(r1, copyright, 1));

        this.menuList = new LaunchConfirmHandler();
        
        if (isDebug) {
            // Add profile label (hidden by default)
            this.profileLabel = new TextItem(r1, new StringBuffer().append("Profile ").append(AppMidlet.getInstance().getProfile()).toString(), 1);
            // The label is appended now while hidden, so revealing it later only changes its
            // visibility and triggers a relayout.
            this.profileLabel.setVisible(false);
            parent.append(this.profileLabel);
            
            // Add revision label (hidden by default)
            this.revLabel = new TextItem(r1, new StringBuffer().append("Rev: ").append(AppMidlet.getInstance().getSvnRevision()).toString(), 1);
            this.revLabel.setVisible(false);
            parent.append(this.revLabel);
        }

        // Add privacy policy link
        parent.append(new LinkItem(UiAssets.getWhiteText(), UiAssets.blueItalic, "Acme Mobile App Privacy Policy", "http://privacy.example/PrivacyPolicy.html", 17, this));
    }

    public final int score(GameInputCanvas inputState, UiComponent component) {
        // Debug mode: check for swipe gestures on corners
        if (AppMidlet.isDebugMode()) {
            DragTracker drag = inputState.getDragSnapshot();
            if (null != drag) {
                // A touch in the top-left corner always restarts the sequence. Each later corner
                // advances only from the state just before it, so bottom-right, top-right and
                // bottom-left must follow in that order.
                if (this.hitTestCorner(drag.lastX, drag.lastY, 1)) {
                    this.swipeState = 1;
                } else if (this.hitTestCorner(drag.lastX, drag.lastY, 4) && this.swipeState == 1) {
                    this.swipeState = 4;
                } else if (this.hitTestCorner(drag.lastX, drag.lastY, 2) && this.swipeState == 4) {
                    this.swipeState = 2;
                } else if (this.hitTestCorner(drag.lastX, drag.lastY, 3) && this.swipeState == 2) {
                    this.swipeState = 3;
                    // Completing the gesture counts as three presses, which the showProfile block
                    // below turns into the reveal in this same call.
                    this.pressCount = 3;
                }
            }
        }

        // Handle secret key combination to show debug info
        if (this.showProfile) {
            if (inputState.consumeKeyPress(0)) {
                this.pressCount++;
            }
            if (this.pressCount == 3) {
                this.profileLabel.setVisible(true);
                this.revLabel.setVisible(true);
                this.pressCount = 0;
                // The parent is laid out again because the visibility of its children just
                // changed.
                this.parent.relayout();
            }
        }

        // The score is always 0; the method matters only for the state it changes.
        return 0;
    }

    // Hit test for corner gesture detection
    private boolean hitTestCorner(int touchX, int touchY, int corner) {
        // Each corner is a 50 by 50 square inside the parent's bounds, with strict comparisons on
        // every side. With bounds 0, 0, 240, 320, corner 4 (bottom-right) accepts x from 191 to
        // 239 and y from 271 to 319. Any other corner number returns false.
        boolean hit = false;
        Rect bounds = this.parent.bounds;
        switch (corner) {
            case 1:
                if (touchX > bounds.x && touchY > bounds.y && touchX < bounds.x + 50 && touchY < bounds.y + 50) {
                    hit = true;
                }
                break;
            case 2:
                if (touchX < bounds.x + bounds.width && touchX > bounds.x + bounds.width - 50 && touchY > bounds.y && touchY < bounds.y + 50) {
                    hit = true;
                }
                break;
            case 3:
                if (touchX > bounds.x && touchX < bounds.x + 50 && touchY < bounds.y + bounds.height && touchY > bounds.y + bounds.height - 50) {
                    hit = true;
                }
                break;
            case 4:
                if (touchX < bounds.x + bounds.width && touchX > bounds.x + bounds.width - 50 && touchY < bounds.y + bounds.height && touchY > bounds.y + bounds.height - 50) {
                    hit = true;
                }
                break;
        }
        return hit;
    }

    public final boolean accept(String url) {
        // Handle link click - ask for confirmation before opening it
        this.pendingUrl = url;
        new ConfirmDialog(AppMidlet.getInstance().getText(0x19), (byte)6, UiAssets.blackText, UiAssets.whiteText, this, 300).show();
        return true;
    }

    public final void onCancel() {}

    public final void onDialogResult(ConfirmDialog dialog, byte result) {
        // Only result 2 acts; any other result leaves the screen as it is and keeps pendingUrl.
        if (2 == result) {
            // User confirmed - open URL and quit
            Platform.openUrl(this.pendingUrl);
            UiComponent.getRoot().removeAllChildren();
            UiComponent.swapRoot(null);
            AppMidlet.getInstance().quit();
        }
    }
}
