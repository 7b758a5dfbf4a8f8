// Stand-in for the old Android support library's Fragment, which no registry here serves. Glide 3
// names it in its Glide.with overloads; the app uses AndroidX, so nothing here is ever one.
package android.support.v4.app;

public class Fragment {
}
