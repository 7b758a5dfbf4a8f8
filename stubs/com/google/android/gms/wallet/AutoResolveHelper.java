// Stand-in for Google Play services Wallet (Google Pay); see PaymentsClient.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /**
     * Delivers the task's outcome to the activity's onActivityResult under requestCode:
     * RESULT_OK with the payment data, or RESULT_ERROR when the task failed.
     */
    public static <TResult> void resolveTask(Task<TResult> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(@NonNull Task<TResult> completed) {
                Intent data = new Intent();
                int resultCode = RESULT_ERROR;
                if (completed.isSuccessful() && completed.getResult(RuntimeException.class) instanceof PaymentData) {
                    data.putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                            ((PaymentData) completed.getResult(RuntimeException.class)).toJson());
                    resultCode = Activity.RESULT_OK;
                }
                try {
                    activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE)
                            .send(resultCode);
                } catch (PendingIntent.CanceledException ignored) {
                }
            }
        });
    }
}
