/*
 * Stand-in for the Bmob SDK's BmobDialogButtonListener: the button pressed on its update screen.
 */
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {
    void onClick(int buttonId);
}
