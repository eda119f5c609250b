// Stand-in for MOL's payment SDK, which no registry serves: the listener that gets a payment's result.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int status, Bundle result);
}
