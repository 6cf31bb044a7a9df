/*
 * Stand-in for the installment-pay SDK's look settings (the vendor's SDK, missing here): title colour and the
 * enter/exit animations of its screens.
 */
package com.ixlelor.core;

public class UIConfig {
    private final int titleColor;
    private final int startEnterAnim;
    private final int startExitAnim;
    private final int finishEnterAnim;
    private final int finishExitAnim;

    public UIConfig(int titleColor, int startEnterAnim, int startExitAnim, int finishEnterAnim, int finishExitAnim) {
        this.titleColor = titleColor;
        this.startEnterAnim = startEnterAnim;
        this.startExitAnim = startExitAnim;
        this.finishEnterAnim = finishEnterAnim;
        this.finishExitAnim = finishExitAnim;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getStartEnterAnim() {
        return startEnterAnim;
    }

    public int getStartExitAnim() {
        return startExitAnim;
    }

    public int getFinishEnterAnim() {
        return finishEnterAnim;
    }

    public int getFinishExitAnim() {
        return finishExitAnim;
    }
}
