/*
 * Stand-in for com.igexin.sdk.message.GTCmdMessage of the Getui push SDK: the
 * result of a command (bind alias, set tag, ...), named by its action code.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
