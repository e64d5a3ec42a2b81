/*
 * Callback interface whose single method hands one boolean value to a listener.
 */
package com.soldetra.soldetra.support;

public interface MyGeneralBooleanCallBack {

   void callBack(boolean value);

}
