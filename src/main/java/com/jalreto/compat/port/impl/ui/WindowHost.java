/*
 * Declares what a UI host must expose: dismissal, its Handler, input method manager, Window and
 * View, plus state, orientation and density values.
 */
package com.jalreto.compat.port.impl.ui;

import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public abstract interface WindowHost
{
  public abstract void dismiss();

  public abstract Handler getHandler();

  public abstract InputMethodManager getInputMethodManager();

  public abstract Window getWindow();

  public abstract View getView();

  public abstract int getState();

  public abstract int getOrientation();

  public abstract int getDensity();
}
