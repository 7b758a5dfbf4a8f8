// Stand-in for Google Play services Wallet (Google Pay), which is not served as a package that
// runs off a device: there is no Google Pay here, so the client answers "not ready to pay" and
// a payment data request fails.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(false);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException("Google Pay is not available"));
    }
}
