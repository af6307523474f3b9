/*
 * Two callbacks that the dialogs in this package fire after a button click.
 */
package com.app.base.dialog;

public interface IDialogListener {

     void onConfirm();
     void onCancle();

}
