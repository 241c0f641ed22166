// Stand-in for the multidex Application base (not served here as a jar): a plain Application,
// as the JVM that runs the app here loads no secondary dex files.
package androidx.e;

import android.app.Application;

public class b extends Application {
}
