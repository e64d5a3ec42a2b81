/*
 * Callback interface whose single method hands one int value to a listener.
 */
package com.soldetra.soldetra.support;

public interface MyGeneralIntegerCallBack {

   void callBack(int value);

}
