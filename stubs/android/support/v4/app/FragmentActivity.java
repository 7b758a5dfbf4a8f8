// Stand-in for the old Android support library's FragmentActivity, which no registry here serves.
// Glide 3 names it in its Glide.with overloads and checks for it; the app's activities are
// AndroidX ones, so Glide takes its plain Activity path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
