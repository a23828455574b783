/*
 * Keeps the view passed to setView for subclasses to call.
 */
package com.att.deviceunlock.base;

public class BasePresenter implements BaseContract.Actions {

    public BaseContract.View view;

    @Override
    public void setView(BaseContract.View v) {
        this.view = v;
    }

}
