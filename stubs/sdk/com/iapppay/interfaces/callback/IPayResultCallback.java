// Stand-in for the iapppay billing SDK, which no registry serves: the payment result callback.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
